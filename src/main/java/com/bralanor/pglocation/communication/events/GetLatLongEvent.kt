/*
 * Follows the same decode-and-clone path as the last-location event, yielding a GetLatLongEvent
 * whose payload type is also LastLocationPayload.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class GetLatLongEvent(
    val latLongPayload: LastLocationPayload
) : PGEvent() {
    companion object{
        fun parse(event: PGEvent): GetLatLongEvent? {
            try {
                // Bad JSON or a null decode throws here, and parse then returns null.
                val payload = Gson().fromJson(event.payloadInfo, LastLocationPayload::class.java) as LastLocationPayload
                val response = GetLatLongEvent(payload)
                response.clone(event)
                return response
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }
}
