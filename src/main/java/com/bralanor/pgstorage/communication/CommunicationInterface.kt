/*
 * Callback that reports a storage result together with the ID of its request.
 */
package com.bralanor.pgstorage.communication

interface CommunicationInterface {

    fun sendResponseEvent(success: Boolean, result: Any?, errorCode: String? = null, errorMsg: String? = null, requestID: String)
}
