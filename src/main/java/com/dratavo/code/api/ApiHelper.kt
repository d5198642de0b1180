/*
 * Forwards each skin analysis request to CloudService without changing it. For each of the three
 * analysis kinds, CNDP, CMA and FFA, it offers add, update and save calls that pass the caller's
 * header map and body map straight through. It keeps no state besides the injected service, so the
 * calls carry no required order. Results come back as Retrofit Response wrappers, which callers
 * must inspect themselves.
 */
package com.dratavo.code.api

import com.dratavo.code.models.CMASkinAnalysisDataResponse
import com.dratavo.code.models.CNDPSkinAnalysisDataResponse
import com.dratavo.code.models.CloudService
import com.dratavo.code.models.FFAPSkinAnalysisDataResponse
import retrofit2.Response

class ApiHelper(private val apiService: CloudService) {

    /**
     * Because the result is a Response, an HTTP error status arrives as a value the caller must
     * check with isSuccessful. Network failures instead surface as exceptions thrown from the
     * suspend call.
     */
    suspend fun addCNDPSkinAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<CNDPSkinAnalysisDataResponse> = apiService.addCNDPSkinAnalysisData(headers, body)

    suspend fun updateCNDPSkinAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<CNDPSkinAnalysisDataResponse> = apiService.updateCNDPSkinAnalysisData(headers, body)

    suspend fun saveCNDPSkinAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<CNDPSkinAnalysisDataResponse> = apiService.saveCNDPSkinAnalysisData(headers, body)

    /**
     * The CMA calls follow the same pattern and return CMASkinAnalysisDataResponse bodies.
     */
    suspend fun addCMASkinAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<CMASkinAnalysisDataResponse> = apiService.addCMASkinAnalysisData(headers, body)

    suspend fun updateCMASkinAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<CMASkinAnalysisDataResponse> = apiService.updateCMASkinAnalysisData(headers, body)

    suspend fun saveCMASkinAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<CMASkinAnalysisDataResponse> = apiService.saveCMASkinAnalysisData(headers, body)

    /**
     * The FFA calls return FFAPSkinAnalysisDataResponse bodies, matching the service methods they
     * forward to.
     */
    suspend fun addFFAAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<FFAPSkinAnalysisDataResponse> = apiService.addFFASkinAnalysisData(headers, body)

    suspend fun updateFFAAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<FFAPSkinAnalysisDataResponse> = apiService.updateFFASkinAnalysisData(headers, body)

    suspend fun saveFFAAnalysisDataHelper(
        headers: Map<String, Any>,
        body: Map<String, Any>
    ): Response<FFAPSkinAnalysisDataResponse> = apiService.saveFFASkinAnalysisData(headers, body)
}
