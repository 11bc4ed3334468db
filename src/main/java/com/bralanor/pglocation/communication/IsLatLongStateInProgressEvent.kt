/*
 * Wraps a generic PGEvent as a payload-free IsLatLongStateInProgressEvent.
 */
package com.bralanor.pglocation.communication

import com.bralanor.pgeventbus.event.PGEvent

class IsLatLongStateInProgressEvent : PGEvent() {
    companion object{
        const val TAG: String = "IsLatLongStateInProgressEvent"
        /**
         * Returns null rather than throwing if clone fails, and the exception is only printed, so
         * callers must null-check the result.
         */
        fun parse(event: PGEvent): IsLatLongStateInProgressEvent? {
            try {
                val response = IsLatLongStateInProgressEvent()
                response.clone(event)
                return response
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }
}
