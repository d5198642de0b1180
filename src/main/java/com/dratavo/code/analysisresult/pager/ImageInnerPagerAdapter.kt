/*
 * Builds one page per original image, and each page holds an original and an analyzed ImageView of
 * which only one is visible, chosen by isViewAnalyzedImage. The visible view is loaded with
 * Picasso or Glide, depending on the mode and on whether the analyzed path is server-hosted.
 * Tapping a page's enlargement icon calls viewImage, which opens a full-screen dialog that reuses
 * the visible view's current drawable and shows analysisType as its title. Pages are their own
 * keys, so isViewFromObject and destroyItem work on the inflated view directly.
 */
package com.dratavo.code.analysisresult.pager

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.dratavo.code.R
import com.dratavo.code.models.Constants
import com.squareup.picasso.Picasso
import timber.log.Timber

/**
 * isViewAnalyzedImage is fixed per instance, so switching modes needs a new adapter.
 */
class ImageInnerPagerAdapter
    (
    val context: Context,
    private val imageList: List<String> = listOf(),
    private val imageListAnalyzed: List<String> = listOf(),
    private val isViewAnalyzedImage: Boolean,
    private val analysisType: String = ""
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.image_inner_pager_item, null)
        val photoView = view.findViewById<ImageView>(R.id.photoView)
        val photoViewAnalyzed = view.findViewById<ImageView>(R.id.photoViewAnalyzed)
        // The dialog copies the shown view's drawable when tapped, so it shows nothing if loading
        // hasn't finished.
        view.findViewById<ImageView>(R.id.imgIconEnlargement).setOnClickListener {
            viewImage(if (isViewAnalyzedImage) photoViewAnalyzed else photoView, analysisType)
        }
        // Both lists are read at the same position in either mode, and the page count comes from
        // imageList. A position the analyzed list lacks gives an empty path.
        var urlAnalyzed   = imageListAnalyzed.getOrElse(position) { "" }
        // Indexes directly because positions run from 0 to imageList.size - 1, per getCount.
        var url   = imageList[position]

        //Visible View image
        if (isViewAnalyzedImage) {
            photoView.visibility = View.GONE
            photoViewAnalyzed.visibility = View.VISIBLE
        } else {
            photoView.visibility = View.VISIBLE
            photoViewAnalyzed.visibility = View.GONE
        }

        Timber.d("analysisType=$analysisType url =$urlAnalyzed \n isViewAnalyzedImage= $isViewAnalyzedImage ")
        // Only a server-hosted analyzed URL in analyzed mode goes through Picasso. A local analyzed
        // path loads with Glide into the analyzed view, and captured mode loads the original url.
        if (Constants.hasServerUrl(urlAnalyzed) && isViewAnalyzedImage) {
            // Replaces the path with the value from Constants.getImageUrl before loading.
            urlAnalyzed   = Constants.getImageUrl(urlAnalyzed)
            // Exceptions thrown while starting the load are logged and not rethrown, so the page
            // is still added to the container.
            try {
                Timber.d("analysisType=$analysisType, url=<$urlAnalyzed>")
                Picasso.get().load(urlAnalyzed).into(photoViewAnalyzed);
            } catch (e: Exception) {
                Timber.d("Picasso Load Error : ${e.localizedMessage}")
            }
        } else if (isViewAnalyzedImage) {
            Glide.with(context)
                .load(urlAnalyzed)
                .into(photoViewAnalyzed)
        } else {
            Timber.d("analysisType_captured=$analysisType url =$url \n isViewAnalyzedImage= $isViewAnalyzedImage ")
            Glide.with(context)
                .load(url)
                .into(photoView)
        }

        container.addView(view)
        return view
    }

    // Shows the image in a full-screen dialog that neither back nor an outside touch can cancel,
    // so only the close button dismisses it. The dialog's ImageView gets the same Drawable object
    // as the page view rather than reloading the image.
    private fun viewImage(imgView: ImageView, title: String) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_photo_viewer, null)
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(itemView)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
        dialog.findViewById<TextView>(R.id.txtTitleImage).text = title
        dialog.findViewById<ImageView>(R.id.imgPhoto).setImageDrawable(imgView.drawable)
        dialog.findViewById<View>(R.id.btnCloseImage).setOnClickListener {
            dialog.dismiss()
            Handler().postDelayed({ dialog.dismiss() }, 500L)
        }
    }

    // The object returned by instantiateItem is the page view itself, so it can be cast and
    // removed directly.
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    // The page count follows the original list only, so analyzed entries past its size are never
    // shown.
    override fun getCount(): Int {
        return imageList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return obj === view
    }
}
