/*
 * Wraps a generic PGEvent as a ContactRequestEvent, returning null instead of throwing when
 * wrapping fails.
 */
package com.bralanor.pgcontact.communication.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent

class ContactRequestEvent : PGEvent() {
    companion object {
        private val TAG = "ContactRequestEvent"
        fun parse(event: PGEvent): ContactRequestEvent? {
            return try {
                val contactRequestEvent = ContactRequestEvent()
                // clone is called on a fresh instance with the source event, and any exception it
                // raises is logged and turned into a null result.
                contactRequestEvent.clone(event)
                contactRequestEvent
            } catch (ex: Exception) {
                Log.d(TAG, "Parsing error: $ex")
                ex.printStackTrace()
                null
            }
        }
    }
}
