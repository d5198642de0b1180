/*
 * Shows the skin analysis results held in SharedData: hydration and sebum scores with descriptions
 * for the T and U zones, the two sebum source images and an overall condition text. The layout is
 * inflated in onCreateView and filled in onActivityCreated, which runs after the view exists, so
 * requireView does not throw there.
 */
package com.dratavo.code.analysisresult.linechart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dratavo.code.R
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedData

import timber.log.Timber

class LineChartFragment : Fragment() {

    /**
     * Read once when the fragment is constructed, so this instance shows whatever batch SharedData
     * held at that moment.
     */
    private val analysisBatchData = SharedData.analysisBatchData

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.line_chart_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.txtHydrationScoreTzone).text = analysisBatchData.hydrationT.adjustedScore.toString()
        // Each zone's skinHealth carries a string resource id, resolved here to the localized
        // description.
        requireView().findViewById<TextView>(R.id.txtHydrationDescTzone).text = resources.getString(analysisBatchData.hydrationT.skinHealth.stringId)

        requireView().findViewById<TextView>(R.id.txtHydrationScoreUzone).text = analysisBatchData.hydrationU.adjustedScore.toString()
        requireView().findViewById<TextView>(R.id.txtHydrationDescUzone).text = resources.getString(analysisBatchData.hydrationU.skinHealth.stringId)

        requireView().findViewById<TextView>(R.id.txtSebumScoreTzone).text = analysisBatchData.sebumT.adjustedScore.toString()
        requireView().findViewById<TextView>(R.id.txtSebumDescTzone).text = resources.getString(analysisBatchData.sebumT.skinHealth.stringId)

        requireView().findViewById<TextView>(R.id.txtSebumScoreUzone).text = analysisBatchData.sebumU.adjustedScore.toString()
        requireView().findViewById<TextView>(R.id.txtSebumDescUzone).text = resources.getString(analysisBatchData.sebumU.skinHealth.stringId)

        Timber.d("sebumT=${analysisBatchData.sebumT.originalImagePath}")
        Timber.d("sebumU=${analysisBatchData.sebumU.originalImagePath}")

        requireView().findViewById<ImageView>(R.id.imgSebumTzone).displayImage(analysisBatchData.sebumT.originalImagePath)

        requireView().findViewById<ImageView>(R.id.imgSebumUzone).displayImage(analysisBatchData.sebumU.originalImagePath)


        // The overall condition text comes from the combined sebum result, not from hydration.
        requireView().findViewById<TextView>(R.id.txtSkinCondition).text = resources.getString(analysisBatchData.sebum.skinHealth.stringId)
    }

    /**
     * Glide is bound to the fragment, so the request follows its lifecycle; the stored path is
     * turned into a loadable URL by Constants.getImageUrl.
     */
    private fun ImageView.displayImage(imagePath: String) {

        Glide.with(this@LineChartFragment)
            .load(Constants.getImageUrl(imagePath))
            .into(this)
    }
}
