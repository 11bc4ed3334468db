/*
 * Holds a numeric user id that defaults to null.
 */
package com.bralanor.pgpayment.model.juspay

data class User(
    val userId: Int? = null
)
