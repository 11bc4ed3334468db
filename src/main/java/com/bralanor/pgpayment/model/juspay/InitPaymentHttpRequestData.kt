package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName as c_2

/**
 * headers is nullable and has no default, so it must be passed explicitly.
 */
data class InitPaymentHttpRequestData(
    @c_2("headers") val headers: Headers?
)
