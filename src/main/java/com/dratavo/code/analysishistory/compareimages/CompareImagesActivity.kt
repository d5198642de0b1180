/*
 * Reads a batch id from the intent and has CompareImagesViewModel load that batch. It then
 * inflates one row per entry of the model's computedAnalysisEntryList into llCompareImages,
 * reading the list straight after fetchAnalysisData returns. Each row shows the entry's type label
 * and its two images, both loaded with Glide.
 */
package com.dratavo.code.analysishistory.compareimages

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.models.Constants
import timber.log.Timber

/**
 * Shows the captured and analysed image of each computed entry of the batch picked in the
 * history, one row per category.
 */
class CompareImagesActivity : BaseActivity() {

    private lateinit var viewModel: CompareImagesViewModel

    override fun onGetContentViewResource(): Int {
        return R.layout.compare_images_activity
    }

    override fun onInit() {
        // A missing extra yields -1, which is still passed on to fetchAnalysisData.
        val batchId = intent.getLongExtra("EXTRA_BATCH_ID", -1)
        Timber.d("batchId=$batchId")
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.history_compare_images)

        viewModel = ViewModelProvider(this).get(CompareImagesViewModel::class.java)
        viewModel.fetchAnalysisData(batchId)

        val llCompareImages = findViewById<LinearLayout>(R.id.llCompareImages)
        for (entry in viewModel.computedAnalysisEntryList) {
            // attachToRoot is false so the row gets the container's layout params; the addView
            // below is what attaches it.
            val item = layoutInflater.inflate(R.layout.compare_images_item, llCompareImages, false)
            item.findViewById<TextView>(R.id.txtAnalysisType).text = getString(entry.analysisType.stringId)
            loadImage(entry.originalImagePath, item.findViewById(R.id.imgOriginal))
            loadImage(entry.analyzedImagePath, item.findViewById(R.id.imgAnalyzed))
            llCompareImages.addView(item)
        }
    }

    private fun loadImage(path: String, imageView: ImageView) {
        // Paths that Constants.hasServerUrl accepts go through Constants.getImageUrl first; any
        // other path is handed to Glide unchanged.
        val url = if (Constants.hasServerUrl(path)) Constants.getImageUrl(path) else path
        Glide.with(this).load(url).into(imageView)
    }
}
