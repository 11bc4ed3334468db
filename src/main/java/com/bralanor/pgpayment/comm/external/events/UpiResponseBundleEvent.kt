/*
 * Decodes a generic bus event's payloadInfo JSON into an UpiResponseDataModel with Gson and wraps
 * it as an UpiResponseBundleEvent; parse logs the raw payload first and returns null on any
 * exception.
 */
package com.bralanor.pgpayment.comm.external.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpayment.model.UpiResponseDataModel
import com.google.gson.Gson

class UpiResponseBundleEvent(val upiResponseDataModel: UpiResponseDataModel) : PGEvent() {

    companion object {
        const val TAG = "UpiResponseBundleEvent"

        fun parse(event: PGEvent): UpiResponseBundleEvent? {
            val returnUpiResponseBundleEvent: UpiResponseBundleEvent?
            try {
                // The raw payload is logged before decoding, so it appears in logs even when
                // parsing fails.
                Log.d(TAG, "Parsing event: ${event.payloadInfo}")
                val gsonSerializer = Gson()
                // Null or empty JSON makes this cast throw.
                val upiResponseDataModel = gsonSerializer.fromJson(event.payloadInfo, UpiResponseDataModel::class.java)
                        as UpiResponseDataModel
                returnUpiResponseBundleEvent = UpiResponseBundleEvent(upiResponseDataModel)
                returnUpiResponseBundleEvent.clone(event)
            } catch (exception: Exception) {
                Log.d(TAG, "Parsing error: $exception")
                exception.printStackTrace()
                return null
            }
            return returnUpiResponseBundleEvent
        }
    }
}
