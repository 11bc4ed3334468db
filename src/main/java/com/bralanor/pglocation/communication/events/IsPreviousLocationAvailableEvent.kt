/*
 * Lets a generic PGEvent be turned into a typed query event with no payload of its own; parse
 * passes the incoming event to clone on a fresh instance.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent

/**
 * This event is used by consumer to check if previous location is available
 */
class IsPreviousLocationAvailableEvent : PGEvent() {
    companion object {
        internal const val TAG = "IsPreviousLocationAvailableEvent"

        fun parse(event: PGEvent): IsPreviousLocationAvailableEvent? {
            return try {
                val stopServiceEvent: IsPreviousLocationAvailableEvent = IsPreviousLocationAvailableEvent()
                stopServiceEvent.clone(event)
                stopServiceEvent
            } catch (e: Exception) {
                // Failures are logged and reported as null, so callers must null-check the result.
                e.printStackTrace()
                null
            }
        }
    }
}
