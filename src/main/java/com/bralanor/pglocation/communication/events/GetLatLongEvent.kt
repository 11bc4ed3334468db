package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson as GsonSerializer

class GetLatLongEvent(
    val latLongPayload: LastLocationPayload
) : PGEvent() {
    companion object{
        fun parse(event: PGEvent): GetLatLongEvent? {
            try {
                // Reuses LastLocationPayload as its payload shape; payloadInfo that fails to
                // deserialize makes parse return null.
                val payload = GsonSerializer().fromJson(event.payloadInfo, LastLocationPayload::class.java) as LastLocationPayload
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
