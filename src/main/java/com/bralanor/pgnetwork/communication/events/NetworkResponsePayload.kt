/*
 * Carries a call's result plus optional error code, message and success flag.
 */
package com.bralanor.pgnetwork.communication.events

data class NetworkResponsePayload(
    val result: Any?,
    val errorCode: Int?,
    val errorMsg: String?,
    val isSuccess: Boolean?
)
