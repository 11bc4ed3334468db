/*
 * Turns a generic PGEvent whose payloadInfo holds JSON into a GoogleApiEvent with a typed
 * GoogleApiPayload, then calls clone with the source event.
 */
package com.bralanor.pggoogleapi.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class GoogleApiEvent(val googleApiPayload: GoogleApiPayload): PGEvent() {
    companion object {
        const val TAG = "GoogleApiEvent"
        fun parse(event: PGEvent): GoogleApiEvent? {
            return try {
                GoogleApiEvent(
                    Gson().fromJson(event.payloadInfo, GoogleApiPayload::class.java),
                ).apply { clone(event) }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any parse failure returns null instead of throwing, so callers must check.
                null
            }
        }
    }
}
