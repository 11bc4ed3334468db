package com.bralanor.pgpayment.model

/** Common type of the gateways' init-pay answers. */
open class BaseInitPayResponse
