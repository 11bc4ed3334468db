/*
 * Turns a generic PGEvent into a typed event that carries no payload of its own, returning null
 * instead of throwing when the conversion fails.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent

class IsMockLocationEnabledEvent : PGEvent() {
    companion object {
        internal const val TAG = "IsMockLocationAllowedEvent"

        fun parse(event: PGEvent): IsMockLocationEnabledEvent? {
            return try {
                val stopServiceEvent: IsMockLocationEnabledEvent = IsMockLocationEnabledEvent()
                // Any exception thrown by clone skips the return below and is handled by the
                // catch.
                stopServiceEvent.clone(event)
                stopServiceEvent
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }


}
