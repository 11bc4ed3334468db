/*
 * Wraps a generic PGEvent as a CheckGPSEvent, which carries no payload of its own.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent

class CheckGPSEvent : PGEvent() {
    companion object{
        const val TAG: String = "LocationUpdatesEvent"
        /**
         * Any exception from clone is printed and swallowed, and null comes back instead.
         */
        fun parse(event: PGEvent): CheckGPSEvent? {
            try {
                val response = CheckGPSEvent()
                response.clone(event)
                return response
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }
}
