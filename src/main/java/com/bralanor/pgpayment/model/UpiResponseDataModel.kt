package com.bralanor.pgpayment.model

/** UPI_RESPONSE_BUNDLE payload: the gateway and the checkout result as a JSON string. */
data class UpiResponseDataModel(
    val gateway: String,
    val response: String
)
