package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with no default, so each must be passed explicitly.
 */
data class Card(
    @c_2("C1") val c1: String?,
    @c_2("C2") val c2: String?,
    @c_2("C3") val c3: String?,
    @c_2("C4") val c4: String?,
    @c_2("month") val month: Int?,
    @c_2("year") val year: Int?,
    @c_2("cvv") val cvv: String?,
    @c_2("name") val name: String?,
)
