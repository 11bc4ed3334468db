/*
 * Maps two nullable header values to hyphenated JSON keys. The UUID value is typed Int.
 */
package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName

data class Headers(
    @SerializedName("X-FT-Initiation-Point") val initiationPoint: String?,
    @SerializedName("X-FT-Initiation-UUID") val initiationUUID: Int?
)
