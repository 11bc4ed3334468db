/*
 * Contract for reporting a request's outcome, success or error, by requestID.
 */
package com.bralanor.pglocation.communication

interface CommunicationInterface {
    fun sendResponseEvent(isSuccess: Boolean, res: Any?, errorCode: String? = null, errorMsg: String? = null, requestID: String)
}
