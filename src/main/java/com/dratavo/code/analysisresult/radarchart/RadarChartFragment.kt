/*
 * Shows a radar chart of five skin measures from the shared analysis batch, with one button label
 * per measure. After the activity is created, the labels of measures that need care turn red and
 * every label gets a click listener. The chart is then sized once the graph layout has been
 * measured. Tapping a label opens the product pager for the CMA group, with that label's product
 * type selected.
 */
package com.dratavo.code.analysisresult.radarchart

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.dratavo.code.R
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.ProductType
import com.dratavo.code.product.pager.ProductPagerActivity
import com.dratavo.code.utils.SharedData

class RadarChartFragment : Fragment() {

    /**
     * Read once, when the fragment instance is constructed, so this fragment does not see a later
     * replacement of the shared batch.
     */
    private val analysisBatchData = SharedData.analysisBatchData


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cma_radar_chart_fragment, container, false)
    }

    /**
     * Runs after onCreateView, so requireView() returns the inflated layout here and the lookups
     * below find their views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setLabelColors()
        setLabelOnClickListeners()

        // Posting waits for the layout pass to finish. Read any earlier, the layout width would
        // still be zero and the chart would get zero sizes.
        requireView().findViewById<LinearLayout>(R.id.graphLayout).post {

            // Half of the measured layout width, so a width of 800 px gives 400.
            val baseImageWidth = (requireView().findViewById<LinearLayout>(R.id.graphLayout).width / 2).toFloat()
            // One percent of the half width, so 400 gives 4 and the second size passed below
            // becomes 396.
            val threshold = baseImageWidth/100

            requireView().findViewById<RadarChartView>(R.id.radarChartView)
                .setLevel(
                    baseImageWidth.toInt(),
                    (baseImageWidth - threshold).toInt(),
                    analysisBatchData.darkCircle.radarChartValue,
                    analysisBatchData.pore.radarChartValue,
                    analysisBatchData.spot.radarChartValue,
                    analysisBatchData.wrinkle.radarChartValue,
                    analysisBatchData.impurity.radarChartValue
                )
        }

    }

    /**
     * This only ever turns labels red. A measure that needs no care keeps the text color set in
     * the layout.
     */
    private fun setLabelColors() {
        if (analysisBatchData.darkCircle.skinHealth.isCareNeeded) {
            requireView().findViewById<Button>(R.id.btnDarkCircle).setTextColor(Color.RED)
        }

        if (analysisBatchData.pore.skinHealth.isCareNeeded) {
            requireView().findViewById<Button>(R.id.btnPore).setTextColor(Color.RED)
        }

        if (analysisBatchData.spot.skinHealth.isCareNeeded) {
            requireView().findViewById<Button>(R.id.btnSpot).setTextColor(Color.RED)
        }

        if (analysisBatchData.wrinkle.skinHealth.isCareNeeded) {
            requireView().findViewById<Button>(R.id.btnWrinkle).setTextColor(Color.RED)
        }

        if (analysisBatchData.impurity.skinHealth.isCareNeeded) {
            requireView().findViewById<Button>(R.id.btnImpurity).setTextColor(Color.RED)
        }
    }

    /**
     * Each label maps to exactly one product type, so the five listeners differ only in the enum
     * value they pass.
     */
    private fun setLabelOnClickListeners() {
        requireView().findViewById<Button>(R.id.btnDarkCircle).setOnClickListener {
            startProductActivity(ProductType.DARK_CIRCLE)
        }

        requireView().findViewById<Button>(R.id.btnPore).setOnClickListener {
            startProductActivity(ProductType.PORE)
        }

        requireView().findViewById<Button>(R.id.btnSpot).setOnClickListener {
            startProductActivity(ProductType.SPOT)
        }

        requireView().findViewById<Button>(R.id.btnWrinkle).setOnClickListener {
            startProductActivity(ProductType.WRINKLE)
        }

        requireView().findViewById<Button>(R.id.btnImpurity).setOnClickListener {
            startProductActivity(ProductType.IMPURITY)
        }
    }

    /**
     * Both extras are stored as ids rather than enum values, under string keys that the receiving
     * activity has to read with the same spelling.
     */
    private fun startProductActivity(productType: ProductType) {
        val intent = Intent(context, ProductPagerActivity::class.java)
        intent.putExtra("EXTRA_ANALYSIS_GROUP", AnalysisGroup.CMA.id)
        intent.putExtra("EXTRA_SELECTED_PRODUCT_TYPE", productType.id)
        startActivity(intent)
    }
}
