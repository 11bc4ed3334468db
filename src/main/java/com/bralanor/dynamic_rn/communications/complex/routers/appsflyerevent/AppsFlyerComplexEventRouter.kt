/*
 * Handles the APPS_FLYER_EVENT message by forwarding the named event to attribution trackers,
 * possibly installing a dynamic feature module and possibly prompting for the notification
 * permission. route reads the payload's event name, calls sendAppsFlyerEvent, then uses the flavor
 * to decide whether checkNotificationPermission runs. That method can push an askPermission event
 * back through the ComplexLayerCommInterface and log a BI event through sendBIEvent, which merges
 * device analytics metadata with the given payload. A payload that is not a JSON object makes
 * JSONObject throw, and nothing in this class catches it.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.appsflyerevent

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.DFMModuleType
import com.bralanor.coregame.common.communication.DynamicFeatureManager
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.Constants.PokerConstants
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.JsonObject
import org.json.JSONObject

class AppsFlyerComplexEventRouter : ComplexEventRouter {

    companion object {
        const val TAG = "AppsFlyerComplex"
        val supportedEvents: List<String> = listOf("APPS_FLYER_EVENT")
    }

    private fun checkNotificationPermission(clci: ComplexLayerCommInterface) {
        // The prompt and the BI event run only on API 33 and above, where notifications need a
        // runtime permission, while the channel below is created on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val currentActivity = KrakenApplication.getCurrentActivity()
            currentActivity?.let {
                // The stored flag defaults to false and is set to true just before a prompt, so on
                // later calls checkForRationalDialog is told that a prompt was already requested.
                val isPermissionGiven = PreferenceManager.getInstance()
                    .getBoolean(
                        KrakenApplication.getApplicationContext(),
                        "pgsp",
                        "NOTIFICATION",
                        false
                    )
                val permissionStatus =
                    PermissionUtility.checkForRationalDialog(it,
                        "NOTIFICATION",
                        isPermissionGiven?: false)
                Logger.d(TAG, "checkNotificationPermission:: $permissionStatus")
                // Any status other than GRANTED or HARD_DENIED leads to a prompt, and the reply's
                // callback info names where the answer is routed.
                if(!(permissionStatus == "GRANTED"
                    || permissionStatus == "HARD_DENIED")) {
                        Logger.d(TAG, "sendPermissionEvent")
                        PreferenceManager.getInstance().setBoolean(
                            KrakenApplication.getApplicationContext(),
                            "pgsp", "NOTIFICATION",
                            true)
                        val eventInfo = EventInfo("askPermission", "permission")
                        val payload = JSONObject()
                        payload.put("permissionName", "NOTIFICATION")
                        val responseRouterEvent = PGEvent(eventInfo, payload.toString(),
                            EventInfo("PERMISSION_NOTIFICAITON_RESPONSE_WOSETTINGS",
                                "rn_native_callback"))

                        clci.onRouterResponse(responseRouterEvent)
                }
            }

            // This runs even without a current activity whenever the runtime variable or a poker
            // flavor holds, so the BI event is logged even when no prompt was sent.
            if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION")
                || FlavorManager.isAnyPokerFlavor()) {
                val fteventdata = JSONObject()
                val str1 = JSONObject()
                str1.put("initiation_point", "login_screen")
                // str1 is stored as a JSON string inside fteventdata, not as a nested object.
                fteventdata.put("str1", str1.toString())
                sendBIEvent("android_permission_popup_shown_tried", fteventdata.toString())
            }
        }

        NativeUtil.createNotificationChannel("My11Circle")
    }

    private fun downloadDynamicMod() {
        val currentActivity = KrakenApplication.getCurrentActivity() ?: return
        // This needs a current activity; without one the install is skipped.
        DynamicFeatureManager.installModule("1", currentActivity as Context, DFMModuleType.DYNAMIC_RC)
    }

    /**
     * Copies every key of downloadMetadata into analyticsMetadata, overwriting equal keys and
     * changing analyticsMetadata in place; {"a":1,"b":2} merged with {"b":3} returns
     * {"a":1,"b":3}.
     */
    private fun mergeJsonObjects(analyticsMetadata: JSONObject, downloadMetadata: JSONObject): String {
        val keys = downloadMetadata.keys()
        while(keys.hasNext()) {
            val key = keys.next()
            analyticsMetadata.put(key, downloadMetadata.get(key))
        }
        return analyticsMetadata.toString()
    }

    private fun sendAppsFlyerEvent(pgevent: PGEvent) {
        val eventJson = JSONObject(pgevent.payloadInfo)
        val eventName = eventJson.optString("eventName")
        // The match ignores case, so "lobby_load" also sends the fixed "mec_lobby_load" event. A
        // missing eventName reads as "" and matches nothing.
        if ("LOBBY_LOAD".equals(eventName, ignoreCase = true)) {
            AppsFlyerUtilityController.getInstance().sendEvent("mec_lobby_load", null)
        }
        if (KrakenApplication.isPokerBuild) {
            val map = Bundle()
            val appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(KrakenApplication.mAppContext)
            map.putString("appsflyerId", appsflyerId)
            // This uses contains rather than equality, so any name that includes this text carries
            // the userId.
            if (eventName.contains("af_complete_registration")) {
                map.putString("userId", eventJson.optString("userId"))
            }
            // Only exact matches count here: af_login and af_complete_registration skip the NAE
            // send but still reach AppsFlyer below.
            if ("af_login" != eventName &&
                    "af_complete_registration" != eventName) {
                 NAEUtilityController.sendEventWithBundle(eventName,
                     map)
            }
            AppsFlyerUtilityController.getInstance().sendEvent(eventName, null)
        }
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when(pgEvent.eventData.name) {
            "APPS_FLYER_EVENT" -> {
                Logger.d(TAG,"APPS_FLYER_EVENT");
                sendAppsFlyerEvent(pgEvent);

                if (FlavorManager.isReveriePlaystoreFlavor()) {
                    downloadDynamicMod()
                }
                val eventJson = JSONObject(pgEvent.payloadInfo)
                val eventName = eventJson.optString("eventName")
                // For poker flavors, names containing "af_lobbyload" or "registration" skip the
                // permission check, while every other flavor checks on each event.
                if(FlavorManager.isAnyPokerFlavor()) {
                    if(!eventName.contains("af_lobbyload")
                        && !eventName.contains("registration")) {
                        checkNotificationPermission(commInterface)
                    }
                } else {
                    checkNotificationPermission(commInterface)
                }

            }
        }
    }

    fun sendBIEvent(key: String, payload: String) {

        var fteventdata = NativeUtil.getPokerAnalyticsMetadata(
            KrakenApplication.getCurrentActivity(),
            PokerConstants.POKER_CHANNEL_ID
        );

        // Payload keys override metadata keys, and "event" is set last, so it replaces any "event"
        // key in the payload.
        fteventdata = mergeJsonObjects(JSONObject(fteventdata), JSONObject(payload));
        val eventData = JSONObject();
        eventData.put("fteventdata", JSONObject(fteventdata).apply {
            put("event", key)
        });
        // eventData goes in as a string, so the analytics body holds JSON encoded inside a JSON
        // string.
        val eventJsonObject = JsonObject();
        eventJsonObject.addProperty("activeProduct", RunTimeVarsUtility.getStringRunTimeVar("tpg_poker"));
        eventJsonObject.addProperty("eventData", eventData.toString());
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", eventJsonObject.toString());
    }

}
