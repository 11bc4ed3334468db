/*
 * Wraps a payment gateway's UPI result in a PGEvent named UPI_RESPONSE_BUNDLE with type payment,
 * posts it on the application event bus, and converts a result Bundle to a JSONObject.
 */
package com.bralanor.coregame.common.communication.commUtil

import android.os.Bundle

import app.bridge.SdkBridge

import com.bralanor.coregame.KrakenApplication
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import org.json.JSONObject

object PaymentEventEmitUtil {

    /**
     * Fetched once, on the first access to the object.
     */
    val eventBus: PGEventBus = KrakenApplication.getEventBus()

    private fun generateUPIResponseEvent(upiResponse: JSONObject, gateway: String): PGEvent {
        val eventInfo: EventInfo = EventInfo("UPI_RESPONSE_BUNDLE", "payment")
        val eventData: JSONObject = SdkBridge.newJsonPair("gateway", gateway)
        // The response is stored as text, so receivers must parse it a second time.
        eventData.put("response", upiResponse.toString())

        return PGEvent(eventInfo, eventData.toString())
    }

    fun broadcastPaymentResponse(upiResult: JSONObject, gateway: String) {
        eventBus.postEvent(generateUPIResponseEvent(upiResult, gateway))
    }

    fun paymentJsonFromBundle(bundle: Bundle?): JSONObject {
        val json = JSONObject()
        // A null bundle yields an empty object; each value is put as it is.
        bundle?.let { bundle ->
            bundle.keySet()?.forEach { key ->
                json.put(key, bundle.get(key))
            }
        }
        return json
    }
}
