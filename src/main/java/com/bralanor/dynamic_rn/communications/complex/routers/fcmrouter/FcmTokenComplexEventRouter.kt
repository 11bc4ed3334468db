/*
 * Turns an FCM_TOKEN event into a storage request event. It takes the token from the payload and
 * builds four shared-preference set requests under "UnityActivity": the token, a credentials flag,
 * the OS SDK level and an app version. These go back through the comm interface as an
 * "spevent"/"storage" event.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.fcmrouter

import android.os.Build

import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import org.json.JSONArray
import org.json.JSONObject

class FcmTokenComplexEventRouter : ComplexEventRouter {

    companion object {

        val supportedEvents = listOf("FCM_TOKEN")

        const val TAG = "FcmTokenComplex"
        const val PROPERTY_APP_VERSION = "appVersion"
        const val ANDROID_OS_VERSION = "os_version"
    }



    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route:: ${pgEvent.payloadInfo}")
        // Other event names are ignored.
        when (pgEvent.eventData.name) {
            "FCM_TOKEN" -> {
                Logger.d(TAG, "FCM_TOKEN")
                commInterface.onRouterResponse(generateSpeventToSaveFcmData(pgEvent.payloadInfo))
            }

        }
    }

    private fun generateSpeventToSaveFcmData(payloadInfo: String): PGEvent {

        val payloadFromSnl = JSONObject(payloadInfo)
        // "result" holds a JSON string that is parsed a second time; getString throws
        // JSONException if "result" or "fcmToken" is missing.
        val fcmToken = JSONObject(payloadFromSnl.getString("result")).getString("fcmToken")

        val spPayload = JSONObject()
        val requestArray = JSONArray()
        // Each request carries a type label with its value as a string, including the boolean, int
        // and float entries.
        requestArray.put(RouterUtility.createSingleSPRequest("UnityActivity", "string", "set", "registration_id_2", fcmToken))
        requestArray.put(RouterUtility.createSingleSPRequest("UnityActivity", "boolean", "set", "user_gcm_credentials", "true"))
        requestArray.put(RouterUtility.createSingleSPRequest("UnityActivity", "int", "set", ANDROID_OS_VERSION,Build.VERSION.SDK_INT.toString()))
        // The version is a fixed literal and is not read from the build.
        requestArray.put(RouterUtility.createSingleSPRequest("UnityActivity", "float", "set", "appVersion", "400.28"))
        spPayload.put("requestArray", requestArray)
        Logger.d(TAG,"spPayload: ${spPayload.toString()}")
        val snlBound = EventInfo("spevent", "storage")
        val clientResponse = EventInfo("fcm", "NOT_NEEDED")

        // The first EventInfo targets storage, and the second, named "fcm" with type "NOT_NEEDED",
        // goes as the third constructor argument.
        return PGEvent(snlBound, spPayload.toString(), clientResponse)
    }

}
