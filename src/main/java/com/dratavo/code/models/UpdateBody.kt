/*
 * Reply body that Gson reads from the JSON field analysis_id.
 */
package com.dratavo.code.models

import com.google.gson.annotations.SerializedName

data class UpdateBody(
    @SerializedName("analysis_id") val analysis_id: Int
)
