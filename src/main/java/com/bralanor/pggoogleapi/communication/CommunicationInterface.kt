/*
 * Defines the callback used to send a request's success or error result.
 */
package com.bralanor.pggoogleapi.communication

interface CommunicationInterface {
    fun sendResponseEvent(isSuccess: Boolean, data: Any?, errorCode: String? = null, errorMessage: String? = null, requestID: String)
}
