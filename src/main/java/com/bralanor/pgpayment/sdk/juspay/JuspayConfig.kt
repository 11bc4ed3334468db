package com.bralanor.pgpayment.sdk.juspay

/** Juspay merchant settings, e.g. JuspayConfig("MERCHANT_ID", "CLIENT_ID", "prod"). */
data class JuspayConfig(
    val merchantId: String?,
    val clientId: String?,
    val environment: String?
)
