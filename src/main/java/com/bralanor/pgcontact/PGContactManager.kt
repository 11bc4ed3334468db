/*
 * Fetches contact data off the main thread, reports it through an optional CommunicationInterface
 * and returns it to the caller. handleFetchContact runs ContactHandler's fetch on Dispatchers.IO
 * and turns any failure other than cancellation into an UNKNOWN_ERROR result object. Either
 * outcome then goes to handleResult, which reads the keys isSuccess, result, errorCode and
 * errorMsg.
 */
package com.bralanor.pgcontact

import android.content.Context
import android.util.Log
import com.bralanor.pgcontact.communication.CommunicationInterface
import com.bralanor.pgcontact.communication.events.ContactResponsePayload
import com.bralanor.pgcontact.util.ContactUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.CancellationException

class PGContactManager(context: Context, val communicationInterface: CommunicationInterface?) {
    private val TAG = "PGSH"

    private var prefManager: ContactHandler

    init {
        prefManager = ContactHandler.getInstance(context)
    }

    suspend fun handleFetchContact(
        requestID:String
    ): ContactResponsePayload {
        try {
            return withContext(Dispatchers.IO) {
                // The fetch runs on the IO dispatcher. handleResult runs inside the same block, so
                // the response event is also sent from an IO thread.
                val result: JSONObject = prefManager.handleContactFetchRequest()
                handleResult(
                   requestID = requestID,
                    result = result
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the cancelled coroutine stops. This catch must stay
            // before Exception, which it extends.
            e.printStackTrace()
            Log.d("${TAG}_Exception", e.toString())
            throw e
        } catch (e: Exception) {
            Log.e("${TAG} JSONException", Log.getStackTraceString(e))
            // The fallback has isSuccess false and no result, so the caller gets a payload with a
            // null result instead of an exception.
            val result: JSONObject =
                ContactUtil.getJsonObject(
                    false,
                    null,
                    "UNKNOWN_ERROR",
                    e.message
                )
            return handleResult(
                result = result,
                requestID = requestID
            )
        }

    }

   fun handleResult(
        result: JSONObject,
        priority: String? = null,
        ttl:String?=null,
        requestID: String,

    ): ContactResponsePayload {
       // getBoolean throws if isSuccess is missing, while optString yields an empty string for a
       // missing errorCode or errorMsg. When the interface is null, no event is sent, but the
       // payload is still returned.
       communicationInterface?.sendResponseEvent(
           status = result.getBoolean("isSuccess"),
           payload = result.opt("result"),
           code = result.optString("errorCode"),
           message = result.optString("errorMsg"),
           requestID = requestID
       )
        return ContactResponsePayload(result.opt("result"), priority,ttl)
    }
}
