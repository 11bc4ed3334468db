package com.bralanor.pgpayment.model

/** Common type of the gateways' process-payment requests. */
open class BaseProcessPaymentRequest
