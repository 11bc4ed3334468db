/*
 * Carries an optional order ID that is null unless one is supplied.
 */
package com.bralanor.pgpayment.model.juspay

data class AdditionalMetaData(val orderId : String? = null)
