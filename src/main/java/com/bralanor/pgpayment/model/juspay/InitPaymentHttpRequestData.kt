/*
 * Places a nullable Headers object under the JSON key "headers" for Gson.
 */
package com.bralanor.pgpayment.model.juspay

import com.google.gson.annotations.SerializedName

data class InitPaymentHttpRequestData(
    @SerializedName("headers") val headers: Headers?
)
