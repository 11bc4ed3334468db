package com.bralanor.pgpayment.comm.external.events.model

/** RETURN_UPI_APPS payload, e.g. {"gateway":"Razorpay"}; without one no gateway is named, and the app list is empty. */
data class ReturnUpiAppPayload(val gateway: String = "")
