package com.bralanor.pgpayment.comm.external.events.model

/** INIT_SDK payload, e.g. {"gateway":"juspay_agg"}. */
data class InitSdkPayload(val gateway: String)
