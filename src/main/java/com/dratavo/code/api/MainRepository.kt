/*
 * Adds one more forwarding layer between callers and ApiHelper. Each suspend method passes its
 * headers and body unchanged to the helper method for the same action and analysis kind, so a
 * request travels from the repository to the helper and then to CloudService. Nothing is cached or
 * transformed here, so the returned Response is exactly what the service produced.
 */
package com.dratavo.code.api

import com.dratavo.code.models.CMASkinAnalysisDataResponse
import com.dratavo.code.models.CNDPSkinAnalysisDataResponse
import com.dratavo.code.models.FFAPSkinAnalysisDataResponse
import retrofit2.Response

/**
 * Built around a single ApiHelper, which all nine methods share.
 */
class MainRepository(private val apiHelper: ApiHelper) {

    /**
     * Suspends until the helper call finishes, so it has to be called from a coroutine. Exceptions
     * from the network layer pass straight through to the caller.
     */
    suspend fun addCNDPSkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
    : Response<CNDPSkinAnalysisDataResponse> = apiHelper.addCNDPSkinAnalysisDataHelper(headers, body)

    suspend fun updateCNDPSkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
    : Response<CNDPSkinAnalysisDataResponse> = apiHelper.updateCNDPSkinAnalysisDataHelper(headers, body)

    suspend fun saveCNDPSkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
            : Response<CNDPSkinAnalysisDataResponse> = apiHelper.saveCNDPSkinAnalysisDataHelper(headers, body)


    /**
     * The CMA methods follow the same pass-through pattern and return CMASkinAnalysisDataResponse.
     */
    suspend fun addCMASkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
            : Response<CMASkinAnalysisDataResponse> = apiHelper.addCMASkinAnalysisDataHelper(headers, body)

    suspend fun updateCMASkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
            : Response<CMASkinAnalysisDataResponse> = apiHelper.updateCMASkinAnalysisDataHelper(headers, body)

    suspend fun saveCMASkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
            : Response<CMASkinAnalysisDataResponse> = apiHelper.saveCMASkinAnalysisDataHelper(headers, body)

    /**
     * The FFA methods return FFAPSkinAnalysisDataResponse, the same type as the helper methods
     * they call.
     */
    suspend fun addFFAAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
            : Response<FFAPSkinAnalysisDataResponse> = apiHelper.addFFAAnalysisDataHelper(headers, body)

    suspend fun updateFFAAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
            : Response<FFAPSkinAnalysisDataResponse> = apiHelper.updateFFAAnalysisDataHelper(headers, body)

    suspend fun saveFFAAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>)
            : Response<FFAPSkinAnalysisDataResponse> = apiHelper.saveFFAAnalysisDataHelper(headers, body)
}
