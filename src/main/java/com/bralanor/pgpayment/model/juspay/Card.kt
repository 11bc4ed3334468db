/*
 * Maps card fields to JSON keys through Gson SerializedName annotations. Every field is nullable,
 * so there are no required values.
 */
package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName

data class Card(
    @SerializedName("C1") val c1: String?,
    @SerializedName("C2") val c2: String?,
    @SerializedName("C3") val c3: String?,
    @SerializedName("C4") val c4: String?,
    @SerializedName("month") val month: Int?,
    @SerializedName("year") val year: Int?,
    @SerializedName("cvv") val cvv: String?,
    @SerializedName("name") val name: String?,
)
