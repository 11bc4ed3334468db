/*
 * Converts a bus event into a local-storage event by deserializing its JSON payload into a
 * LocalStoragePayload with Gson.
 */
package com.bralanor.pgstorage.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class LocalStorageEvent(val localStoragePayload: LocalStoragePayload) : PGEvent() {

    companion object {
        const val TAG = "LocalStorageEvent"
        fun parse(event: PGEvent): LocalStorageEvent? {
            try {
                // If fromJson yields null, the non-null cast throws and parse falls through to
                // return null.
                val localStoragePayload = Gson().fromJson(event.payloadInfo, LocalStoragePayload::class.java) as LocalStoragePayload
                return LocalStorageEvent(localStoragePayload).apply { clone(event) }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return null
        }
    }
}
