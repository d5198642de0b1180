/*
 * Shows a list of analysis entries, one row each, with the analysis title, a score description and
 * a progress bar tinted by the entry's skin-health color, over a five-label scale. setData swaps
 * the list and notifies the hosting list view, which then calls getCount and getView again.
 * getView reuses recycled rows through a ViewHolder kept in each view's tag. It rewrites the scale
 * labels for the entry's analysis type and the background color for the row's position on every
 * call.
 */
package com.dratavo.code.analysisresult.progressbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dratavo.code.R
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.SkinHealthForSebum

import timber.log.Timber

class ProgressBarResultListAdapter(
    private val context: Context
) : BaseAdapter() {

    /**
     * Created once from the constructor context and reused for every row that must be inflated.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts empty, so getCount is 0 until setData runs; getItem and getView index it directly, so
     * positions must lie in 0 until size.
     */
    private var computedAnalysisEntryList: List<AnalysisEntryTable> = emptyList()

    /**
     * Keeps the given list reference as is and triggers a redraw, so the rows reflect this list
     * from the next layout pass.
     */
    fun setData(computedAnalysisEntryList: List<AnalysisEntryTable>) {
        this.computedAnalysisEntryList = computedAnalysisEntryList
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return computedAnalysisEntryList.size
    }

    /**
     * Returns the AnalysisEntryTable typed as Any, so callers must cast it.
     */
    override fun getItem(position: Int): Any {
        return computedAnalysisEntryList[position]
    }

    /**
     * The id is just the position, so ids follow position, not entry: after setData, whatever
     * entry sits at position 3 gets id 3.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val viewHolder: ViewHolder
        var view: View?

        val table = computedAnalysisEntryList[position]
        val analysisType = table.analysisType

        // With no recycled view, the row is inflated and its child views are looked up once into a
        // ViewHolder stored as the tag; a recycled view takes the tag path and skips the lookups.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.progressbar_result_item,null)
            viewHolder = ViewHolder()
            viewHolder.layout = view.findViewById<ConstraintLayout>(R.id.layoutListItem)
            viewHolder.txtScoreDesc = view.findViewById<TextView>(R.id.txtScoreDesc)
            viewHolder.txtTitle = view.findViewById<TextView>(com.dratavo.home.myskin.dermconcept.R.id.txtTitle)
            viewHolder.txtVeryPoor = view.findViewById<TextView>(R.id.txtVeryPoor)
            viewHolder.txtPoor = view.findViewById<TextView>(R.id.txtPoor)
            viewHolder.txtModerate = view.findViewById<TextView>(R.id.txtModerate)
            viewHolder.txtGood = view.findViewById<TextView>(R.id.txtGood)
            viewHolder.txtExcellent = view.findViewById<TextView>(R.id.txtExcellent)
            viewHolder.progressBar = view.findViewById<ProgressBar>(R.id.progressBar)

            view.tag = viewHolder
        } else {
            view = convertView
            // Assumes every convertView came from the branch above; any other tag type throws
            // ClassCastException here.
            viewHolder = view.tag as ViewHolder
        }

        // Scale labels are written on every call, so a recycled row built for another type takes
        // this row's scale. Types other than SEBUM and HYDRATION get the layout's own labels.
        if (listOf(AnalysisType.SEBUM).contains(analysisType)) {
            // For SEBUM the five slots, from very poor to excellent, read VERY_DRY, DRY, MODERATE,
            // OILY, VERY_OILY.
            viewHolder.txtVeryPoor!!.text = getString(SkinHealthForSebum.VERY_DRY.stringId)
            viewHolder.txtPoor!!.text = getString(SkinHealthForSebum.DRY.stringId)
            viewHolder.txtModerate!!.text = getString(SkinHealthForSebum.MODERATE.stringId)
            viewHolder.txtGood!!.text = getString(SkinHealthForSebum.OILY.stringId)
            viewHolder.txtExcellent!!.text = getString(SkinHealthForSebum.VERY_OILY.stringId)
        } else if (listOf(AnalysisType.HYDRATION).contains(analysisType)) {
            viewHolder.txtVeryPoor!!.text = getString(R.string.hydration_a)
            viewHolder.txtPoor!!.text = getString(R.string.hydration_b)
            viewHolder.txtModerate!!.text = getString(R.string.hydration_c)
            viewHolder.txtGood!!.text = getString(R.string.hydration_d)
            viewHolder.txtExcellent!!.text = getString(R.string.hydration_e)
        } else {
            // The default scale runs in reverse resource order: the very-poor slot gets
            // skin_health_5 and the excellent slot gets skin_health_1.
            viewHolder.txtVeryPoor!!.text = getString(R.string.skin_health_5)
            viewHolder.txtPoor!!.text = getString(R.string.skin_health_4)
            viewHolder.txtModerate!!.text = getString(R.string.skin_health_3)
            viewHolder.txtGood!!.text = getString(R.string.skin_health_2)
            viewHolder.txtExcellent!!.text = getString(R.string.skin_health_1)
        }

        // Alternate row background colors
        if (position % 2 == 0) {
            // Even positions (0, 2, 4…) use #f5f5f5 and odd ones use #fefdfd. The bar's track tint
            // is set to the same color as the row.
            viewHolder.layout!!.setBackgroundColor(Color.parseColor("#f5f5f5"))
            viewHolder.progressBar!!.progressBackgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#f5f5f5"))
        } else {
            viewHolder.layout!!.setBackgroundColor(Color.parseColor("#fefdfd"))
            viewHolder.progressBar!!.progressBackgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#fefdfd"))
        }

        // The one color from the entry's skinHealth drives both the score text and the bar fill,
        // so the two always match.
        val color = context.resources.getColor(table.skinHealth.colorId)
        val progressBarValue = table.progressBarValue

        viewHolder.txtTitle!!.text = getString(analysisType.stringId)
        viewHolder.txtScoreDesc!!.text = getString(table.skinHealth.stringId)
        viewHolder.txtScoreDesc!!.setTextColor(ColorStateList.valueOf(color))
        viewHolder.progressBar!!.progressTintList = ColorStateList.valueOf(color)
        // progressBarValue is applied without scaling, so it must already be in the bar's progress
        // range.
        viewHolder.progressBar!!.progress = progressBarValue
        Timber.d("analysisType=$analysisType, adjustedScore=${table.adjustedScore}, progressBarValue=$progressBarValue")

        return view!!
    }

    private fun getString(stringId: Int): String {
        return context.resources.getString(stringId)
    }

    /**
     * Every field starts null and is filled only when the row is inflated, so the !! accesses in
     * getView depend on the row layout containing each id.
     */
    class ViewHolder {
        var layout: ConstraintLayout? = null
        var txtScoreDesc: TextView? = null
        var txtTitle: TextView? = null
        var txtVeryPoor: TextView? = null
        var txtPoor: TextView? = null
        var txtModerate: TextView? = null
        var txtGood: TextView? = null
        var txtExcellent: TextView? = null
        var progressBar: ProgressBar? = null
    }
}
