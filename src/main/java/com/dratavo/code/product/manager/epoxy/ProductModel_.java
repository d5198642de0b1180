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
import com.dratavo.code.models.ProductData;

/**
 * Generated file. Do not edit directly
 */
public class ProductModel_ extends ProductModel implements GeneratedModel<ProductModel.Holder>, ProductModelBuilder {
  private OnModelBoundListener<ProductModel_, ProductModel.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<ProductModel_, ProductModel.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<ProductModel_, ProductModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<ProductModel_, ProductModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final ProductModel.Holder object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ProductModel.Holder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public ProductModel_ onBind(
      OnModelBoundListener<ProductModel_, ProductModel.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(ProductModel.Holder object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public ProductModel_ onUnbind(
      OnModelUnboundListener<ProductModel_, ProductModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final ProductModel.Holder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public ProductModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ProductModel_, ProductModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final ProductModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public ProductModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<ProductModel_, ProductModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public ProductModel_ productData(ProductData productData) {
    onMutation();
    super.setProductData(productData);
    return this;
  }

  public ProductData productData() {
    return super.getProductData();
  }

  @Override
  public ProductModel_ captureListener(
      OnModelClickListener<ProductModel_, ProductModel.Holder> captureListener) {
    onMutation();
    if (captureListener == null) {
      super.setCaptureListener(null);
    } else {
      super.setCaptureListener(new WrappedEpoxyModelClickListener<>(captureListener));
    }
    return this;
  }

  @Override
  public ProductModel_ captureListener(View.OnClickListener captureListener) {
    onMutation();
    super.setCaptureListener(captureListener);
    return this;
  }

  public View.OnClickListener captureListener() {
    return super.getCaptureListener();
  }

  @Override
  public ProductModel_ searchListener(
      OnModelClickListener<ProductModel_, ProductModel.Holder> searchListener) {
    onMutation();
    if (searchListener == null) {
      super.setSearchListener(null);
    } else {
      super.setSearchListener(new WrappedEpoxyModelClickListener<>(searchListener));
    }
    return this;
  }

  @Override
  public ProductModel_ searchListener(View.OnClickListener searchListener) {
    onMutation();
    super.setSearchListener(searchListener);
    return this;
  }

  public View.OnClickListener searchListener() {
    return super.getSearchListener();
  }

  @Override
  public ProductModel_ deleteListener(
      OnModelClickListener<ProductModel_, ProductModel.Holder> deleteListener) {
    onMutation();
    if (deleteListener == null) {
      super.setDeleteListener(null);
    } else {
      super.setDeleteListener(new WrappedEpoxyModelClickListener<>(deleteListener));
    }
    return this;
  }

  @Override
  public ProductModel_ deleteListener(View.OnClickListener deleteListener) {
    onMutation();
    super.setDeleteListener(deleteListener);
    return this;
  }

  public View.OnClickListener deleteListener() {
    return super.getDeleteListener();
  }

  @Override
  public ProductModel_ urlFocusChangeListener(View.OnFocusChangeListener urlFocusChangeListener) {
    onMutation();
    super.setUrlFocusChangeListener(urlFocusChangeListener);
    return this;
  }

  public View.OnFocusChangeListener urlFocusChangeListener() {
    return super.getUrlFocusChangeListener();
  }

  @Override
  public ProductModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public ProductModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public ProductModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public ProductModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ProductModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public ProductModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public ProductModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public ProductModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  /**
   * Make this model visibile. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public ProductModel_ show() {
    super.show();
    return this;
  }

  /**
   * If not hidden this does nothing, otherwise the model becomes visibile. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public ProductModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  /**
   * Make the model not visible. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public ProductModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected ProductModel.Holder createNewHolder() {
    return new ProductModel.Holder();
  }

  @Override
  public ProductModel_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setProductData(null);
    super.setCaptureListener(null);
    super.setSearchListener(null);
    super.setDeleteListener(null);
    super.setUrlFocusChangeListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ProductModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ProductModel_ that = (ProductModel_) o;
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
    if (getProductData() != null ? !getProductData().equals(that.getProductData()) : that.getProductData() != null) {
      return false;
    }
    if ((getCaptureListener() == null) != (that.getCaptureListener() == null)) {
      return false;
    }
    if ((getSearchListener() == null) != (that.getSearchListener() == null)) {
      return false;
    }
    if ((getDeleteListener() == null) != (that.getDeleteListener() == null)) {
      return false;
    }
    if ((getUrlFocusChangeListener() == null) != (that.getUrlFocusChangeListener() == null)) {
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
    result = 31 * result + (getProductData() != null ? getProductData().hashCode() : 0);
    result = 31 * result + (getCaptureListener() != null ? 1 : 0);
    result = 31 * result + (getSearchListener() != null ? 1 : 0);
    result = 31 * result + (getDeleteListener() != null ? 1 : 0);
    result = 31 * result + (getUrlFocusChangeListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ProductModel_{"
        + "productData=" + getProductData()
        + ", captureListener=" + getCaptureListener()
        + ", searchListener=" + getSearchListener()
        + ", deleteListener=" + getDeleteListener()
        + ", urlFocusChangeListener=" + getUrlFocusChangeListener()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.product_manager_item;
  }
}
