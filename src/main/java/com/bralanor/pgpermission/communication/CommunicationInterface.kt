/*
 * Callback contract for reporting a permission request's outcome by request id.
 */
package com.bralanor.pgpermission.communication

interface CommunicationInterface {
    fun sendResponse(requestId: String, status: String?, errorCode: String? = null, errorMessage: String? = null)
}
