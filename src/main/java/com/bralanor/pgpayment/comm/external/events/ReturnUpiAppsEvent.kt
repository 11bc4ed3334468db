/*
 * Converts a generic bus event into a ReturnUpiAppsEvent by decoding payloadInfo as a
 * ReturnUpiAppPayload with Gson; parse returns null instead of throwing on failure.
 */
package com.bralanor.pgpayment.comm.external.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpayment.comm.external.events.model.ReturnUpiAppPayload
import com.google.gson.Gson

class ReturnUpiAppsEvent(val returnUpiAppPayload: ReturnUpiAppPayload) : PGEvent() {
    companion object {
        const val TAG = "ReturnUpiAppsEvent"
        fun parse(event: PGEvent): ReturnUpiAppsEvent? {
            val returnUpiAppsEvent: ReturnUpiAppsEvent?
            try {
                val gsonSerializer = Gson()
                val returnUpiAppPayload = gsonSerializer.fromJson(event.payloadInfo, ReturnUpiAppPayload::class.java)
                    as ReturnUpiAppPayload
                returnUpiAppsEvent = ReturnUpiAppsEvent(returnUpiAppPayload)
                // clone is called with the source event after construction, and its return value
                // is not used.
                returnUpiAppsEvent.clone(event)
            } catch (exception: Exception) {
                Log.d(TAG, "Parsing error: $exception")
                exception.printStackTrace()
                // Callers get null rather than an exception, so they must check the result.
                return null
            }
            return returnUpiAppsEvent
        }
    }
}
