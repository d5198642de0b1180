/*
 * Writes analysis results to the local database through AppDatabase DAOs. createAnalysisBatch must
 * run first: it saves the new batch in SharedData.analysisBatch, and createAnalysisEntry reads the
 * batch id from there. insertAnswersResult instead takes its batch id as a parameter.
 */
package com.dratavo.code.ffaanalysis

import androidx.lifecycle.ViewModel

import com.dratavo.code.database.tables.AdditionalQuestionTable
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.code.database.AppDatabase

import timber.log.Timber

class AnalysisViewModel: ViewModel() {

    /**
     * The batch belongs to the logged-in customer and to the analysis group of the current app
     * mode.
     */
    fun createAnalysisBatch() {
        Timber.d("loggedInCustomerId=${SharedPref.loggedInCustomerId}")
        val analysisBatchTable =
            AnalysisBatchTable(customerId = SharedPref.loggedInCustomerId, analysisGroup = SharedData.getAppMode().analysisGroup.id)
        val batchId = AppDatabase.getInstance()?.analysisBatchDao()?.insert(analysisBatchTable)
        // The id returned by insert is copied onto the object, so that SharedData holds the row's
        // database id. If the database or DAO is null, the id stays null.
        analysisBatchTable.id = batchId
        SharedData.analysisBatch = analysisBatchTable

        Timber.d(
            """
                    batchId=${SharedData.analysisBatch.id}
                    date=${SharedData.analysisBatch.date}
                    customerId=${SharedData.analysisBatch.customerId}
                """.trimIndent()
        )
    }

    fun updateAnalysisBatch(analysisBatchTable: AnalysisBatchTable) {
        // Throws NullPointerException if the database or DAO is null.
        AppDatabase.getInstance()?.analysisBatchDao()?.update(analysisBatchTable)!!
    }

    fun createAnalysisEntry(
        diagnosisType: DiagnosisType,
        score: Int,
        adjustedScore: Int,
        analyzedImagePath: String,
        cloudAnalysisId: Int
    ) {
        // Throws if no batch with a non-null id has been created yet. The type is stored as the
        // diagnosis type's id, and the score is stored as rawValue.
        val analysisEntryId = AppDatabase.getInstance()?.analysisEntryDao()?.insert(AnalysisEntryTable(batchId = SharedData.analysisBatch.id!!, type = diagnosisType.id, rawValue = score, adjustedScore = adjustedScore, analyzedImagePath = analyzedImagePath, cloudAnalysisId = cloudAnalysisId))!!
    }

    fun insertAnswersResult(
        batchId: Int,
        sixPath: String,
        sevenPath: String,
        eightPath: String,
        ninePath: String,
        tenPath: String
    ) {
        Timber.d("insertAnswersResult = $batchId")
        // Stores all five answer paths in one row for the batch. It throws if the database or DAO
        // is null.
        val id = AppDatabase.getInstance()?.additionalQuestionsDao()?.insert(
            AdditionalQuestionTable(
                batchId = batchId,
                ffaAnswerSixPath = sixPath,
                ffaAnswerSevenPath = sevenPath,
                ffaAnswerEightPath = eightPath,
                ffaAnswerNinePath = ninePath,
                ffaAnswerTenPath = tenPath
            )
        )!!
    }

}
