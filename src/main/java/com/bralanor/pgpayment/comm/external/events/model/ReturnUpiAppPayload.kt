package com.bralanor.pgpayment.comm.external.events.model

/** RETURN_UPI_APPS payload, e.g. {"gateway":"Razorpay"}. */
data class ReturnUpiAppPayload(val gateway: String)
