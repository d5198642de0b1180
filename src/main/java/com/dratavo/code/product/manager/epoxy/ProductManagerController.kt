/*
 * buildModels rebuilds the whole list from the data it is given. Each type header comes before the
 * products that share its type id, in ProductType declaration order. Every button and the URL
 * field report back through one listener that is set with setListener. Each callback goes through
 * ?., so any event before that listener is set is dropped.
 */
package com.dratavo.code.product.manager.epoxy

import android.view.View
import android.widget.EditText
import com.airbnb.epoxy.TypedEpoxyController
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.ProductData
import com.dratavo.code.models.ProductType

/**
 * Lists every product type with its add button, followed by the products of that type.
 */
class ProductManagerController : TypedEpoxyController<List<ProductData>>() {
    /**
     * Stays null until setListener is called; the callbacks below then do nothing.
     */
    private var controllerListener: ProductManagerControllerListener? = null

    interface ProductManagerControllerListener {
        fun onCaptureImageButtonClickListener(product: ProductData)
        fun onSearchImageButtonClickListener(product: ProductData)
        fun onDeleteImageButtonClickListener(product: ProductData)
        fun onUrlChangeListener(product: ProductData, url: String)
        fun onAddProductButtonClickListener(product: ProductData)
    }

    fun setListener(listener: ProductManagerControllerListener) {
        controllerListener = listener
    }

    override fun buildModels(data: List<ProductData>) {
        ProductType.values().forEach { productType ->
            productType {
                // The "type" and "product" key strings keep the ids apart. A type with id 3 and a
                // product with id 3 get different model ids, ("type", 3) and ("product", 3).
                id("type", productType.id.toLong())
                // Picks the first AnalysisType of this product type whose stringId is not 0. first
                // throws NoSuchElementException if there is none.
                titleId(AnalysisType.values().first { it.productType == productType && it.stringId != 0 }.stringId)
                addListener(View.OnClickListener {
                    // Only productType is given here; the listener receives a new ProductData that
                    // is not in the list.
                    controllerListener?.onAddProductButtonClickListener(ProductData(productType = productType.id))
                })
            }
            // A product whose productType matches no ProductType id gets no row.
            data.filter { it.productType == productType.id }.forEach { productData ->
                product {
                    id("product", productData.id.toLong())
                    productData(productData)
                    captureListener(View.OnClickListener {
                        controllerListener?.onCaptureImageButtonClickListener(productData)
                    })
                    searchListener(View.OnClickListener {
                        controllerListener?.onSearchImageButtonClickListener(productData)
                    })
                    deleteListener(View.OnClickListener {
                        controllerListener?.onDeleteImageButtonClickListener(productData)
                    })
                    // The URL is handed on when its field loses focus.
                    urlFocusChangeListener(View.OnFocusChangeListener { view, hasFocus ->
                        if (!hasFocus) {
                            // The cast relies on this listener being attached to the txtUrl
                            // EditText, as ProductModel.bind does. The URL is reported together
                            // with the ProductData captured when the models were built.
                            controllerListener?.onUrlChangeListener(productData, (view as EditText).text.toString())
                        }
                    })
                }
            }
        }
    }
}
