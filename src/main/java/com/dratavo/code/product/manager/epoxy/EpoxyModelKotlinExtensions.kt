/*
 * Each helper builds a fresh generated model, applies the caller's block to it, and then adds it
 * to this controller.
 */
package com.dratavo.code.product.manager.epoxy

import com.airbnb.epoxy.EpoxyController

inline fun EpoxyController.product(modelInitializer: ProductModelBuilder.() -> Unit) {
    ProductModel_()
            .apply(modelInitializer)
            .addTo(this)
}

inline fun EpoxyController.productType(modelInitializer: ProductTypeModelBuilder.() -> Unit) {
    ProductTypeModel_()
            .apply(modelInitializer)
            .addTo(this)
}
