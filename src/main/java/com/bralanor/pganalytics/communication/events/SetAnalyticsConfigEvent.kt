/*
 * Wraps a PGEvent's payload, parsed as a JSONObject, in a config event.
 */
package com.bralanor.pganalytics.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class SetAnalyticsConfigEvent(val configJsonObject: JSONObject) : PGEvent() {

    companion object {

        fun parse(event: PGEvent): SetAnalyticsConfigEvent? {
            return try {
                // Throws when the payload is not a JSON object, so parse prints the stack trace
                // and returns null.
                val json = JSONObject(event.payloadInfo)
                SetAnalyticsConfigEvent(json).apply { clone(event) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
