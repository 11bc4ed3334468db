package com.bralanor.pgpayment.model

/** The fields of the process-payment answer that the controllers read. */
data class ProcessPaymentResponse(
    val isSuccess: Boolean = false,
    val errorCode: String? = null,
    val errorMessage: String? = null
)
