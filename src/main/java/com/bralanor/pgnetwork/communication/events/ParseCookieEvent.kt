/*
 * Turns a generic bus event into a typed cookie-parsing event by reading the event's JSON
 * payloadInfo with Gson into a ParseCookiePayload.
 */
package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.DebugLog

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

class ParseCookieEvent(val parseCookiePayload: ParseCookiePayload) : PGEvent() {

    companion object {
        const val TAG = "ParseCookieEvent"
        /**
         * Returns null in two cases: Gson yields no payload (for example when payloadInfo is null
         * or empty), or deserializing throws, in which case the error is logged first; otherwise
         * the new event is passed the source event through clone.
         */
        fun parse(event: PGEvent): ParseCookieEvent? {
            try {
                val parseCookiePayload = Gson().fromJson<ParseCookiePayload>(event.payloadInfo, object : TypeToken<ParseCookiePayload>() {}.type)
                if (parseCookiePayload != null) {
                    val parseCookieEvent = ParseCookieEvent(parseCookiePayload)
                    parseCookieEvent.clone(event)
                    return parseCookieEvent
                } else {
                    return null
                }
            } catch (e: Exception) {
                DebugLog.debug(TAG, "Parsing error: " + e)
                e.printStackTrace()
            }
            return null
        }
    }
}
