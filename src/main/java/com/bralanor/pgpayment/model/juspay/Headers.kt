package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName as c_2

/**
 * initiationUUID is an Int, so its value must fit in the 32-bit signed range.
 */
data class Headers(
    @c_2("X-FT-Initiation-Point") val initiationPoint: String?,
    @c_2("X-FT-Initiation-UUID") val initiationUUID: Int?
)
