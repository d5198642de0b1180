/*
 * Declares the Retrofit endpoints for the token request and the skin analysis uploads. getToken
 * returns a Call that the caller must execute or enqueue, and the caller reads its raw
 * ResponseBody itself. The analysis calls are suspend functions returning Response, so an HTTP
 * error status arrives as a non-successful Response rather than an exception. CMA and CNDP
 * endpoints use absolute URLs on ports 3022 and 3021, while FFA endpoints are relative to the
 * service's base URL. Headers such as credentials are passed on each call through the header map.
 */
package com.dratavo.code.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

// Retrofit rejects the wildcard types Kotlin would otherwise emit for Map<String, Any>.
@JvmSuppressWildcards
interface CloudService {

    /**
     * The leading slash resolves against the host root of the base URL, discarding any path
     * segment the base URL carries.
     */
    @POST("/auth/getToken")
    fun getToken(
        @Body params: Map<String, Any>
    ): Call<ResponseBody>


    // Skin Analysis Api for CMA device cloud
    @POST("https://analysis.skincloud.example:3022/analysis/saveCMASkinAnalysisData")
    suspend fun saveCMASkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<CMASkinAnalysisDataResponse>


    // Skin Analysis Api for CMA device cloud
    @POST("https://analysis.skincloud.example:3022/analysis/updateCMASkinAnalysisData")
    suspend fun updateCMASkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<CMASkinAnalysisDataResponse>

    /**
     * An absolute URL makes Retrofit ignore the base URL entirely, so this call always goes to
     * port 3022 regardless of how the service was built.
     */
    @POST("https://analysis.skincloud.example:3022/analysis/addCMASkinAnalysisData")
    suspend fun addCMASkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<CMASkinAnalysisDataResponse>

    //FFA Skin Analysis.
    @POST("analysis/saveFFAAnalysisData")
    suspend fun saveFFASkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<FFAPSkinAnalysisDataResponse>

    /**
     * Without a leading slash, the path is appended under the base URL's path, which therefore has
     * to end in a slash.
     */
    @POST("analysis/updateFFAAnalysisData")
    suspend fun updateFFASkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<FFAPSkinAnalysisDataResponse>

    @POST("analysis/addFFAAnalysisData")
    suspend fun addFFASkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<FFAPSkinAnalysisDataResponse>

    // Skin Analysis Api for CNDP device cloud
    @POST("https://analysis.skincloud.example:3021/analysis/saveCNDPSkinAnalysisData")
    suspend fun saveCNDPSkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<CNDPSkinAnalysisDataResponse>


    // Skin Analysis Api for CNDP device cloud
    @POST("https://analysis.skincloud.example:3021/analysis/updateCNDPSkinAnalysisData")
    suspend fun updateCNDPSkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<CNDPSkinAnalysisDataResponse>

    // Skin Analysis Api for CNDP device cloud
    @POST("https://analysis.skincloud.example:3021/analysis/addCNDPSkinAnalysisData")
    suspend fun addCNDPSkinAnalysisData(
        @HeaderMap headers: Map<String, Any>,
        @Body params: Map<String, Any>
    ): Response<CNDPSkinAnalysisDataResponse>
}
