/*
 * Holds an optional numeric user id, which is null when not given.
 */
package com.bralanor.pgpayment.model.phonepe

data class UserInfo(
    val userId: Int? = null
)
