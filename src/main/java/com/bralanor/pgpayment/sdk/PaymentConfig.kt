/*
 * Holds the settings for the payment SDK as one value; juspayConfig is nullable, so Juspay setup
 * may be absent.
 */
package com.bralanor.pgpayment.sdk

import com.bralanor.pgpayment.sdk.juspay.JuspayConfig
import java.util.HashMap

data class PaymentConfig(
    val userId: String,
    val sourceSuffix: String,
    val headerMap: HashMap<String, String>,
    val baseUrl: String,
    val juspayConfig: JuspayConfig?,
    val env: String
)
