/*
 * Decodes a JSON string into an AnalyticsRequestEvent with Gson.
 */
package com.bralanor.pganalytics.communication.events

import com.bralanor.pganalytics.communication.parsedclass.AnalyticsRequestEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AnalyticsRequestPayload {

    companion object {

        @JvmStatic
        fun parsePayload(strData: String): AnalyticsRequestEvent? {
            val gson = Gson()
            val analyticsRequestEventType = object : TypeToken<AnalyticsRequestEvent>() {

            }.type
            // Gson returns null for empty input, which gives null here. Malformed JSON throws
            // instead, and the handler's convert catches it.
            gson.fromJson<AnalyticsRequestEvent>(strData, analyticsRequestEventType)?.let {
                return it
            }
            return null
        }
    }
}
