package com.dratavo.code.product.manager.epoxy;

import android.view.View;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.dratavo.code.R;

/**
 * Generated file. Do not edit directly
 */
public class ProductTypeModel_ extends ProductTypeModel implements GeneratedModel<ProductTypeModel.Holder>, ProductTypeModelBuilder {
  private OnModelBoundListener<ProductTypeModel_, ProductTypeModel.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<ProductTypeModel_, ProductTypeModel.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<ProductTypeModel_, ProductTypeModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<ProductTypeModel_, ProductTypeModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final ProductTypeModel.Holder object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ProductTypeModel.Holder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public ProductTypeModel_ onBind(
      OnModelBoundListener<ProductTypeModel_, ProductTypeModel.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(ProductTypeModel.Holder object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public ProductTypeModel_ onUnbind(
      OnModelUnboundListener<ProductTypeModel_, ProductTypeModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final ProductTypeModel.Holder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public ProductTypeModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ProductTypeModel_, ProductTypeModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final ProductTypeModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public ProductTypeModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<ProductTypeModel_, ProductTypeModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public ProductTypeModel_ titleId(int titleId) {
    onMutation();
    super.setTitleId(titleId);
    return this;
  }

  public int titleId() {
    return super.getTitleId();
  }

  @Override
  public ProductTypeModel_ addListener(
      OnModelClickListener<ProductTypeModel_, ProductTypeModel.Holder> addListener) {
    onMutation();
    if (addListener == null) {
      super.setAddListener(null);
    } else {
      super.setAddListener(new WrappedEpoxyModelClickListener<>(addListener));
    }
    return this;
  }

  @Override
  public ProductTypeModel_ addListener(View.OnClickListener addListener) {
    onMutation();
    super.setAddListener(addListener);
    return this;
  }

  public View.OnClickListener addListener() {
    return super.getAddListener();
  }

  @Override
  public ProductTypeModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public ProductTypeModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public ProductTypeModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public ProductTypeModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ProductTypeModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public ProductTypeModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public ProductTypeModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public ProductTypeModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  /**
   * Make this model visibile. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public ProductTypeModel_ show() {
    super.show();
    return this;
  }

  /**
   * If not hidden this does nothing, otherwise the model becomes visibile. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public ProductTypeModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  /**
   * Make the model not visible. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public ProductTypeModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected ProductTypeModel.Holder createNewHolder() {
    return new ProductTypeModel.Holder();
  }

  @Override
  public ProductTypeModel_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setTitleId(0);
    super.setAddListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ProductTypeModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ProductTypeModel_ that = (ProductTypeModel_) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (getTitleId() != that.getTitleId()) {
      return false;
    }
    if ((getAddListener() == null) != (that.getAddListener() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + getTitleId();
    result = 31 * result + (getAddListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ProductTypeModel_{"
        + "titleId=" + getTitleId()
        + ", addListener=" + getAddListener()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.product_manager_type_item;
  }
}
