/*
 * Turns a generic PGEvent into a SharedPreferenceStorageEvent by decoding its payloadInfo JSON
 * into a SharedPreferencePayload.
 */
package com.bralanor.pgstorage.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class SharedPreferenceStorageEvent(
    val sharedPreferencePayload: SharedPreferencePayload,
) : PGEvent() {

    companion object {
        const val TAG = "SPStorageEvent"

        fun parse(event: PGEvent): SharedPreferenceStorageEvent? {
            return try {
                Gson().fromJson<SharedPreferencePayload>(
                    event.payloadInfo,
                    SharedPreferencePayload::class.java
                )
                    .let { SharedPreferenceStorageEvent(it) }
                    .also {
                        // clone is called with the source event after construction, and its result
                        // is discarded.
                        it.clone(event)
                    }
            } catch (e: Exception) {
                // Any failure in decoding or construction is printed and yields null, so callers
                // must handle a null return.
                e.printStackTrace()
                null
            }
        }
    }
}
