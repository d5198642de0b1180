/*
 * Declares the chained setters for a productType { } block. ProductTypeModel_ implements each one,
 * stores the value in ProductTypeModel and returns itself.
 */
package com.dratavo.code.product.manager.epoxy;

import android.view.View;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface to ease in generating a {@link com.airbnb.epoxy.EpoxyController}
 */
public interface ProductTypeModelBuilder {
  ProductTypeModelBuilder id(long id);

  ProductTypeModelBuilder id(long id1, long id2);

  ProductTypeModelBuilder id(CharSequence key);

  /**
   * ProductManagerController passes "type" and the ProductType id here.
   */
  ProductTypeModelBuilder id(CharSequence key, long id);

  ProductTypeModelBuilder id(CharSequence key, CharSequence... otherKeys);

  ProductTypeModelBuilder id(Number... ids);

  ProductTypeModelBuilder layout(int layoutRes);

  ProductTypeModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Expects a string resource id; the controller passes AnalysisType.stringId.
   */
  ProductTypeModelBuilder titleId(int titleId);

  /**
   * ProductTypeModel_ wraps this listener in WrappedEpoxyModelClickListener; a null listener is
   * stored as null.
   */
  ProductTypeModelBuilder addListener(OnModelClickListener<ProductTypeModel_, ProductTypeModel.Holder> addListener);

  ProductTypeModelBuilder addListener(View.OnClickListener addListener);

  /**
   * Runs after bind, from handlePostBind in ProductTypeModel_.
   */
  ProductTypeModelBuilder onBind(OnModelBoundListener<ProductTypeModel_, ProductTypeModel.Holder> listener);

  ProductTypeModelBuilder onUnbind(OnModelUnboundListener<ProductTypeModel_, ProductTypeModel.Holder> listener);

  ProductTypeModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ProductTypeModel_, ProductTypeModel.Holder> listener);

  ProductTypeModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<ProductTypeModel_, ProductTypeModel.Holder> listener);
}
