package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.utils.DebugLog

import com.google.gson.Gson as i_2

import com.google.gson.reflect.TypeToken as a_2

class ReplicateCookieEvent(val replicateCookiePayload: ReplicateCookiePayload) : PGEvent() {
    companion object {
        const val TAG = "ReplicateCookieEvent"
        fun parse(event: PGEvent): ReplicateCookieEvent? {
            try {
                // There is no null check. A null result fails the constructor's non-null check,
                // and the catch below turns that into a null return.
                val replicateCookiePayload = i_2().fromJson<ReplicateCookiePayload>(event.payloadInfo, object : a_2<ReplicateCookiePayload>() {}.type)
                val extractDeviceDataEvent = ReplicateCookieEvent(replicateCookiePayload)
                extractDeviceDataEvent.clone(event)
                return extractDeviceDataEvent
            } catch (e: Exception) {
                DebugLog.debug(TAG, "Parsing error: " + e)
                e.printStackTrace()
            }
            return null
        }
    }
}
