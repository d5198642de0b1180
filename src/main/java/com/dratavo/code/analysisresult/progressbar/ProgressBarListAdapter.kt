package com.dratavo.code.analysisresult.progressbar

import android.content.Context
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
import com.dratavo.code.utils.SharedData
import timber.log.Timber

class ProgressBarListAdapter(private val context: Context) : BaseAdapter() {
    companion object {
        /**
         * Rows follow the index constants below; columns are age groups 0-19, 20-29, 30-39, 40-49,
         * 50-59 and 60 or over.
         */
        private val AVERAGE_PER_AGE_GROUP_MATRIX: Array<IntArray> =
            arrayOf(
                intArrayOf(50, 50, 48, 47, 46, 46), //hydration
                intArrayOf(10, 18, 22, 28, 30, 32), //pore
                intArrayOf(10, 15, 19, 28, 35, 40), //spot
                intArrayOf(25, 28, 35, 39, 43, 45), //wrinkle
                intArrayOf(23, 18, 8, 5, 2, 0),     //impurity
                intArrayOf(5, 12, 15, 20, 22, 22),  //keratin
                intArrayOf(50, 45, 40, 40, 35, 35), //sebum
                intArrayOf(15, 20, 25, 40, 45, 45), //darkcircle
                intArrayOf(15, 25, 25, 30, 30, 35)  //sensitivity
            )

        /**
         * Row numbers into the matrix above; reordering its rows means renumbering these.
         */
        private const val HYDRATION = 0
        private const val PORE = 1
        private const val SPOT = 2
        private const val WRINKLE = 3
        private const val IMPURITY = 4
        private const val KERATIN = 5
        private const val SEBUM = 6
        private const val DARK_CIRCLE = 7
        private const val SENSITIVITY = 8
    }

    private val layoutInflater: LayoutInflater
    private var computedAnalysisEntryList: List<AnalysisEntryTable> = emptyList()

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    /**
     * Replaces the whole list and redraws; other entries keep their order, and an empty input
     * gives an empty list.
     */
    fun setData(computedAnalysisEntryList: List<AnalysisEntryTable>) {
        //remove sebum and hydration from the list before displaying
        val intermediateList = arrayListOf<AnalysisEntryTable>()
        // Sebum and hydration entries are dropped, so their matrix rows are never read from
        // getView.
        computedAnalysisEntryList.forEach { analysisEntry ->
            if (!listOf(AnalysisType.SEBUM, AnalysisType.HYDRATION).contains(analysisEntry.diagnosisType.analysisType))
                intermediateList.add(analysisEntry)
        }

        this.computedAnalysisEntryList = intermediateList
        notifyDataSetChanged()
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    override fun getCount(): Int {
        return computedAnalysisEntryList.size
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     * data set.
     * @return The data at the specified position.
     */
    override fun getItem(position: Int): Any {
        return computedAnalysisEntryList[position]
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they change whenever setData filters a different list.
        return position.toLong()
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position The position of the item within the adapter's data set of the item whose view
     * we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     *
     * @return A View corresponding to the data at the specified position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        val item = computedAnalysisEntryList[position]

        // A recycled row brings its holder in the tag, so every field below must be set again for
        // the new item.
        if (convertView == null) {
            //inflate layout to convert into view
            view = layoutInflater.inflate(R.layout.progressbar_item, null)

            //instantiate viewholder object
            holder = ViewHolder()
            holder.layoutListItem =
                view.findViewById<ConstraintLayout>(R.id.layoutListItem)
            holder.txtTitle = view.findViewById<TextView>(com.dratavo.home.myskin.dermconcept.R.id.txtTitle)
            holder.txtScore = view.findViewById<TextView>(R.id.txtScore)
            holder.txtScoreDesc = view.findViewById<TextView>(R.id.txtScoreDesc)
            holder.lblGroupAverage =
                view.findViewById<TextView>(R.id.lblGroupAverage)
            holder.txtGroupAverage =
                view.findViewById<TextView>(R.id.txtGroupAverage)
            holder.progressBarScore =
                view.findViewById<ProgressBar>(R.id.progressBarScore)
            holder.progressBarGroupAverage =
                view.findViewById<ProgressBar>(R.id.progressBarGroupAverage)

            //assign holder to view
            view.tag = holder
        } else {
            //existing view reference
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // Both colors are set so a recycled row never keeps the other parity's shade.
        if (position % 2 == 0) {
            holder.layoutListItem!!.setBackgroundColor(Color.parseColor("#f5f5f5"))
        } else {
            holder.layoutListItem!!.setBackgroundColor(Color.parseColor("#fefdfd"))
        }

        holder.txtTitle!!.text = context.resources.getString(item.analysisType.stringId)
        holder.txtScore!!.text = item.adjustedScore.toString()
        holder.txtScoreDesc!!.text = context.resources.getString(item.skinHealth.stringId)
        holder.progressBarScore!!.progressDrawable =
            context.resources.getDrawable(R.drawable.progressbar)
        // Bar is floored at 3 so low scores stay visible; a score of 1 shows a bar of 3 but the
        // text still reads 1.
        holder.progressBarScore!!.progress = if (item.adjustedScore < 3) 3 else item.adjustedScore

        //Get Average score by age group
        val diagnosisTypeIndex = getDiagnosisTypeIndex(item.analysisType)

        Timber.d("age=${SharedData.customer.age}, analysisType=${item.analysisType}, diagnosisTypeIndex=$diagnosisTypeIndex")

        // Age 0 means no age, and types without a matrix row give -1; either way the average views
        // are hidden.
        if (SharedData.customer.age != 0 && diagnosisTypeIndex != -1) {
            if (holder.lblGroupAverage != null)
                holder.lblGroupAverage!!.visibility = View.VISIBLE
            if (holder.txtGroupAverage != null)
                holder.txtGroupAverage!!.visibility = View.VISIBLE
            if (holder.progressBarGroupAverage != null)
                holder.progressBarGroupAverage!!.visibility = View.VISIBLE

            val groupAverage: Int =
                getAverageValueForAgeGroup(
                    diagnosisTypeIndex,
                    SharedData.customer.age
                )

            Timber.d("groupAverage=$groupAverage")

            holder.progressBarGroupAverage!!.progressDrawable =
                context.resources.getDrawable(R.drawable.progressbar)
            // Same floor of 3 as the score bar.
            holder.progressBarGroupAverage!!.progress = if (groupAverage < 3) 3 else groupAverage
            holder.txtGroupAverage!!.text = groupAverage.toString()
        } else {
            // Hiding is needed here because a recycled row may have shown the average before.
            if (holder.lblGroupAverage != null)
                holder.lblGroupAverage!!.visibility = View.GONE
            if (holder.txtGroupAverage != null)
                holder.txtGroupAverage!!.visibility = View.GONE
            if (holder.progressBarGroupAverage != null)
                holder.progressBarGroupAverage!!.visibility = View.GONE
        }

        return view
    }

    /**
     * Types not listed here, including keratin, return -1.
     */
    private fun getDiagnosisTypeIndex(analysisType: AnalysisType): Int {
        return when (analysisType) {
            AnalysisType.HYDRATION -> HYDRATION
            AnalysisType.PORE -> PORE
            AnalysisType.SPOT -> SPOT
            AnalysisType.WRINKLE -> WRINKLE
            AnalysisType.IMPURITY -> IMPURITY
            AnalysisType.SEBUM -> SEBUM
            AnalysisType.DARK_CIRCLE -> DARK_CIRCLE
            AnalysisType.SENSITIVITY -> SENSITIVITY
            else -> {
                -1
            }
        }
    }

    /**
     * Ages below 0 fall through to the last column along with 60 and over.
     */
    private fun getAverageValueForAgeGroup(diagnosisTypeIndex: Int, age: Int): Int {
        val ageGroup: Int =
            when {
                age in 0..19 -> 0
                age in 20..29 -> 1
                age in 30..39 -> 2
                age in 40..49 -> 3
                age in 50..59 -> 4
                else -> 5
            }
        // Example: wrinkle (row 3) at age 34 (column 2) gives 39. The index must not be -1.
        return AVERAGE_PER_AGE_GROUP_MATRIX[diagnosisTypeIndex][ageGroup]
    }

    /**
     * Caches view lookups so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        var layoutListItem: ConstraintLayout? = null
        var txtTitle: TextView? = null
        var txtScore: TextView? = null
        var txtScoreDesc: TextView? = null
        var lblGroupAverage: TextView? = null
        var txtGroupAverage: TextView? = null
        var progressBarScore: ProgressBar? = null
        var progressBarGroupAverage: ProgressBar? = null
    }
}
