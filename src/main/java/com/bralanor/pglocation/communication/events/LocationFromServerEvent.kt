/*
 * Typed, payload-free event whose parse helper clones a generic PGEvent into a new instance and
 * yields null on any exception.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent

class LocationFromServerEvent : PGEvent() {
    companion object {
        internal const val TAG = "LocationFromServerEvent"

        fun parse(event: PGEvent): LocationFromServerEvent? {
            return try {
                val stopServiceEvent: LocationFromServerEvent = LocationFromServerEvent()
                stopServiceEvent.clone(event)
                // Returns the same instance that clone was called on.
                stopServiceEvent
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }


}
