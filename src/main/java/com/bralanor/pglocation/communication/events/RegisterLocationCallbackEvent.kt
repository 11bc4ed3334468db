/*
 * Turns a generic bus event into a typed event for registering a location callback. It decodes the
 * event's JSON payload into a LocationRequestPayload with Gson, then passes the source event to
 * clone on the new instance.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class RegisterLocationCallbackEvent(val locationRequestPayload: LocationRequestPayload) : PGEvent() {

    companion object {
        const val TAG = "RegisterLocationCallbackEvent"

        // Builds the event from the payload of a generic event; returns null when parsing fails.
        fun parse(event: PGEvent): RegisterLocationCallbackEvent? {
            return try {
                // A parse error lands in the catch below. So does a null result from Gson, because
                // the constructor's non-null parameter check then throws.
                val locationRequestPayload = Gson().fromJson(event.payloadInfo, LocationRequestPayload::class.java)
                val registerLocationCallbackEvent = RegisterLocationCallbackEvent(locationRequestPayload)
                registerLocationCallbackEvent.clone(event)
                registerLocationCallbackEvent
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
