/*
 * Holds the outcome that is serialised to JSON and posted as a payment response.
 */
package com.bralanor.pgpayment.comm.external

data class PaymentResponsePayload(val isSuccess: Boolean, val result: Any?, val errorCode: Int?, val errorMsg: String?)
