/*
 * Turns a list of analysis batches into one history row model per batch, with the batch id as the
 * model id. Each row's select, edit and delete clicks are passed to an optional listener along
 * with that row's batch.
 */
package com.dratavo.code.analysishistory.epoxy

import android.view.View
import com.airbnb.epoxy.TypedEpoxyController
import com.dratavo.code.database.relations.AnalysisBatchData

class AnalysisHistoryController : TypedEpoxyController<List<AnalysisBatchData>>() {

    /**
     * Clicks are dropped while this is null. The lambdas read it at click time, so a listener set
     * after the models are built still receives clicks.
     */
    var listener: AnalysisControllerListener? = null

    interface AnalysisControllerListener {
        fun onAnalysisHistoryItemSelected(analysisBatchData: AnalysisBatchData)
        fun onDeleteAnalysisHistoryItem(analysisBatchData: AnalysisBatchData)
        fun onEditAnalysisHistoryItem(analysisBatchData: AnalysisBatchData)
    }

    override fun buildModels(data: List<AnalysisBatchData>) {
        data.forEach {
            analysisHistory {
                id("${it.analysisBatch.id}")
                analysisBatchData(it)
                selectListener(View.OnClickListener { clickedView ->
                    listener?.onAnalysisHistoryItemSelected(it)
                })
                editListener(View.OnClickListener { clickedView ->
                    listener?.onEditAnalysisHistoryItem(it)
                })
                deleteListener(View.OnClickListener { clickedView ->
                    listener?.onDeleteAnalysisHistoryItem(it)
                })
            }
        }
    }
}
