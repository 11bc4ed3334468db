/*
 * Builds a GetStateNameEvent from a PGEvent by Gson-decoding payloadInfo into a
 * LastLocationPayload, then cloning the source event.
 */
package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson

class GetStateNameEvent(
    val stateNamePayload: LastLocationPayload
) : PGEvent() {
    companion object{
        fun parse(event: PGEvent): GetStateNameEvent? {
            try {
                // Exceptions here or in clone are printed and reach the caller only as a null
                // result.
                val payload = Gson().fromJson(event.payloadInfo, LastLocationPayload::class.java) as LastLocationPayload
                val response = GetStateNameEvent(payload)
                response.clone(event)
                return response
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }
}
