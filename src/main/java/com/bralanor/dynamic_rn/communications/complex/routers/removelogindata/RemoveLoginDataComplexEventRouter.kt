/*
 * Logs the user out through two passes over this router. "REMOVE_LOGGED_IN_DATA" clears local
 * login prefs and session vars, then emits a POST whose callback is named
 * "REMOVE_LOGGED_IN_DATA_NETWORK", so the server's answer comes back here. On that second event it
 * emits a cookie removal and a "NetworkCookies" storage clear, then updates runtime vars only if
 * the response passed the check. It finishes by either relaunching the login screen in RC flavors
 * or sending a success event to React Native. Each emitted event goes out through
 * commInterface.onRouterResponse in the order the code calls it.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.removelogindata

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import com.google.gson.Gson

import org.json.JSONObject

import com.google.gson.reflect.TypeToken

class RemoveLoginDataComplexEventRouter : ComplexEventRouter {
    companion object {
        const val TAG = "RemoveLogin_Router"
        /**
         * Both names must stay listed, because the second is the callback name set in
         * generateLogoutNetworkEvent, and that is how the network reply re-enters route.
         */
        val supportedEvents: List<String> = listOf("REMOVE_LOGGED_IN_DATA", "REMOVE_LOGGED_IN_DATA_NETWORK")
    }

    /**
     * Runs on the RC-flavor path whether or not the network call succeeded. It sets the same two
     * runtime vars as updateRuntimeDataOnNetworkSuccess but does not reset the flavor, and it
     * navigates to the login activity instead of replying.
     */
    private fun clearAllData() {
        Logger.d(TAG, "clearAllData:: Flavor is Rummy")
        KrakenApplication.updateRuntimeVar("firstLogin", false)
        KrakenApplication.updateRuntimeVar("USER_TUTORIAL_PATH", "IGD")
        NativeUtil.launchLoginActivity()
    }

    private fun generateClearNetworkSPEvent(): PGEvent {
        Logger.d(TAG, "generateClearNetworkSPEvent")
        // This is a storage request with action "clear" on the "NetworkCookies" preference set;
        // key and defaultvalue are left empty.
        val payload = "{\"requestArray\":[{\"spName\" : \"NetworkCookies\", \"dataType\" : \"string\", \"action\" : \"clear\", \"key\" : \"\", \"defaultvalue\" : \"\"}]}"
        return PGEvent(EventInfo(name = "spevent", type = "storage"), payload, EventInfo(name = "na", type = "na"))
    }

    private fun generateClearSPEvent(): PGEvent {
        Logger.d(TAG, "generateClearSPEvent")
        val payload = "{\"requestArray\":[{\"spName\" : \"sprefLoggedInOnce\", \"dataType\" : \"string\", \"action\" : \"clear\", \"key\" : \"\", \"defaultvalue\" : \"\"}]}"
        return PGEvent(EventInfo(name = "spevent", type = "storage"), payload, EventInfo(name = "na", type = "na"))
    }

    private fun generateLogoutNetworkEvent(pgEvent: PGEvent): PGEvent {
        Logger.d(TAG, "generateLogoutNetworkEvent")
        // optString gives "" when "url" is absent, so the request then goes to UrlUtility.mrcUrl
        // alone; with url "/logout" it goes to mrcUrl + "/logout".
        val url = JSONObject(pgEvent.payloadInfo).optString("url")
        val gson = Gson()
        // The incoming callbackData is serialized and passed as the third argument of the callback
        // EventInfo, so it travels with the request.
        val callbackDataJsonString: String = gson.toJson(pgEvent.callbackData)
        val payloadInfo = JSONObject()
        payloadInfo.put("apiType", "POST")
        payloadInfo.put("contentType", "application/x-www-form-urlencoded")
        payloadInfo.put("url", (UrlUtility.mrcUrl + url))
        payloadInfo.put("data", "")
        return PGEvent(
            EventInfo(name = "api", type = "network"),
            payloadInfo.toString(),
            EventInfo("REMOVE_LOGGED_IN_DATA_NETWORK", NativeRNCommController.TYPE, callbackDataJsonString)
        )
    }

    private fun generateRemoveCookieEvent(): PGEvent {
        Logger.d(TAG, "generateRemoveCookieEvent")
        // The payload is empty and the callback is the placeholder "na", so this event is not
        // addressed back to any caller.
        return PGEvent(EventInfo(name = "removecookie", type = "network"), "", EventInfo(name = "na", type = "na"))
    }

    private fun sendLogoutSuccessToRN(pgEvent: PGEvent): PGEvent {
        Logger.d(TAG, "sendLogoutSuccessToRN")
        val gson = Gson()
        // The reply's target is taken from the network reply's eventData.metaData, parsed as an
        // EventInfo, not from fixed strings.
        val eventObject = gson.fromJson<EventInfo>(pgEvent.eventData.metaData, object : TypeToken<EventInfo>() {}.type)
        val payloadInfo = JSONObject()
        payloadInfo.put("isSuccess", true)
        payloadInfo.put("result", "")
        return PGEvent(eventObject, payloadInfo.toString(), EventInfo(name = "na", type = "na"))
    }

    private fun updateRuntimeDataOnNetworkSuccess() {
        Logger.d(TAG, "updateRuntimeDataOnNetworkSuccess")
        // Reached only on the success path; the flavor reset does not happen when the response
        // check fails.
        FlavorManager.resetActiveDynamicFlavorToBuildFlavor()
        KrakenApplication.updateRuntimeVar("firstLogin", false)
        KrakenApplication.updateRuntimeVar("USER_TUTORIAL_PATH", "IGD")
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "REMOVE_LOGGED_IN_DATA" -> {
                Logger.d(TAG, "REMOVE_LOGGED_IN_DATA")
                // Local login data and session vars are cleared before the server call, so the
                // device is logged out locally even if that call later fails.
                PreferenceManager.getInstance().clearLoginSharedPrefs()
                KrakenApplication.clearSessionVars()
                commInterface.onRouterResponse(generateLogoutNetworkEvent(pgEvent))
            }

            "REMOVE_LOGGED_IN_DATA_NETWORK" -> {
                // Cookies and the "NetworkCookies" store are cleared before the response is
                // checked, so they go in both the success and the failure case.
                commInterface.onRouterResponse(generateRemoveCookieEvent())
                commInterface.onRouterResponse(generateClearNetworkSPEvent())
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    updateRuntimeDataOnNetworkSuccess()
                } else {
                    val gson = Gson()
                    Logger.d(TAG, "REMOVE_LOGGED_IN_DATA_NETWORK:: Network call failed :: ${gson.toJson(pgEvent)}")
                }

                // The choice here does not depend on the network check above; non-RC flavors get
                // isSuccess true in both cases.
                if (FlavorManager.isAnyRCFlavor()) {
                    clearAllData()
                } else {
                    commInterface.onRouterResponse(sendLogoutSuccessToRN(pgEvent),true, true)
                }
            }
        }

    }
}
