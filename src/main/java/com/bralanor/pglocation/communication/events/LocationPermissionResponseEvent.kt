package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent

/**
 * This is event set by the game when permission is changed from outside of the game
 * and library need to be notified about it
 */
class LocationPermissionResponseEvent : PGEvent() {
    companion object {
        internal const val TAG = "LocationPermissionResponseEvent"

        /**
         * Callers get null rather than an exception when the source event cannot be cloned, so
         * they must check the result before use.
         */
        fun parse(event: PGEvent): LocationPermissionResponseEvent? {
            return try {
                val stopServiceEvent: LocationPermissionResponseEvent = LocationPermissionResponseEvent()
                stopServiceEvent.clone(event)
                stopServiceEvent
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
