/*
 * Shows per-analysis result pages for the shared analysis batch, opening on the analysis type
 * passed in EXTRA_ANALYSIS_TYPE. The pager's adapter is built to show analyzed images, and the
 * indicator is attached after the starting page is set. In professional mode the overall result
 * button opens ChartPagerActivity. The product recommendation button is disabled and hidden,
 * though its listener would pass the batch's group id and the current page's product type.
 */
package com.dratavo.code.analysisresult.pager

import android.content.Intent
import android.view.View
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.product.pager.ProductPagerActivity
import com.dratavo.code.utils.SharedData
import kotlinx.android.synthetic.main.image_pager_activity.*

class ImagePagerActivity : BaseActivity() {

    // Read once when the activity is constructed, so SharedData must already hold the batch before
    // launch.
    private val analysisBatchData: AnalysisBatchData = SharedData.analysisBatchData
    private lateinit var adapter: ImagePagerAdapter
    private var analysisType = AnalysisType.NONE  // Analysis for viewpager initial page

    override fun onGetContentViewResource(): Int {
        return R.layout.image_pager_activity
    }

    override fun onInit() {
        txtTitle.text = resources.getString(R.string.individual_results)

        // Get information from intent extra
        val extras = intent.extras!!
        val analysisTypeId = extras.getInt(EXTRA_ANALYSIS_TYPE)
        analysisType = AnalysisType.fromId(analysisTypeId)

        adapter = ImagePagerAdapter(this, analysisBatchData, true)
        viewPager.adapter = adapter

        // Update analysis type view pager item selection
        viewPager.currentItem = analysisBatchData.computedImageBasedAnalysisEntryList.indexOf(
                analysisBatchData.computedImageBasedAnalysisEntryList.find {it.analysisType == analysisType}
        )
        circlePageIndicator.setViewPager(viewPager)

        btnOverallResult.isEnabled = SharedData.getAppMode().isProfessional()
        btnOverallResult.setOnClickListener {
            val intent = Intent(this@ImagePagerActivity, ChartPagerActivity::class.java)
            startActivity(intent)
        }

        // Hide the product recommendation button
        btnProductRecommendation.isEnabled = false
        btnProductRecommendation.visibility = View.INVISIBLE
        btnProductRecommendation.setOnClickListener {
            val intent = Intent(this@ImagePagerActivity, ProductPagerActivity::class.java)
            intent.putExtra("EXTRA_ANALYSIS_GROUP", analysisBatchData.getAnalysisGroup().id)
            intent.putExtra("EXTRA_SELECTED_PRODUCT_TYPE", adapter.getAnalysisType(viewPager.currentItem).productType.id)
            startActivity(intent)
        }
    }

    companion object {
        const val EXTRA_ANALYSIS_TYPE = "EXTRA_ANALYSIS_TYPE"
    }
}
