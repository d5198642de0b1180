/*
 * bind loads the image from a local file path with Glide, fills the URL field, and attaches the
 * listeners that ProductManagerController supplies; unbind detaches them. ProductModel_ extends
 * this class with chained setters, equals and hashCode. For the listeners, it compares only
 * whether each one is null.
 */
package com.dratavo.code.product.manager.epoxy

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.dratavo.code.R
import com.dratavo.code.customui.BaseEpoxyHolder
import com.dratavo.code.models.ProductData
import java.io.File

/**
 * One product: its image with camera, gallery and delete buttons, and its URL, which is handed on
 * when the URL field loses focus.
 */
@EpoxyModelClass(layout = R.layout.product_manager_item)
abstract class ProductModel : EpoxyModelWithHolder<ProductModel.Holder>() {

    @EpoxyAttribute
    var productData: ProductData? = null

    @EpoxyAttribute
    var captureListener: View.OnClickListener? = null

    @EpoxyAttribute
    var searchListener: View.OnClickListener? = null

    @EpoxyAttribute
    var deleteListener: View.OnClickListener? = null

    /**
     * Because of DoNotHash, ProductModel_ checks only whether this listener is null. A new lambda
     * on each rebuild therefore does not mark the model as changed on its own.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var urlFocusChangeListener: View.OnFocusChangeListener? = null

    override fun bind(holder: Holder) {
        val imagePath = productData?.imagePath ?: ""
        // A null or empty path clears the view, which drops any image a recycled row still shows
        // from an earlier product.
        if (imagePath.isEmpty()) {
            Glide.with(holder.imgProduct).clear(holder.imgProduct)
        } else {
            Glide.with(holder.imgProduct).load(File(imagePath)).into(holder.imgProduct)
        }
        // When productData or its URL is null, the field is set to an empty string.
        holder.txtUrl.setText(productData?.url ?: "")
        holder.btnCaptureImage.setOnClickListener(captureListener)
        holder.btnSearchImage.setOnClickListener(searchListener)
        holder.btnDeleteImage.setOnClickListener(deleteListener)
        holder.txtUrl.onFocusChangeListener = urlFocusChangeListener
    }

    /**
     * Clearing the listeners stops a recycled holder from firing the previous item's callbacks.
     */
    override fun unbind(holder: Holder) {
        holder.btnCaptureImage.setOnClickListener(null)
        holder.btnSearchImage.setOnClickListener(null)
        holder.btnDeleteImage.setOnClickListener(null)
        holder.txtUrl.onFocusChangeListener = null
    }

    class Holder : BaseEpoxyHolder() {
        val imgProduct: ImageView by bind(R.id.imgProduct)
        val btnCaptureImage: Button by bind(R.id.btnCaptureImage)
        val btnSearchImage: Button by bind(R.id.btnSearchImage)
        val btnDeleteImage: Button by bind(R.id.btnDeleteImage)
        val txtUrl: EditText by bind(R.id.txtUrl)
    }
}
