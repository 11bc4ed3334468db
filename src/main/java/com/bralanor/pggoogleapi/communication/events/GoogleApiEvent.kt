package com.bralanor.pggoogleapi.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import lo.i_2

class GoogleApiEvent(val googleApiPayload: GoogleApiPayload): PGEvent() {
    companion object {
        const val TAG = "GoogleApiEvent"
        /**
         * Any exception while building the event yields null rather than propagating, so callers
         * must handle null.
         */
        fun parse(event: PGEvent): GoogleApiEvent? {
            return try {
                GoogleApiEvent(
                    i_2().c(GoogleApiPayload::class.java, event.payloadInfo),
                ).apply { clone(event) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
