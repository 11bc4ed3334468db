/*
 * Wraps a generic bus event as a typed InitiatePaymentEvent: parse reads payloadInfo as an
 * InitiatePaymentDataModel through Gson, builds the event and calls clone on it with the source
 * event.
 */
package com.bralanor.pgpayment.comm.external.events

import android.util.Log
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpayment.model.InitiatePaymentDataModel
import com.google.gson.Gson

class InitiatePaymentEvent(val initiatePaymentModel: InitiatePaymentDataModel) : PGEvent() {
    companion object {
        const val TAG = "InitiatePaymentEvent"
        fun parse(event: PGEvent): InitiatePaymentEvent? {
            val returnInitiatePaymentEvent: InitiatePaymentEvent?
            try {
                val gsonSerializer = Gson()
                val initiatePaymentDataModel = gsonSerializer.fromJson(event.payloadInfo, InitiatePaymentDataModel::class.java) as InitiatePaymentDataModel
                returnInitiatePaymentEvent = InitiatePaymentEvent(initiatePaymentDataModel)
                returnInitiatePaymentEvent.clone(event)
            } catch (exception: Exception) {
                // Any failure, malformed JSON or a null payload included, is logged and turned
                // into a null result, so callers must null-check.
                Log.d(TAG, "Parsing error: $exception")
                exception.printStackTrace()
                return null
            }
            return returnInitiatePaymentEvent
        }
    }
}
