/*
 * Gson model of a cloud reply with status, service, function and message fields; the analysis_id
 * is carried in body.
 */
package com.dratavo.code.models

import com.google.gson.annotations.SerializedName

data class FFAPSkinAnalysisDataResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("service") val service: String,
    @SerializedName("function") val function: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("body") val body: UpdateBody
)
