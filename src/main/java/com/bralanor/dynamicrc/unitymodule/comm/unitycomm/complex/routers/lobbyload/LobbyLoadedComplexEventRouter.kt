/*
 * Reacts to four named lobby events, turning each into further events sent back through the
 * supplied ComplexLayerCommInterface. On lobby load it either schedules a one-time add-cash flow
 * behind a location-permission check or handles pending deep links, and then ends by issuing a
 * config network request. Requests built here name a follow-up event in their callback, so that
 * answers come back into route as LOBBY_LOADED_NETWORK_RESPONSE, LOBBY_LOADED_CHECK_PERMISSION or
 * HANDLE_DL_PERMISSION. Cross-call state lives outside the class in KrakenApplication runtime
 * vars, user session vars and the EDSUtility process-message flag.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.lobbyload

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.handler.DefaultDeepLinkHandler
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.general.RoutingManager
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 *   Complex Router to handle tasks when Lobby is loaded
 *   1. Handle DeepLinks and route them if they are present
 *   2. Send generate MEC response to Unity
 */
class LobbyLoadedComplexEventRouter : ComplexEventRouter {
    /**
     * Dispatches by event name. Names outside the four handled here are ignored with no response;
     * supportedEvents lists the same four names.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Log.d(TAG, "route :: Pg Event is " + pgEvent.eventData.name)
        when (pgEvent.eventData?.name) {
            "onLobbyLoaded" -> {
                onLobbyLoaded(commInterface)
            }
            "LOBBY_LOADED_NETWORK_RESPONSE" -> {
                // Only a successful network result is reshaped and forwarded to Unity; a failed
                // one is just logged.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    Logger.d(TAG, "oldPayload = " + pgEvent.payloadInfo)
                    val newResponse = sendResponseToUnity(pgEvent)
                    commInterface.onRouterResponse(newResponse)
                } else {
                    Log.e(TAG, "LOBBY_LOADED_NETWORK_RESPONSE :: HMS network call failed ...")
                }
                // The lobby-load performance mark is recorded on both success and failure of the
                // config call.
                NativeUtil.trackLobbyLoadPerformance("lobby_load_ended")
            }

            "LOBBY_LOADED_CHECK_PERMISSION" -> {
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    // Event is a success, now we can send the result to UNITY
                    onCheckPermissionResponse(pgEvent, commInterface)
                } else {
                    Log.d(TAG, "LOBBY_LOADED_CHECK_PERMISSION :: Event is a Failure ....")
                }
            }
            "HANDLE_DL_PERMISSION" -> {
                // The permission outcome decides whether the pending deep link is routed or
                // discarded.
                onDLPermissionEvent(pgEvent)
            }
        }
    }

    /**
     * Unwraps the network body, takes its "payload" field as a string and wraps it as
     * {"isSuccess":true,"result":payload} under the Unity callback onFantasyLobbyHMSDataReceived.
     * A missing field yields an empty result, but a body that is not JSON makes the JSONObject
     * constructor throw.
     */
    private fun sendResponseToUnity(event: PGEvent): PGEvent {
        Log.d(TAG, "sendResponseToUnity:: " + Gson().toJson(event))
        val networkPayload: String = RouterUtility.extractBodyFromNetworkResponse(event.payloadInfo)
        val payload = JSONObject(networkPayload).optString("payload")
        val eventData = EventInfo("onFantasyLobbyHMSDataReceived", "unity_native_callback")
        val callbackData = JSONObject()
        callbackData.put("isSuccess", true)
        callbackData.put("result", payload)
        return RouterUtility.getSendMsgToUnityEvent(eventData, callbackData.toString())
    }

    /**
     * Builds a POST to the help-config endpoint with the body {"featureList":["lobby"]}, plus the
     * session SSID as a cookie and a custom user agent.
     */
    private fun sendGetConfigDataCall(comm: ComplexLayerCommInterface) {
        /*
         *  Body
         * */
        val featureList = JSONObject()
        featureList.put("featureList", JSONArray().put("lobby"))
        /*
         * Headers
         * */
        val headers = JSONObject()
        headers.put("User-Agent", NativeUtil.getCustomUserAgent())
        headers.put("Cookie", "SSID=" + PreferenceManager.getInstance().getSSID())
        /*
         *  Payload
         * */
        val payloadInfo = RouterUtility.createNetworkPayload("POST", null, UrlUtility.my11circleUrl + "/api/hms/v1/getHelpConfig"
                , featureList.toString(), headers)
        Log.e(TAG, "sendGetConfigDataCall :: Making HMS Call")
        val eventData = EventInfo("api", "network")
        // The third argument names LOBBY_LOADED_NETWORK_RESPONSE as the callback, which is how the
        // response re-enters route.
        val pgEvent = PGEvent(eventData, payloadInfo, EventInfo("LOBBY_LOADED_NETWORK_RESPONSE", "unity_native_callback"))
        comm.onRouterResponse(pgEvent)
    }

    /**
     * Handles onLobbyLoaded() call from Unity
     */
    private fun onLobbyLoaded(clci: ComplexLayerCommInterface) {
        NativeUtil.sendMecStatusNaeEvent()
        Logger.e("EDS_MEC", "sending download status from LLD")
        KrakenUnityBridge.unityGameController.setLobbyLoadedByUnity(true)
        // lobbyStartTime is read as a nullable Long, and the load-time analytics event is sent
        // only when it is present and positive.
        if (KrakenApplication.runtimeVars["lobbyStartTime"] as Long? != null) {
            val timeMillis = KrakenApplication.runtimeVars["lobbyStartTime"] as Long
            if (timeMillis > 0) {
                generateAnalyticsEvent()
            }
        }
        var addCashUrlMap: Bundle? = null
        if (KrakenUnityBridge.unityGameController.getActivityIntent() != null) {
            addCashUrlMap = KrakenUnityBridge.unityGameController.getActivityIntent()?.getBundleExtra("KEY_UNITY_BUNDLE")
        }
        // The add-cash flow runs once per runtime: the runtime var is set true right away, and it
        // needs the intent bundle to carry is_add_cash_to_be_shown=true. Otherwise the deep-link
        // branch runs instead.
        if (!RunTimeVarsUtility.getBooleanRunTimeVar("isAddCashFromEDSProcessed", false) && addCashUrlMap != null && addCashUrlMap.getBoolean("is_add_cash_to_be_shown", false)) {
            Log.d(TAG, "isAddCashFromEDSProcessed")
            KrakenApplication.updateRuntimeVar("isAddCashFromEDSProcessed", true)
            val addCashUrl = addCashUrlMap.getString("add_cash_url") ?: ""
            // Turns off EDS message processing while this flow takes over, just as the deep-link
            // branch does when it routes.
            EDSUtility.setProcessMessageFlag(false)
            val finalAddCashUrl = addCashUrl
            // The check is posted to the main looper and runs 300 ms later, after onLobbyLoaded
            // has already returned and fired the config call.
            Handler(Looper.getMainLooper()).postDelayed({
                if (NativeUtil.isAddCashURL(finalAddCashUrl)) {
                    Log.d(TAG, "handler:: checkPermission")
                    val uri = Uri.parse(finalAddCashUrl)
                    // Example: a URL without acwTrackingSource gives source "rc_lobby".
                    val source = uri.getQueryParameter("acwTrackingSource") ?: "rc_lobby"
                    val acwUrl = NativeUtil.getAddCashUrl()
                    val fallBackUrl = if (acwUrl.contains("?")) "$acwUrl&acwTrackingSource=$source" else "$acwUrl?acwTrackingSource=$source"
                    Log.e(TAG, "onLobbyLoaded :: New url is :: " + fallBackUrl + " :: Source is :: " + source)
                    // The URL and source travel inside the permission event's metadata and come
                    // back through LOBBY_LOADED_CHECK_PERMISSION to onCheckPermissionResponse.
                    checkLocationPermission(fallBackUrl, source, clci, "LOBBY_LOADED_CHECK_PERMISSION", PermissionUtility.RC_ORIGIN_IDS.RC_DEEP_LINK_ADD_CASH.show())
                } else {
                    Log.d(TAG, "showOverlayWebView")
                }
            }, 300)
        } else {
            handleDeepLink(clci)
            // A one-shot session flag, removed before Unity is told, so the completion message is
            // sent at most once per flag set.
            if (NativeUtil.getUserSessionVarBoolean("isAddressFormFilledSuccess")) {
                NativeUtil.removeUserSessionVar("isAddressFormFilledSuccess")
                Log.d("UNITY_BRIDGE", "onAddress Form filled Event Sent to Unity")
                val eventData = EventInfo("onAddressFormFillCompleted", "unity_native_callback")
                val callbackData = JSONObject()
                callbackData.put("isSuccess", true)
                callbackData.put("result", "")
                clci.onRouterResponse(RouterUtility.getSendMsgToUnityEvent(eventData, callbackData.toString()))
            }
        }
        // Clears the in-progress flag before the config request on both branches.
        KrakenApplication.updateRuntimeVar("isLobbyLoadInProgress", false)
        sendGetConfigDataCall(clci)
    }

    private fun disableMECButton(pgEvent: PGEvent): PGEvent {
        var jsonObj = JSONObject()
        val respString = RouterUtility.extractBodyFromNetworkResponse(pgEvent.payloadInfo)
        try {

            /*level one*/
            val jsonLevelOne = JSONObject(respString)
            val payload = jsonLevelOne.optString("payload")
            /*level 2*/
            jsonObj = JSONObject(payload)
            val attr = jsonObj.optJSONObject("attributes")
            attr?.put("goToFantasy", 0)
            jsonObj.put("attributes", attr)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val newPayload = JSONObject()
        newPayload.put("payload", jsonObj)
        val oldPayload = JSONObject(pgEvent.payloadInfo)

        val oldResult = oldPayload.optString("result")
        val oldArr = JSONArray(oldResult)
        val obj1 = oldArr[0].toString()
        val firstObj = JSONObject(obj1)

        val responseObj = JSONObject()
        responseObj.put("body", newPayload.toString())
        responseObj.put("message", "")
        responseObj.put("status_code", 200)
        responseObj.put("success", true)

        val firstObjNew = JSONObject()
        firstObjNew.put("response", responseObj)
        firstObjNew.put("status", "SUCCESS")

        oldPayload.put("result", oldArr.put(0, firstObjNew))
        Logger.d(TAG, "newPayload = $oldPayload")
        return sendResponseToUnity(PGEvent(pgEvent.eventData, oldPayload.toString(), pgEvent.callbackData))
    }

    private fun generateAnalyticsEvent() {
        // Elapsed milliseconds since lobbyStartTime; the caller has already checked that it is
        // non-null and positive, so the non-null assertion holds here.
        val loadTime = System.currentTimeMillis() - (KrakenApplication.runtimeVars["lobbyStartTime"] as Long?)!!
        val event = JsonUtility.getStringifyJsonModified(
                "view_displayed", "splash/login-register/lobby/timeToLoadLobby",
                NativeUtil.getLoadingScreenMetaData(loadTime), null, System.currentTimeMillis().toString(), "splash/login-register/lobby")
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(event))
    }

    /**
     * Does nothing when there is no current activity, including the tutorial launch further down.
     */
    private fun handleDeepLink(comm: ComplexLayerCommInterface) {
        Log.d(TAG, "handleDeepLink:: " + KrakenApplication.currentActivity?.let { RoutingManager.isDeepLinkRoutingNeeded(it) })
        val currentActivity = KrakenApplication.currentActivity
        if (currentActivity != null) {
            if (RoutingManager.isDeepLinkRoutingNeeded(currentActivity)) {
                EDSUtility.setProcessMessageFlag(false) // since dl will be handled
                Log.d(TAG, "isLocationPermissionRequired:: " + RoutingManager.isLocationPermissionRequired())
                // When location permission is required, routing is deferred: the permission result
                // returns as HANDLE_DL_PERMISSION and onDLPermissionEvent then routes or clears
                // the link.
                if (RoutingManager.isLocationPermissionRequired()) {
                    // for Redeem Journey
                    checkLocationPermission("", "", comm, "HANDLE_DL_PERMISSION", PermissionUtility.RC_ORIGIN_IDS.RC_REDEEM_JOURNEY.show())
                } else {
                    RoutingManager.route(currentActivity)
                }
            } else {
                //Deeplinks handling is done
                EDSUtility.setupCommInterface(comm)
                EDSUtility.setProcessMessageFlag(true)
            }
            // Launches the geo tutorial through the default deep-link handler, with the start, end
            // and campaign values from runtime and session vars put into the query string.
            if (RunTimeVarsUtility.getBooleanRunTimeVar("tutorialToBeLoaded", false)) {
                DeepLinkRepository.dlSource = "SWITCH_FROM_MEC"
                DefaultDeepLinkHandler.handle(Uri.parse("https://www.cardlobby.example/newGeoTutorial?tutorial_end=" + RunTimeVarsUtility.getStringRunTimeVar("tutorialEnd")
                        + "&tutorial_start=" + RunTimeVarsUtility.getStringRunTimeVar("tutorialStart")
                        + "&campaign_info=" + NativeUtil.getUserSessionVar(
                        "CAMPAIGN_INFO_TUTORIAL_ON_SWITCH_FROM_MEC")))
                // The campaign info and tutorialToBeLoaded are both cleared, so the tutorial is
                // launched only once per flag set.
                NativeUtil.removeUserSessionVar("CAMPAIGN_INFO_TUTORIAL_ON_SWITCH_FROM_MEC")
                KrakenApplication.updateRuntimeVar("tutorialToBeLoaded", false)
            }
        }
    }

    /**
     * Sends a checkPermission request whose callback carries eventName, so the answer comes back
     * to route under that name.
     */
    private fun checkLocationPermission(newUrl: String, source: String, comm: ComplexLayerCommInterface, eventName: String, callerId: Int) {
        Log.d(TAG, "checkLocationPermission:: $eventName")
        val event = createPermissionEvent(newUrl, source, eventName, callerId)
        comm.onRouterResponse(event)
    }

    /**
     * The request body is
     * {"permissionName":"FINE_LOCATION","originId":callerId,"isValidateGeoLocationCaller":true}.
     * The callback EventInfo holds the return event name and the metadata
     * {"newUri":newUrl,"source":source}. The deep-link caller passes empty strings because it
     * needs no URL.
     */
    private fun createPermissionEvent(newUrl: String, source: String, eventName: String, callerId: Int): PGEvent {
        val checkPermissionCallerBody = JSONObject()
        checkPermissionCallerBody.put("permissionName", "FINE_LOCATION")
        checkPermissionCallerBody.put("originId", callerId)
        checkPermissionCallerBody.put("isValidateGeoLocationCaller", true)
        val event1 = EventInfo("checkPermission", "unity_native_callback")
        /*
         * Meta JSOn String
         * */
        val metaData = JSONObject()
        metaData.put("newUri", newUrl)
        metaData.put("source", source)
        val event = EventInfo(eventName, "unity_native_callback", metaData.toString())
        return PGEvent(event1, checkPermissionCallerBody.toString(), event)
    }

    private fun onCheckPermissionResponse(event: PGEvent, comm: ComplexLayerCommInterface) {
        Log.d(TAG, "onCheckPermissionResponse")
        // Reads back the metadata that createPermissionEvent attached to the callback; optString
        // gives "" for missing keys.
        val jsonObj = JSONObject("${event.eventData.metaData}")
        val newUrl = jsonObj.optString("newUri")
        val source = jsonObj.optString("source")
        decidePathBasedOnAddCashAB(newUrl, source, comm)
    }

    /**
     * Marks add cash as in progress, then asks Unity to open the URL in a full-screen, portrait,
     * opaque webview with the fixed id 102001.
     */
    private fun decidePathBasedOnAddCashAB(newUrl: String, source: String, comm: ComplexLayerCommInterface) {
        KrakenApplication.updateRuntimeVar("isAddCashInProgress", true)
        Logger.d(TAG, "Starting Add Cash screen from Lobby via the EDS Tutorial :: Url is $newUrl")
        var updatedUrl = newUrl
        val queryParams = PreferenceManager.getInstance().queryParamsDL
        if (!TextUtils.isEmpty(queryParams)) {
            updatedUrl = "$updatedUrl${if (updatedUrl.contains("?")) "&" else "?"}$queryParams"
        }
        val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
        val meta = Gson().toJson(eventInfo)
        val event1 = EventInfo("unity_native_callback", "unity_native_callback")
        val callback = Gson().toJson(event1)
        val callbackData = JSONObject()
        callbackData.put("webviewId", "102001")
        callbackData.put("url", updatedUrl)
        callbackData.put("webviewType", "FULLSCREEN")
        callbackData.put("orientation", "portrait")
        callbackData.put("isBackgroundTransparent", false)
        // Sent straight through KrakenUnityBridge rather than the comm interface; meta and
        // callback are Gson-serialised EventInfo objects.
        KrakenUnityBridge.requestNative(meta, callbackData.toString(), callback)
    }

    private fun onDLPermissionEvent(event: PGEvent) {
        if (RouterUtility.checkPgEventResponse(event.payloadInfo)) {
            routeDeepLinkData()
        } else {
            clearDeepLinkData()
        }
    }

    /**
     * EDS processing is turned off before routing, as in handleDeepLink; without a current
     * activity nothing is routed.
     */
    private fun routeDeepLinkData() {
        EDSUtility.setProcessMessageFlag(false)
        KrakenApplication.currentActivity?.let { RoutingManager.route(it) }
    }

    private fun clearDeepLinkData() {
        RoutingManager.clearDeepLinkData()
    }

    companion object {
        private const val TAG = "LobbyLoadedComplexEvent"
        /**
         * Holds the same four event names that route handles.
         */
        val supportedEvents: List<String> = listOf("onLobbyLoaded", "LOBBY_LOADED_CHECK_PERMISSION", "LOBBY_LOADED_NETWORK_RESPONSE", "HANDLE_DL_PERMISSION")
    }
}
