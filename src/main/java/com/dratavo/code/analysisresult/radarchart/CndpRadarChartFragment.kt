/*
 * Draws a radar chart of six CNDP analysis results and six tappable labels, one per result. All
 * values come from the analysis batch in SharedData, read once when the fragment object is
 * created. After the views exist, onActivityCreated first colors labels that need care, then wires
 * their clicks. It draws the chart in a posted task that runs once the graph layout has a measured
 * width. Each label tap opens ProductPagerActivity for the CNDP group and that label's product
 * type.
 */
package com.dratavo.code.analysisresult.radarchart

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dratavo.code.R
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.ProductType
import com.dratavo.code.product.pager.ProductPagerActivity
import com.dratavo.code.utils.SharedData

import kotlinx.android.synthetic.main.cndp_radar_chart_fragment.*

class CndpRadarChartFragment : Fragment() {

    // Captured at construction, so SharedData.analysisBatchData must be set before this fragment
    // is created; a later reassignment is not seen.
    private val analysisBatchData: AnalysisBatchData = SharedData.analysisBatchData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cndp_radar_chart_fragment, container, false)
    }

    // The synthetic view references used below resolve only after onCreateView has returned the
    // inflated layout, which is why setup happens here.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setLabelColors()
        setLabelOnClickListeners()
        // Wait for layout so the graph width is known
        graphLayout.post {
            // parentWidth is half the graph width and serves as center and radius. For example, a
            // width of 800 gives parentWidth 400, cellWidth 4 and maxRadius 396, keeping the outer
            // ring one hundredth inside the edge.
            val parentWidth = (graphLayout.width / 2).toFloat()
            val cellWidth = parentWidth / 100f
            val maxRadius = parentWidth - cellWidth

            // Values go in the order sensitivity, dark circle, spot, wrinkle, pore, impurity,
            // which differs from the label order used in setLabelColors.
            radarChartView.setLevel(
                    parentWidth.toInt(),
                    maxRadius.toInt(),
                    analysisBatchData.sensitivity.radarChartValue,
                    analysisBatchData.darkCircle.radarChartValue,
                    analysisBatchData.spot.radarChartValue,
                    analysisBatchData.wrinkle.radarChartValue,
                    analysisBatchData.pore.radarChartValue,
                    analysisBatchData.impurity.radarChartValue
            )
        }
    }

    // Only turns a label red when its result needs care; labels otherwise keep the color from the
    // layout.
    private fun setLabelColors() {
        if (analysisBatchData.sensitivity.skinHealth.isCareNeeded) {
            btnSensitivity.setTextColor(Color.RED)
        }
        if (analysisBatchData.darkCircle.skinHealth.isCareNeeded) {
            btnDarkCircle.setTextColor(Color.RED)
        }
        if (analysisBatchData.pore.skinHealth.isCareNeeded) {
            btnPore.setTextColor(Color.RED)
        }
        if (analysisBatchData.spot.skinHealth.isCareNeeded) {
            btnSpot.setTextColor(Color.RED)
        }
        if (analysisBatchData.wrinkle.skinHealth.isCareNeeded) {
            btnWrinkle.setTextColor(Color.RED)
        }
        if (analysisBatchData.impurity.skinHealth.isCareNeeded) {
            btnImpurity.setTextColor(Color.RED)
        }
    }

    private fun setLabelOnClickListeners() {
        btnSensitivity.setOnClickListener { startProductActivity(ProductType.SENSITIVITY) }
        btnDarkCircle.setOnClickListener { startProductActivity(ProductType.DARK_CIRCLE) }
        btnPore.setOnClickListener { startProductActivity(ProductType.PORE) }
        btnSpot.setOnClickListener { startProductActivity(ProductType.SPOT) }
        btnWrinkle.setOnClickListener { startProductActivity(ProductType.WRINKLE) }
        btnImpurity.setOnClickListener { startProductActivity(ProductType.IMPURITY) }
    }

    // The group extra is always CNDP's id; only the product type varies with the tapped label.
    private fun startProductActivity(productType: ProductType) {
        val intent = Intent(context, ProductPagerActivity::class.java)
        intent.putExtra("EXTRA_ANALYSIS_GROUP", AnalysisGroup.CNDP.id)
        intent.putExtra("EXTRA_SELECTED_PRODUCT_TYPE", productType.id)
        startActivity(intent)
    }
}
