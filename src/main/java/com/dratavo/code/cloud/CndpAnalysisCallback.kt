/*
 * Receives the SDK's CNDP cloud analysis result for one diagnosis type. On success it stores the
 * result as an analysis entry in the local database. Every path that ends in failure calls
 * CloudAnalysisCallback.updateStatus with true, and success calls it with false. The response must
 * hold status, body.analysis_id, body.algorithm_id, body.values.raw_value, body.values.level and
 * body.outputFilePath.url, and any missing key ends in the JSONException path.
 */
package com.dratavo.code.cloud

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AlgorithmType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.sdk.skin.cloud.CWCloudAnalysisListener
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class CndpAnalysisCallback(val diagnosisType: DiagnosisType) : CWCloudAnalysisListener {
    override fun onCloudAnalysisPreRequest() {
        Timber.d(" ")
    }

    /**
     * An SDK-level error marks this diagnosis as failed and stores no row.
     */
    override fun onCloudAnalysisResponseError(errorCode: Int) {
        Timber.d("errorCode=$errorCode")
        CloudAnalysisCallback.updateStatus(diagnosisType, true)
    }

    override fun onCloudAnalysisResponseValue(data: String?) {
        Timber.d("diagnosisType=$diagnosisType, data=$data")
        try {
            val jsonObject = JSONObject(data)
            val status = jsonObject.getInt("status")
            Timber.d("status=$status")
            if (status == 200) {
                val body = jsonObject.getJSONObject("body")
                val analysisId = body.getInt("analysis_id")
                // algorithmId is only logged, and the stored type comes from diagnosisType.
                val algorithmId = body.getInt("algorithm_id")
                Timber.d("analysisId=$analysisId")
                Timber.d("algorithmId=$algorithmId")
                Timber.d("algorithmType=" + AlgorithmType.fromCloudId(algorithmId))
                val jsonValues = body.getJSONObject("values")
                val rawValue = jsonValues.getInt("raw_value")
                val level = jsonValues.getInt("level")
                Timber.d("rawValue=$rawValue")
                Timber.d("level=$level")
                val url = body.getJSONObject("outputFilePath").getString("url")
                Timber.d("url=$url")
                val analysisEntryDao = AppDatabase.getInstance()?.analysisEntryDao()
                // When no database instance exists, no row is written, yet the diagnosis is still
                // reported as successful below.
                if (analysisEntryDao != null) {
                    // Requires the current batch to have a local id; a null id throws
                    // NullPointerException, which the JSONException handler does not catch.
                    analysisEntryDao.insert(
                        AnalysisEntryTable(
                            batchId = SharedData.analysisBatch.id!!,
                            type = diagnosisType.id,
                            rawValue = rawValue,
                            level = level,
                            analyzedImagePath = url,
                            cloudAnalysisId = analysisId
                        )
                    )
                }
                CloudAnalysisCallback.updateStatus(diagnosisType, false)
            } else {
                // A status other than 200 marks the diagnosis as failed without storing anything.
                CloudAnalysisCallback.updateStatus(diagnosisType, true)
            }
        } catch (e: JSONException) {
            // A malformed or incomplete response is treated like a failed analysis.
            CloudAnalysisCallback.updateStatus(diagnosisType, true)
            Timber.e(e)
        }
    }

    override fun onCloudAnalysisCancelRequest() {
        Timber.d(" ")
    }
}
