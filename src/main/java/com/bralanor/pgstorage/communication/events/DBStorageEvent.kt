/*
 * Converts a generic bus event into a typed database event by reading its JSON payload into a
 * DBPayload with Gson.
 */
package com.bralanor.pgstorage.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class DBStorageEvent(val dbPayload: DBPayload) : PGEvent() {
    companion object {
        const val TAG = "DBStorageEvent"
        fun parse(event: PGEvent): DBStorageEvent? {
            try {
                val dbPayload = Gson().fromJson(event.payloadInfo, DBPayload::class.java) as DBPayload
                return DBStorageEvent(dbPayload).apply { clone(event) }
            } catch (exception: Exception) {
                // Any exception, including malformed JSON, is printed and parse then returns null.
                exception.printStackTrace()
            }
            return null
        }
    }
}
