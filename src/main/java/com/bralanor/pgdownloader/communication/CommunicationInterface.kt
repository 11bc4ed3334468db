/*
 * Declares the callback used to report the outcome of a request, matched by its request ID.
 */
package com.bralanor.pgdownloader.communication

interface CommunicationInterface {
    fun sendResponseEvent(
        success: Boolean,
        data: Any?,
        errorCode: String? = null,
        errorMessage: String? = null,
        requestID: String
    )
}
