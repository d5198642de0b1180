/*
 * Builds one result page per entry of the batch's computedImageBasedAnalysisEntryList. Each page
 * shows the analysis type name, a score button styled by the entry's skin health, the health
 * status text and a nested image pager. Hydration and sebum entries use a separate layout and show
 * the health label instead of a numeric score, and hydration also hides the image gallery. The
 * nested ImageInnerPagerAdapter gets the entry's original and analyzed image lists plus
 * isAnalyzedImage, which decides which of the two it displays.
 */
package com.dratavo.code.analysisresult.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.models.AnalysisType
import com.google.gson.Gson
import timber.log.Timber

class ImagePagerAdapter(
    val context: Context,
    private val analysisBatchData: AnalysisBatchData,
    private var isAnalyzedImage: Boolean
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val entryTable = analysisBatchData.computedImageBasedAnalysisEntryList[position]
        Timber.d("instantiateItem = ${Gson().toJson(entryTable)}")
        val analysisType = entryTable.analysisType

        // The default layout is inflated first and replaced for hydration and sebum, so both
        // layouts must provide the view ids looked up below.
        var view = LayoutInflater.from(context).inflate(R.layout.individual_result_pager_item, null)
        if (analysisType == AnalysisType.HYDRATION || analysisType == AnalysisType.SEBUM) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.individual_hydration_result_pager_item, null)
        }
        val viewPagerImages = view.findViewById<ViewPager>(R.id.viewPagerImages)
        val pageIndicator = view.findViewById<CirclePageIndicator>(com.dratavo.home.myskin.dermconcept.R.id.circlePageIndicator)

        view.findViewById<TextView>(R.id.txtAnalysisType).text =
            context.resources.getString(analysisType.stringId)
        val btnScore = view.findViewById<Button>(R.id.btnScoreType)
        // For example, an adjustedScore of 72 shows as "72", while a sebum entry shows its skin
        // health string instead.
        if (analysisType == AnalysisType.HYDRATION || analysisType == AnalysisType.SEBUM) {
            btnScore.text = context.resources.getString(entryTable.skinHealth.stringId)
        } else {
            btnScore.text = entryTable.adjustedScore.toString()
        }

        btnScore.background =
            ContextCompat.getDrawable(context, entryTable.skinHealth.circleStrokeId)
        btnScore.setTextColor(context.resources.getColor(entryTable.skinHealth.colorId))


        view.findViewById<TextView>(R.id.txtStatusResult).text =
            context.resources.getString(entryTable.skinHealth.stringId)

        //Analyzed Images
        val analyzedImageList = analysisBatchData.getAnalyzedImageList(entryTable.analysisType).filter { it.isNotEmpty() }

        //Original images
        val originalImageList = analysisBatchData.getOriginalImageList(entryTable.analysisType).filter { it.isNotEmpty() }
        // The title passed on is the localized analysis type name just set on txtAnalysisType,
        // which the inner adapter uses as the enlargement dialog's title.
        viewPagerImages.adapter = ImageInnerPagerAdapter(context, originalImageList, analyzedImageList ,isAnalyzedImage, view.findViewById<TextView>(R.id.txtAnalysisType).text.toString())
        pageIndicator.setViewPager(viewPagerImages)

        //For hydration No need to show image gallery
        if (analysisType == AnalysisType.HYDRATION) {
            viewPagerImages.visibility = View.GONE
            pageIndicator.visibility = View.GONE
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun getCount(): Int {
        return analysisBatchData.computedImageBasedAnalysisEntryList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return obj === view
    }

    fun setImageType(isAnalyzed: Boolean) {
        isAnalyzedImage = isAnalyzed
        notifyDataSetChanged()
    }

    fun getAnalysisType(position: Int): AnalysisType {
        val entryTable = analysisBatchData.computedImageBasedAnalysisEntryList[position]
        return entryTable.analysisType
    }
}
