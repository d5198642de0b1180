package com.dratavo.code.analysisresult

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dratavo.code.api.MainRepository
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AdditionalQuestionTable
import com.dratavo.code.models.Resource
import com.dratavo.code.models.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * The result screen's batch from Room, and the score uploads. Each upload returns its own LiveData,
 * which holds LOADING at once and then SUCCESS (data = the retrofit Response) or ERROR (message).
 */
class ResultViewModel(private val mainRepository: MainRepository) : ViewModel() {

    /**
     * Fed by Room, so entries stored later for the batch (cloud results) emit again.
     */
    private val analysisBatchData = MediatorLiveData<AnalysisBatchData>()
    val data: LiveData<AnalysisBatchData>
        get() = analysisBatchData

    fun fetchData(batchId: Long) {
        AppDatabase.getInstance()?.analysisBatchDao()?.getLiveDataByBatchId(batchId)?.let { batchLiveData ->
            analysisBatchData.addSource(batchLiveData) { batchData ->
                // No row yet (or no longer): keep the last value.
                if (batchData != null) analysisBatchData.value = batchData
            }
        }
    }

    /** Blocking; call off the main thread. */
    fun getAnalysisBatchData(batchId: Long): AnalysisBatchData? {
        return AppDatabase.getInstance()?.analysisBatchDao()?.getByBatchId(batchId)
    }

    /** Blocking; the answers are stored under the local batch id. */
    fun fetchQuestionnaireResult(batchId: Int): AdditionalQuestionTable? {
        return AppDatabase.getInstance()?.additionalQuestionsDao()?.getAnswersByBatchId(batchId)
    }

    fun addCNDPSkinAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.addCNDPSkinAnalysisDataRepository(h, b) }

    fun updateCNDPSkinAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.updateCNDPSkinAnalysisDataRepository(h, b) }

    fun saveCNDPSkinAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.saveCNDPSkinAnalysisDataRepository(h, b) }

    fun addCMASkinAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.addCMASkinAnalysisDataRepository(h, b) }

    fun updateCMASkinAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.updateCMASkinAnalysisDataRepository(h, b) }

    fun saveCMASkinAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.saveCMASkinAnalysisDataRepository(h, b) }

    fun addFFAAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.addFFAAnalysisDataRepository(h, b) }

    fun updateFFAAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.updateFFAAnalysisDataRepository(h, b) }

    fun saveFFAAnalysisData(headers: Map<String, Any?>, body: Map<String, Any>) =
        request(headers, body) { h, b -> mainRepository.saveFFAAnalysisDataRepository(h, b) }

    /**
     * Called on the main thread. Header and body are copied at once (null headers dropped), so the
     * caller may reuse its maps for the next request.
     */
    private fun request(
        headers: Map<String, Any?>,
        body: Map<String, Any>,
        call: suspend (Map<String, Any>, Map<String, Any>) -> Response<*>
    ): LiveData<Resource> {
        val result = MutableLiveData<Resource>()
        result.value = Resource(Status.LOADING, null, null)
        val headerCopy = HashMap<String, Any>()
        headers.forEach { (key, value) -> if (value != null) headerCopy[key] = value }
        val bodyCopy = HashMap(body)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                result.postValue(Resource(Status.SUCCESS, call(headerCopy, bodyCopy), null))
            } catch (e: Exception) {
                result.postValue(Resource(Status.ERROR, null, e.message ?: "Error Occurred!"))
            }
        }
        return result
    }
}
