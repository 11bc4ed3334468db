/*
 * Converts a generic PGEvent into a typed ApiCallEvent: parse reads its payloadInfo JSON into an
 * ApiCallPayload with Gson, then calls clone with the source event on the new wrapper.
 */
package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.DebugLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ApiCallEvent(
    val apiCallPayload: ApiCallPayload
) :PGEvent() {

    companion object {
        const val TAG = "ApiCallEvent"
        fun parse(event: PGEvent): ApiCallEvent? {
            try {
                val gson = Gson()
                val body = gson.fromJson<ApiCallPayload>(
                    event.payloadInfo,
                    object : TypeToken<ApiCallPayload>() {}.type
                )
                // When Gson yields no payload, parse returns null instead of an event.
                body?.let {
                    val apiCallEvent = ApiCallEvent(it)
                    apiCallEvent.clone(event)
                    return apiCallEvent

                }
                return null
            } catch (e: Exception) {
                DebugLog.debug(TAG, "Parsing error: $e")
                e.printStackTrace()
                return null
            }
        }
    }
}
