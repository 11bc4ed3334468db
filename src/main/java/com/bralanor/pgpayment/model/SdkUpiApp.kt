package com.bralanor.pgpayment.model

/** A UPI app as a gateway finds it on the device. */
data class SdkUpiApp(
    val appName: String?,
    val packageName: String
)
