/*
 * Decodes a PGEvent's payloadInfo JSON into a LastLocationPayload with Gson and wraps it, together
 * with the source event, as a GetLastLocationEvent.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class GetLastLocationEvent(
        val lastLocationPayload: LastLocationPayload
) : PGEvent() {
    companion object{
        const val TAG: String = "LocationUpdatesEvent"
        fun parse(event: PGEvent): GetLastLocationEvent? {
            try {
                // Null or malformed payloadInfo makes this line throw, from fromJson or from the
                // failed non-null cast, so parse returns null.
                val payload = Gson().fromJson(event.payloadInfo, LastLocationPayload::class.java) as LastLocationPayload
                val response = GetLastLocationEvent(payload)
                response.clone(event)
                return response
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }
}
