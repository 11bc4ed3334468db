/*
 * Wraps a generic bus event as a cookie-removal event, reading its JSON payloadInfo with Gson into
 * an optional RemoveCookiePayload.
 */
package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.DebugLog

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

class RemoveCookieEvent(val removeCookiePayload: RemoveCookiePayload?) : PGEvent() {
    companion object {
        const val TAG = "RemoveCookieEvent"
        /**
         * Unlike ParseCookieEvent.parse, a null payload is kept: empty payloadInfo still returns
         * an event whose payload is null, and only a thrown exception, logged first, gives null.
         */
        fun parse(event: PGEvent): RemoveCookieEvent? {
            try {
                val removeCookiePayload: RemoveCookiePayload? = Gson().fromJson(event.payloadInfo, object : TypeToken<RemoveCookiePayload>() {}.type)
                val removeCookieEvent = RemoveCookieEvent(removeCookiePayload)
                removeCookieEvent.clone(event)
                return removeCookieEvent
            } catch (e: Exception) {
                DebugLog.debug(TAG, "Parsing error: " + e)
                e.printStackTrace()
            }
            return null
        }
    }
}
