/*
 * Runs logout in two passes through route. "doLogout" starts the loader and reports "false" at
 * once when offline. Otherwise it starts session clearing on a background coroutine, sends a
 * storage request and then a POST whose callback name is "doLogout_network". When that callback
 * re-enters route, a failed response reports "false" and stops the loader. A successful one clears
 * cookies, network preferences, deep-link data and session state, closes the notifier handler and
 * lobby socket, starts unloading Unity and reports "true". Both outcomes reach Unity through
 * sendResponseToUnity.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.navigation

import android.util.Log
import android.widget.Toast
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.eds.EdsMessageHandler
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket.LobbySocketUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class NavigationLogoutComplexEventRouter : ComplexEventRouter {


    companion object {
        const val TAG = "NavigationLogoutRouter"
        val supportedEvents = listOf(
            "doLogout",
            "doLogout_network"
        )
    }

    private fun disconnectLobbySocket() {
        LobbySocketUtility.disconnectSocket()
    }

    /**
     * The relative "url" from the incoming payload is appended to UrlUtility.mrcUrl, so
     * {"url":"/logout"} posts to mrcUrl + "/logout" with an empty body. The callback EventInfo
     * named "doLogout_network" is what brings the response back into route.
     */
    private fun generateDoLogOutNetworkEvent(payload: String): PGEvent {

        val url = JSONObject(payload).optString("url")
        val networkPayload = RouterUtility.createNetworkPayload(
            "POST", "application/x-www-form-urlencoded",
            UrlUtility.mrcUrl + url, ""
        )

        return PGEvent(
            EventInfo(
                "api", "network"
            ),
            networkPayload,
            EventInfo("doLogout_network", "unity_native_callback")
        )
    }

    private fun generateDoLogOutRemoveCookiesEvent(): PGEvent {
        return PGEvent(
            EventInfo(
                "removecookie", "network"
            ),
            "",
            EventInfo("na", "na")
        )
    }

    /**
     * The payload is {"requestArray":[...]} holding one request built from "sprefLoggedInOnce",
     * "long", "set", "user_id_for_otp" and "0". This is the same wrapper shape that
     * generateClearNetworkSPEvent writes out literally.
     */
    private fun generateStoragePgEvent(): PGEvent {
        val spEvents = JSONArray()
        spEvents.put(
            RouterUtility.createSingleSPRequest(
                "sprefLoggedInOnce", "long", "set", "user_id_for_otp", "0"
            )
        )
        val singleEvent = JSONObject()
        singleEvent.put("requestArray", spEvents)
        val payload = singleEvent.toString()


        return PGEvent(
            EventInfo("spevent", "storage"),
            payload,
            EventInfo("na", "na")
        )
    }


    /**
     * One "clear" action on the "NetworkCookies" store, which wipes that whole store rather than a
     * single key.
     */
    private fun generateClearNetworkSPEvent(): PGEvent {
        Log.d(TAG, "generateClearNetworkSPEvent")
        return PGEvent(
            EventInfo("spevent", "storage"),
            "{\"requestArray\":[{\"spName\" : \"NetworkCookies\", \"dataType\" : \"string\", \"action\" : \"clear\", \"key\" : \"\", \"defaultvalue\" : \"\"}]}",
            EventInfo("na", "na")
        )
    }

    /**
     * Final teardown after a successful logout response. Unity unloading is started last, after
     * every native clearing step. The remove-cookie and clear-network events sent here repeat ones
     * the "doLogout_network" branch has just sent.
     */
    private fun navigationBtwRegAndLogin(commInterface: ComplexLayerCommInterface) {
        commInterface.onRouterResponse(generateDoLogOutRemoveCookiesEvent(), true)
        PreferenceManager.getInstance().clearLoginSharedPrefs()
        KrakenApplication.clearSessionVars()
        commInterface.onRouterResponse(generateClearNetworkSPEvent())
        DeepLinkRepository.clearDeepLinkData()
        KrakenApplication.updateRuntimeVar("firstLogin", false)
        EDSUtility.closeNotifierRequestHandler()
        disconnectLobbySocket()
        KrakenUnityBridge.unityGameController.startUnloadingUnityForLogout()
    }


    /**
     * Offline exit for "doLogout": stops the loader started in route and shows a toast on the
     * current activity.
     */
    private fun handleNetworkDisconnected() {
        KrakenUnityBridge.unityGameController.stopLoading()
        Toast.makeText(
            KrakenApplication.currentActivity,
            "Oops! You seem to be disconnected. Kindly retry after sometime",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Called from a coroutine on Dispatchers.IO, so it runs with no ordering against the storage
     * and network events route sends right after launching it.
     */
    private fun logOutInBackgroundState() {
        EdsMessageHandler.isPostLoginRegister = true
        KrakenApplication.runtimeVars.put("USER_TUTORIAL_PATH", "IGD")
        PreferenceManager.getInstance().clearLoginSharedPrefs()
        KrakenApplication.clearSessionVars()
    }

    /**
     * Builds {"isSuccess":true,"result":"{\"logoutStatus\":\"false\"}"}. "result" is a nested JSON
     * string, not an object, and isSuccess is true in every case, so the outcome is carried only
     * by logoutStatus.
     */
    private fun sendResponseToUnity(commInterface: ComplexLayerCommInterface, logOutStatus: String) {
        Log.d(TAG, "sendResponseToUnity:: $logOutStatus")
        val response = JSONObject().apply {
            put("isSuccess", true)
            val result = JSONObject().apply {
                put("logoutStatus", logOutStatus)
            }.toString()
            put("result", result)
        }.toString()

        commInterface.onRouterResponse(
            PGEvent(
                EventInfo("doLogout"),
                response,
                EventInfo("na", "unity_native_callback")
            ), true, true
        )
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Log.d(TAG, "route:: ${pgEvent.eventData.name}")
        Log.d(TAG, "route::payload:: ${pgEvent.payloadInfo}")
        when (pgEvent.eventData.name) {
            "doLogout" -> {
                KrakenUnityBridge.unityGameController.startLoading()
                // The connectivity check comes before any state is touched, so an offline logout
                // leaves the session intact.
                if (!ConnectionStatusReceiver.isNetworkConnected) {
                    sendResponseToUnity(commInterface, "false")
                    handleNetworkDisconnected()
                    return
                }
                // The launched scope is not kept, so nothing cancels or waits for this job.
                CoroutineScope(Dispatchers.IO).launch {
                    logOutInBackgroundState()
                }
                KrakenApplication.runtimeVars.put("isPostLoginRegister", true)
                // The storage request is sent before the logout POST.
                commInterface.onRouterResponse(generateStoragePgEvent(), true)
                commInterface.onRouterResponse(generateDoLogOutNetworkEvent(pgEvent.payloadInfo), true)
            }
            "doLogout_network" -> {
                // A failed logout response reports "false" and stops the loader. Cleanup started by
                // "doLogout" has already run and is not undone.
                if (!RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    sendResponseToUnity(commInterface, "false")
                    KrakenUnityBridge.unityGameController.stopLoading()
                    return
                }
                KrakenApplication.updateRuntimeVar("isUnityOnTop", false)
                commInterface.onRouterResponse(generateClearNetworkSPEvent())
                DeepLinkRepository.clearDeepLinkData()
                EDSUtility.setProcessMessageFlag(false)

                commInterface.onRouterResponse(generateDoLogOutRemoveCookiesEvent(), true)

                // A non-blank body resets the active dynamic flavor to the build flavor. A null or
                // blank body leaves the current flavor as it is.
                val logoutStatusString = RouterUtility.extractBodyFromNetworkResponse(pgEvent.payloadInfo)
                if(!logoutStatusString.isNullOrBlank()) {
                    Log.d(TAG, "setActiveProductFlavor:: ${FlavorManager.getBuildFlavor()}")
                    FlavorManager.resetActiveDynamicFlavorToBuildFlavor()
                }
                navigationBtwRegAndLogin(commInterface)
                // "true" is sent only after the whole teardown in navigationBtwRegAndLogin has
                // run.
                sendResponseToUnity(commInterface, "true")
            }
        }
    }
}
