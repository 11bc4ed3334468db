/*
 * Holds the outcome of a location request: success flag, result and optional error details.
 */
package com.bralanor.pglocation.communication.events

data class LocationResponsePayload(
    val isSuccess: Boolean,
    val result: Any?,
    val errorCode: String? = null,
    val errorMsg: String? = null
)
