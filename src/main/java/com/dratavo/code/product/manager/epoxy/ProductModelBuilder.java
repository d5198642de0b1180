/*
 * Declares the chained setters available inside a product { } block. ProductModel_ implements each
 * one by setting the matching ProductModel attribute or listener and returning itself, so the
 * calls can be chained.
 */
package com.dratavo.code.product.manager.epoxy;

import android.view.View;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.dratavo.code.models.ProductData;

/**
 * A builder interface to ease in generating a {@link com.airbnb.epoxy.EpoxyController}
 */
public interface ProductModelBuilder {
  ProductModelBuilder id(long id);

  ProductModelBuilder id(long id1, long id2);

  ProductModelBuilder id(CharSequence key);

  /**
   * ProductManagerController uses this form, with "product" plus the product id.
   */
  ProductModelBuilder id(CharSequence key, long id);

  ProductModelBuilder id(CharSequence key, CharSequence... otherKeys);

  ProductModelBuilder id(Number... ids);

  /**
   * Replaces the default layout, product_manager_item.
   */
  ProductModelBuilder layout(int layoutRes);

  ProductModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  ProductModelBuilder productData(ProductData productData);

  /**
   * ProductModel_ wraps this listener in WrappedEpoxyModelClickListener; a null listener is stored
   * as null.
   */
  ProductModelBuilder captureListener(OnModelClickListener<ProductModel_, ProductModel.Holder> captureListener);

  /**
   * The plain view listener is stored as given.
   */
  ProductModelBuilder captureListener(View.OnClickListener captureListener);

  ProductModelBuilder searchListener(OnModelClickListener<ProductModel_, ProductModel.Holder> searchListener);

  ProductModelBuilder searchListener(View.OnClickListener searchListener);

  ProductModelBuilder deleteListener(OnModelClickListener<ProductModel_, ProductModel.Holder> deleteListener);

  ProductModelBuilder deleteListener(View.OnClickListener deleteListener);

  /**
   * Only the plain View form exists for this attribute; there is no model-aware variant.
   */
  ProductModelBuilder urlFocusChangeListener(View.OnFocusChangeListener urlFocusChangeListener);

  /**
   * ProductModel_ calls this from handlePostBind, after bind has run and before it checks that the
   * model was not changed during bind.
   */
  ProductModelBuilder onBind(OnModelBoundListener<ProductModel_, ProductModel.Holder> listener);

  /**
   * ProductModel_ calls this after ProductModel.unbind has cleared the view listeners.
   */
  ProductModelBuilder onUnbind(OnModelUnboundListener<ProductModel_, ProductModel.Holder> listener);

  ProductModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ProductModel_, ProductModel.Holder> listener);

  ProductModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<ProductModel_, ProductModel.Holder> listener);
}
