/*
 * Holds an optional client auth token that is null unless one is supplied.
 */
package com.bralanor.pgpayment.model.juspay

data class CustomData(val client_auth_token : String? = null)
