package com.bralanor.pglocation.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.communication.events.parsed.IsValidLocationEventData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * This event is used by consumer to check if particular location is valid and can be allowed to be accessible to consumer
 */
class IsValidLocationEvent(val parsedPayload: IsValidLocationEventData) : PGEvent() {
  companion object {
    /**
     * The payload is parsed before cloning because the constructor requires it. A parse failure
     * and a clone failure both end in null.
     */
    fun parse(event: PGEvent): IsValidLocationEvent? {
      try {
        val gson = Gson()
        val objPayload: IsValidLocationEventData? = gson.fromJson<IsValidLocationEventData>(event.payloadInfo, object: TypeToken<IsValidLocationEventData>() {}.type)
        // A null parse result skips construction and falls through to the final return null.
        objPayload?.let {
          val payload = IsValidLocationEvent(it)
          payload.clone(event)
          return payload
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return null
    }
  }
}
