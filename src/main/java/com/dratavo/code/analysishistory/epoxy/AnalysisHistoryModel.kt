/*
 * Binds one analysis batch to a history row and shows its id, date and time of day. It attaches
 * the select, edit and delete click listeners, and unbind clears them again. The controller sets
 * the attributes through the generated builder, and the Holder looks up the row's views by id.
 */
package com.dratavo.code.analysishistory.epoxy

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.dratavo.code.R
import com.dratavo.code.customui.BaseEpoxyHolder
import com.dratavo.code.database.relations.AnalysisBatchData

@EpoxyModelClass(layout = R.layout.page_analysis_history_item)
abstract class AnalysisHistoryModel : EpoxyModelWithHolder<AnalysisHistoryModel.Holder>() {

    @EpoxyAttribute
    var analysisBatchData: AnalysisBatchData? = null

    @EpoxyAttribute
    var selectListener: View.OnClickListener? = null

    @EpoxyAttribute
    var editListener: View.OnClickListener? = null

    @EpoxyAttribute
    var deleteListener: View.OnClickListener? = null


    override fun bind(holder: Holder) {
        // If the batch or its date is null, the string template shows the text "null".
        holder.tvAnalysisBatchId?.text =  "${analysisBatchData?.analysisBatch?.id}"
        holder.tvAnalysisBatchDate?.text = "${analysisBatchData?.analysisBatch?.date?.toLocalDate()}"
        // withNano(0) drops fractional seconds, so 14:05:09.123 is shown as 14:05:09.
        holder.tvAnalysisBatchTime?.text = "${analysisBatchData?.analysisBatch?.date?.toLocalTime()?.withNano(0)}"
        holder.clAnalysisHistoryItem.setOnClickListener(selectListener)
        holder.imgEdit.setOnClickListener(editListener)
        holder.imgDelete.setOnClickListener(deleteListener)

    }

    /**
     * Clearing the listeners stops a recycled view from firing the handlers of its previous row.
     */
    override fun unbind(holder: Holder) {
        holder.clAnalysisHistoryItem.setOnClickListener(null)
        holder.imgEdit.setOnClickListener(null)
        holder.imgDelete.setOnClickListener(null)
    }

    class Holder: BaseEpoxyHolder() {
        val clAnalysisHistoryItem: ConstraintLayout by bind(R.id.clAnalsyisHistoryItem)
        val tvAnalysisBatchId: TextView by bind(R.id.tvAnalysisBatchId)
        val tvAnalysisBatchDate: TextView by bind(R.id.tvAnalysisBatchDate)
        val tvAnalysisBatchTime: TextView by bind(R.id.tvAnalsysBatchTime)
        val imgEdit: ImageView by bind(R.id.imgEdit)
        val imgDelete: ImageView by bind(R.id.imgDelete)
    }
}
