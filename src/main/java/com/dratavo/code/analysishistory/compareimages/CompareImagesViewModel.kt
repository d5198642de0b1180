/*
 * Loads one analysis batch by id from the database, runs its compute step, and keeps both the
 * batch and its computed entry list as properties.
 */
package com.dratavo.code.analysishistory.compareimages

import androidx.lifecycle.ViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisEntryTable
import timber.log.Timber

class CompareImagesViewModel() : ViewModel() {
    var computedAnalysisEntryList: List<AnalysisEntryTable> = listOf()
    var analysisBatchData: AnalysisBatchData = AnalysisBatchData()

    fun fetchAnalysisData(batchId: Long) {
        Timber.d("batchId=$batchId")
        // The !! throws if the database instance or the batch lookup is null, and then neither
        // property is reassigned.
        analysisBatchData = AppDatabase.getInstance()?.analysisBatchDao()?.getByBatchId(batchId)!!
        analysisBatchData.compute()
        computedAnalysisEntryList = analysisBatchData.computedAnalysisEntryList
    }

}
