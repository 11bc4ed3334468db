/*
 * Wraps a generic bus event as a cookie-replication event, reading its JSON payloadInfo with Gson
 * into a ReplicateCookiePayload.
 */
package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.DebugLog

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

class ReplicateCookieEvent(val replicateCookiePayload: ReplicateCookiePayload) : PGEvent() {
    companion object {
        const val TAG = "ReplicateCookieEvent"
        /**
         * There is no explicit null check. If Gson returns null, for example for empty
         * payloadInfo, the non-null constructor parameter throws, the catch logs it and parse
         * returns null, as it does for malformed JSON.
         */
        fun parse(event: PGEvent): ReplicateCookieEvent? {
            try {
                val replicateCookiePayload = Gson().fromJson<ReplicateCookiePayload>(event.payloadInfo, object : TypeToken<ReplicateCookiePayload>() {}.type)
                val extractDeviceDataEvent = ReplicateCookieEvent(replicateCookiePayload)
                extractDeviceDataEvent.clone(event)
                return extractDeviceDataEvent
            } catch (e: Exception) {
                DebugLog.debug(TAG, "Parsing error: " + e)
                e.printStackTrace()
            }
            return null
        }
    }
}
