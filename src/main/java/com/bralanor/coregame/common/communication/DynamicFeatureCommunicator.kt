/*
 * Builds explicit intents that open screens in the dynamic modules by class name, classifies a
 * running Activity by substrings of its simple class name, and forwards messages to the Unity and
 * RN modules over the application event bus. Each send method serializes the incoming event parts
 * and passes them to wrapEventForDynamicModules, which nests them in one JSON object. It then
 * posts the resulting PGEvent, whose bridge type marks which module it is meant for. The object
 * holds no mutable state, and every intent getter returns a fresh Intent on each read.
 */
package com.bralanor.coregame.common.communication

import android.app.Activity
import android.content.Intent

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import com.google.gson.Gson

import org.json.JSONObject

object DynamicFeatureCommunicator {
    private const val TAG = "DynamicFeatureCommunica"

    const val RN_BRIDGE_TYPE = "rn_native_callback"
    const val UNITY_BRIDGE_TYPE = "unity_native_callback"
    /**
     * wrapEventForDynamicModules sets DYNAMIC_UNITY_BRIDGE_TYPE or DYNAMIC_RN_BRIDGE_TYPE as the
     * EventInfo type of each wrapped event, depending on the target module.
     */
    const val DYNAMIC_UNITY_BRIDGE_TYPE = "DYNAMIC_RC"
    const val DYNAMIC_RN_BRIDGE_TYPE = "DYNAMIC_RN"
    const val ONBOARDING_BRIDGE_TYPE ="DYNAMIC_ON_BOARDING"


    /**
     * Because this is a getter, each read builds a new Intent for the given package and activity
     * class, so extras added by one caller do not carry over to later reads.
     */
    val pokerIntent: Intent
        get() = Intent().setClassName(
            "com.pokercircle.android",
            "com.bralanor.dynamicpoker.ui.PokerWebViewActivity"
        )


    /**
     * The class name comes from RNClassName at the bottom of the object, which keeps it in one
     * place alongside unityClassName.
     */
    val RNIntent: Intent
        get() = Intent().setClassName(
            "com.pokercircle.android",
            RNClassName
        )

    val unityIntent: Intent
        get() = Intent().setClassName(
            "com.pokercircle.android",
            unityClassName
        )

    val ludoIntent: Intent
        get() = Intent().setClassName(
            "com.pokercircle.android",
            "com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo.LudoWebViewActvity"
        )


    @JvmStatic
    fun checkIfActivityUnity(activity: Activity?): Boolean {
        // The match is a case-sensitive substring test on the simple class name, so any Activity
        // whose name contains UnityActivity counts; a null activity gives false.
        if (activity != null)
            return activity.javaClass.simpleName.contains("UnityActivity", false)
        return false
    }

    fun checkIfRNActivity(activity: Activity?): Boolean {
        if (activity != null)
            return activity.javaClass.simpleName.contains("RNActivity", false)
        return false
    }

    fun checkIfRCLoginActivity(activity: Activity?): Boolean {
        if (activity != null)
            return activity.javaClass.simpleName.contains("LoginActivity", false)
        return false
    }

    fun checkIfPokerActivity(activity: Activity?): Boolean {
        if (activity != null)
            // The substring Poker is broad, so any activity whose simple name contains it returns
            // true, not only the poker web view.
            return activity.javaClass.simpleName.contains("Poker", false)
        return false
    }

    fun checkIfRCSplashActivity(activity: Activity?): Boolean {
        if (activity != null)
            return activity.javaClass.simpleName.contains("Splash", false)
        return false
    }

    // Bundles event info, payload and callback info into one JSON payload addressed to the given dynamic module
    private fun wrapEventForDynamicModules(eventModule: String, eventName: String, eventInfoJson: String, payload: String, callbackInfoJson: String): PGEvent {
        // eventInfoJson and callbackInfoJson must be JSON object text, or the JSONObject
        // constructor throws JSONException; payload is stored as a plain string and is not parsed.
        val jsonObject = JSONObject()
        jsonObject.put("eventInfo", JSONObject(eventInfoJson))
        jsonObject.put("payload", payload)
        jsonObject.put("callbackInfo", JSONObject(callbackInfoJson))

        // The module name picks the bridge type; for example, DYNAMIC_RN_MODULE with
        // DRN_SEND_MSG_TO_RN_EVENT yields EventInfo(DRN_SEND_MSG_TO_RN_EVENT, DYNAMIC_RN). Any
        // other module name returns a default PGEvent, and the JSON built above is discarded.
        when (eventModule) {
            "DYNAMIC_UNITY_MODULE" -> {
                return PGEvent(
                    EventInfo(eventName, DYNAMIC_UNITY_BRIDGE_TYPE),
                    jsonObject.toString(),
                    EventInfo("na", "na")
                )
            }
            "DYNAMIC_RN_MODULE" -> {
                return PGEvent(
                    EventInfo(eventName, DYNAMIC_RN_BRIDGE_TYPE),
                    jsonObject.toString(),
                    EventInfo("na", "na")
                )
            }
            else -> {
                return PGEvent()
            }
        }
    }

    @JvmStatic
    fun requestUnityBridge(eventInfo: String, payload: String, callbackInfo: String) {
        // The payload is logged at error level before the event is posted.
        Logger.e(TAG, payload)
        KrakenApplication.getEventBus().also {
            it.postEvent(wrapEventForDynamicModules("DYNAMIC_UNITY_MODULE", "DFM_EVENT_REQUEST", eventInfo, payload, callbackInfo))
        }
    }

    @JvmStatic
    fun sendMessageToUnity(sendMsgToUnityEvent: PGEvent) {
        KrakenApplication.getEventBus().also {
            // eventData and callbackData are serialized with Gson, and the wrapper then parses
            // that text with JSONObject, so each must serialize to a JSON object; a null field
            // becomes null text, which that constructor rejects.
            it.postEvent(wrapEventForDynamicModules("DYNAMIC_UNITY_MODULE", "DFM_EVENT_SEND_MSG_UNITY", Gson().toJson(sendMsgToUnityEvent.eventData), sendMsgToUnityEvent.payloadInfo, Gson().toJson(sendMsgToUnityEvent.callbackData)))
        }
    }

    /**
     * eventName defaults to DRN_SEND_MSG_TO_RN_EVENT, so callers can post other RN event names
     * through the same wrapping.
     */
    fun sendMessageToRN(rnEvent: PGEvent, eventName: String = "DRN_SEND_MSG_TO_RN_EVENT") {
        KrakenApplication.getEventBus().also {
            it.postEvent(wrapEventForDynamicModules("DYNAMIC_RN_MODULE", eventName, Gson().toJson(rnEvent.eventData), rnEvent.payloadInfo, Gson().toJson(rnEvent.callbackData)))
        }
    }


    val RNClassName
        get() = "com.bralanor.dynamic_rn.rncore.ui.RNActivity"

    val unityClassName
        get() = "com.bralanor.dynamicrc.unitymodule.ui.UnityActivity"
}
