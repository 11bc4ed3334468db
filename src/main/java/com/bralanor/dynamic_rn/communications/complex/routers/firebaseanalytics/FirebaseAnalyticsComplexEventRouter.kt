/*
 * Handles only the FIRE_FIREBASE_ANALYTICS event. It reads eventName and eventValue from the
 * event's JSON payload and passes them to FirebaseAnalyticsUtility as a custom event, with the
 * value in a Bundle.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.firebaseanalytics

import android.os.Bundle
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class FirebaseAnalyticsComplexEventRouter : ComplexEventRouter {


    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        if(pgEvent.eventData.name == "FIRE_FIREBASE_ANALYTICS"){
            Logger.d(TAG, "FIRE_FIREBASE_ANALYTICS")
            sendFirebaseAnalyticsEvent(pgEvent)
        }
    }

    private fun sendFirebaseAnalyticsEvent(event: PGEvent) {


        // An invalid payload makes JSONObject throw JSONException. optString returns an empty
        // string for a missing key, so a payload without eventName still reaches logCustomEvent
        // with an empty name.
        val jsonObject = JSONObject(event.payloadInfo)
        val eventName = jsonObject.optString("eventName")
        val eventValue = jsonObject.optString("eventValue")

        val bundle = Bundle()
        // The whole value goes under the single key "data", whatever its content.
        bundle.putString("data", eventValue)
        FirebaseAnalyticsUtility.logCustomEvent(eventName,bundle)
    }


    companion object {
        val supportedEvents = listOf("FIRE_FIREBASE_ANALYTICS")
        const val TAG = "FireAnalyticsComplex"
    }

}
