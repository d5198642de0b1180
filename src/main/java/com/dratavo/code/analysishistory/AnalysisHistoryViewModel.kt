/*
 * Holds the history list for the screen as LiveData, forwarding whatever the batch DAO's
 * per-customer query emits for the logged-in customer id, and passes the cleanup delete straight
 * to the DAO.
 */
package com.dratavo.code.analysishistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.utils.SharedPref

class AnalysisHistoryViewModel: ViewModel() {

    private val analysisBatchDataList = MediatorLiveData<List<AnalysisBatchData>>()
    val analysisHistoryData : LiveData<List<AnalysisBatchData>>
        get() = analysisBatchDataList

    fun fetchAnalysisHistory(){
        val analysisBatchDao = AppDatabase.getInstance()?.analysisBatchDao()
        // When the database instance or the DAO is null, nothing is attached, so
        // analysisHistoryData never emits.
        analysisBatchDao?.getByCustomerId(SharedPref.loggedInCustomerId)?.let { analysisBatchDataLiveData ->
            analysisBatchDataList.addSource(analysisBatchDataLiveData){ analysisBatchDataList.value = it }
        }
    }

    fun deleteAllCancelledAndNoCloudBatchAnalyses(){
        val analysisBatchDao = AppDatabase.getInstance()?.analysisBatchDao()
        analysisBatchDao?.deleteAllCancelledAndNoCloudBatchAnalyses()
    }

}
