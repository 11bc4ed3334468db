/*
 * Pairs a user id with a phone number, both mutable after construction.
 */
package com.bralanor.coregame.common.model.webview

data class AddCashUserParams(
    var userId: Long,
    var phoneNo: String
)
