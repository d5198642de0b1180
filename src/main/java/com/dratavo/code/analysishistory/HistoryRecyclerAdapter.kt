/*
 * Binds one row per analysis batch, showing its id, date and time, plus one name-and-score chip
 * per computed entry inside a flex layout. Scores are computed once for the whole list when the
 * adapter is built. Row taps are reported by position to onItemClickListener, which the caller
 * must set before any tap.
 */
package com.dratavo.code.analysishistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import com.dratavo.code.database.relations.AnalysisBatchData
import com.google.android.flexbox.FlexboxLayout

class HistoryRecyclerAdapter(
    private var context: Context,
     var analysisBatchDataList: List<AnalysisBatchData>
) :
    RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder>() {

    private lateinit var v: View

    // `compute()` fills `computedAnalysisEntryList`, which the bind loop reads. It runs once per
    // list, because a second run would start from already blended scores.
    init {
        analysisBatchDataList.forEach { it.compute() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        v = LayoutInflater.from(parent.context).inflate(R.layout.analysis_history_item1, parent, false)

        return ViewHolder(context, v)
    }
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
    lateinit var onItemClickListener : OnItemClickListener

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.batchId.text = analysisBatchDataList[position].analysisBatch.id.toString()
        holder.batchDate.text = analysisBatchDataList[position].analysisBatch.date?.toLocalDate().toString()
        // Nanoseconds are dropped, so 14:05:33.250 shows as 14:05:33, and a null date prints the
        // text null.
        holder.batchTime.text = analysisBatchDataList[position].analysisBatch?.date?.toLocalTime()
            ?.withNano(0)
            .toString()
        // A rebound holder still holds the previous chips, so they are cleared before the entries
        // are added.
        holder.flexMeasurements.removeAllViews()
        for (computedScore in analysisBatchDataList[position].computedAnalysisEntryList){
            // Each chip is inflated from the application context with no parent, then added to the
            // flex layout.
            val layout = LayoutInflater.from(DratavoApplication.appContext()).inflate(R.layout.layout_history_item_measurements, null)
            val txtName= layout.findViewById<TextView>(R.id.txtMeasurement)
            val txtScore= layout.findViewById<TextView>(R.id.txtScore)
            txtName.text = context.resources.getString(computedScore.analysisType.stringId)
            txtScore.text = computedScore.adjustedScore.toString()
            holder.flexMeasurements.addView(layout)
        }

        holder.itemView.setOnClickListener {
             // The position is captured when the row is bound, so the listener receives the index
             // as of the last bind.
             onItemClickListener.onItemClick(position)

        }

    }

    override fun getItemCount(): Int { return analysisBatchDataList.size }

    /**
     * Using the position as the view type gives every row its own type, so a holder is only ever
     * reused for the same position.
     */
    override fun getItemViewType(position: Int): Int { return position }

    class ViewHolder(
        private var context: Context,
        v: View
    ) : RecyclerView.ViewHolder(v) {

        val parentItem: LinearLayout = v.findViewById(R.id.clAnalsyisHistoryItem1)
        val batchId: TextView = v.findViewById(R.id.tvAnalysisBatchId)
        val batchDate: TextView = v.findViewById(R.id.tvAnalysisBatchDate)
        val batchTime: TextView = v.findViewById(R.id.tvAnalsysBatchTime)
        val flexMeasurements: FlexboxLayout = v.findViewById(R.id.flexMeasurements)
        val checkedBx: CheckBox = v.findViewById(R.id.chkAll)

        init {
            v.setOnClickListener {
            }
        }


    }
}
