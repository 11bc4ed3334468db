package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.DebugLog

import com.google.gson.Gson as i_2

import com.google.gson.reflect.TypeToken as a_2

/**
 * The payload is nullable, so an event can exist without payload data.
 */
class RemoveCookieEvent(val removeCookiePayload: RemoveCookiePayload?) : PGEvent() {
    companion object {
        const val TAG = "RemoveCookieEvent"
        fun parse(event: PGEvent): RemoveCookieEvent? {
            try {
                // A null result is kept and still wrapped in an event, unlike ParseCookieEvent.
                val removeCookiePayload: RemoveCookiePayload? = i_2().fromJson(event.payloadInfo, object : a_2<RemoveCookiePayload>() {}.type)
                val removeCookieEvent = RemoveCookieEvent(removeCookiePayload)
                removeCookieEvent.clone(event)
                return removeCookieEvent
            } catch (e: Exception) {
                // Any parsing failure is logged and yields null.
                DebugLog.debug(TAG, "Parsing error: " + e)
                e.printStackTrace()
            }
            return null
        }
    }
}
