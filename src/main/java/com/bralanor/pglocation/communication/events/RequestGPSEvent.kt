/*
 * Converts a generic bus event into a typed GPS request event by decoding its payload with Gson
 * and applying clone with the source event.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class RequestGPSEvent(val locationRequestPayload: LocationRequestPayload) : PGEvent() {

    companion object {
        const val TAG = "RequestGPSEvent"

        // Builds the event from the payload of a generic event; returns null when parsing fails.
        fun parse(event: PGEvent): RequestGPSEvent? {
            return try {
                val locationRequestPayload = Gson().fromJson(event.payloadInfo, LocationRequestPayload::class.java)
                val requestGPSEvent = RequestGPSEvent(locationRequestPayload)
                // This line is reached only when decoding and construction both succeeded. Any
                // exception before it skips clone and returns null.
                requestGPSEvent.clone(event)
                requestGPSEvent
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
