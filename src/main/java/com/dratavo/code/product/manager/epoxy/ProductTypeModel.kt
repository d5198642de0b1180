/*
 * Binds a type header row: the title comes from a string resource id, and the add button gets the
 * controller's listener. unbind removes that listener, so a recycled header does not fire an
 * earlier add.
 */
package com.dratavo.code.product.manager.epoxy

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.dratavo.code.R
import com.dratavo.code.customui.BaseEpoxyHolder

/**
 * Heading of one product type with its add-product button.
 */
@EpoxyModelClass(layout = R.layout.product_manager_type_item)
abstract class ProductTypeModel : EpoxyModelWithHolder<ProductTypeModel.Holder>() {

    /**
     * Must be a valid string resource id; setText with the default 0 would fail to find the
     * resource.
     */
    @EpoxyAttribute
    var titleId: Int = 0

    @EpoxyAttribute
    var addListener: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        holder.txtProductType.setText(titleId)
        holder.btnAddProduct.setOnClickListener(addListener)
    }

    /**
     * Only the button's listener needs clearing; the title is set again on every bind.
     */
    override fun unbind(holder: Holder) {
        holder.btnAddProduct.setOnClickListener(null)
    }

    class Holder : BaseEpoxyHolder() {
        val txtProductType: TextView by bind(R.id.txtProductType)
        val btnAddProduct: Button by bind(R.id.btnAddProduct)
    }
}
