package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.DebugLog

import com.google.gson.Gson as i_2

import com.google.gson.reflect.TypeToken as a_2

/**
 * parse returns null rather than an event whose non-null payload is missing.
 */
class ParseCookieEvent(val parseCookiePayload: ParseCookiePayload) : PGEvent() {

    companion object {
        const val TAG = "ParseCookieEvent"
        fun parse(event: PGEvent): ParseCookieEvent? {
            try {
                val parseCookiePayload = i_2().fromJson<ParseCookiePayload>(event.payloadInfo, object : a_2<ParseCookiePayload>() {}.type)
                // A null payload yields no event, because parseCookiePayload cannot hold null.
                if (parseCookiePayload != null) {
                    val parseCookieEvent = ParseCookieEvent(parseCookiePayload)
                    parseCookieEvent.clone(event)
                    return parseCookieEvent
                } else {
                    return null
                }
            } catch (e: Exception) {
                // Any parsing failure is logged and turns into a null return.
                DebugLog.debug(TAG, "Parsing error: " + e)
                e.printStackTrace()
            }
            return null
        }
    }
}
