/*
 * Turns a generic bus event into a typed event by reading its payloadInfo JSON as an
 * InitSdkPayload with Gson; parse returns the typed event, or null when parsing fails.
 */
package com.bralanor.pgpayment.comm.external.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpayment.comm.external.events.model.InitSdkPayload
import com.google.gson.Gson

class InitSdkEvent(val initSdkPayload: InitSdkPayload) : PGEvent() {
    companion object {
        const val TAG = "InitSdkEvent"
        fun parse(event: PGEvent): InitSdkEvent? {
            val returnInitSdkEvent: InitSdkEvent?
            try {
                val gsonSerializer = Gson()
                // Gson yields null for null or empty JSON, so the non-null cast throws here and
                // parse returns null.
                val initSdkPayload = gsonSerializer.fromJson(event.payloadInfo, InitSdkPayload::class.java) as InitSdkPayload
                returnInitSdkEvent = InitSdkEvent(initSdkPayload)
                returnInitSdkEvent.clone(event)
            } catch (exception: Exception) {
                Log.d(TAG, "Parsing error: $exception")
                exception.printStackTrace()
                return null
            }
            return returnInitSdkEvent
        }
    }
}
