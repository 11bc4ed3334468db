/*
 * Sends each storage request to one of three handlers: database, local storage or shared
 * preferences. Each handler comes from its getInstance method with the same context. Every handle
 * method runs its handler synchronously. It then sends the result through sendResponse, which
 * reports it to the optional communicationController and returns it unchanged. Callers with no
 * controller still get the result as the return value.
 */
package com.bralanor.pgstorage

import android.content.Context

import com.bralanor.pgstorage.communication.CommunicationInterface
import com.bralanor.pgstorage.communication.events.DBPayload
import com.bralanor.pgstorage.communication.events.LocalStoragePayload
import com.bralanor.pgstorage.communication.events.SharedPreferencePayload
import com.bralanor.pgstorage.communication.events.StorageResponsePayload
import com.bralanor.pgstorage.db.PGDBHandler
import com.bralanor.pgstorage.sharedpref.PGSPHandler
import com.bralanor.pgstorage.storage.LocalStorageHandler

/**
 * With the default null controller, results are only returned and nobody is notified.
 */
class PGStorageManager(context: Context, private val communicationController: CommunicationInterface? = null) {

    private val TAG = "PGSH"
    private val pgspHandler: PGSPHandler =
        PGSPHandler.getInstance(context)
    private val pglsHandler: LocalStorageHandler =
        LocalStorageHandler.getInstance(context)
    private val pgdbHandler: PGDBHandler =
        PGDBHandler.getInstance(context)

    fun handleDBStorageRequest(payload: DBPayload, requestID: String): StorageResponsePayload {
        val storageResponse = pgdbHandler.handleRequest(payload)
        return sendResponse(storageResponse, requestID = requestID)
    }

    fun handleLocalStorageRequest(payload: LocalStoragePayload, requestID: String): StorageResponsePayload {
        val storageResponse = pglsHandler.handleRequest(payload)
        return sendResponse(storageResponse, requestID = requestID)
    }

    fun handleSharedPrefRequest(payload: SharedPreferencePayload, requestID: String): StorageResponsePayload {
        val storageResponse = pgspHandler.handleRequest(payload)
        return sendResponse(storageResponse, requestID = requestID)
    }

    /**
     * The reported values come from result's own isSuccess, result, errorCode and errorMsg fields.
     */
    internal fun sendResponse(result: StorageResponsePayload, code: Int? = null, message: String? = null, requestID: String): StorageResponsePayload {
        // A safe call on a null controller skips reporting, and the result is still returned.
        communicationController?.apply {
            sendResponseEvent(result.isSuccess, result.result, result.errorCode, result.errorMsg, requestID)
        }
        return result
    }
}
