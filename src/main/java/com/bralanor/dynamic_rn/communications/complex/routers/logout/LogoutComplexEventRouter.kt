/*
 * Drives logout as a chain of events: each step sends a storage, network or cookie request through
 * the comm interface, with a callback named after the next step, and that callback comes back into
 * route. Poker flavors run network, then storage, then cookie removal; other flavors run storage,
 * then network, then cookie removal. The caller's callback from DO_LOGOUT is held in a shared
 * companion field, so the final success or failure event can be sent back to it after the
 * intermediate steps.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.logout

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class LogoutComplexEventRouter : ComplexEventRouter {
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {

        // Poker flavors call the network first, then clear storage; other flavors clear storage first.
        if (FlavorManager.isAnyPokerFlavor()) {
            when (pgEvent.eventData.name) {
                "DO_LOGOUT" -> {

                    // Kept for the whole chain because the final success or fail event is sent to
                    // this EventInfo; a missing callback falls back to na/na instead of leaving
                    // the field unset.
                    originalCallbackInfo = pgEvent.callbackData ?: EventInfo("na", "na")
                    commInterface.onRouterResponse(
                        generateDoLogOutNetworkEvent(pgEvent.callbackData?.metaData),
                        true
                    )
                }
                "DO_LOGOUT_NETWORK" -> {
                    // The network reply must be JSON object text, or JSONObject throws. For
                    // {"result":[{"status":"ERROR"}]} the fail event ends the chain, while a
                    // missing result or status gives a value other than ERROR and logout goes on.
                    val result = JSONObject(pgEvent.payloadInfo).optJSONArray("result")
                    val status = result?.optJSONObject(0)?.optString("status")
                    if(status == "ERROR"){
                        commInterface.onRouterResponse(
                            generateDoLogOutFailEvent(),
                            true,
                            true
                        )
                        return
                    }
                    // The network reply text becomes the metaData of the storage event.
                    commInterface.onRouterResponse(
                        generateDoLogoutEvent(pgEvent.payloadInfo),
                        true
                    )
                }
                "DO_LOGOUT_STORAGE" -> {
                    KrakenApplication.clearSessionVars()
                    commInterface.onRouterResponse(generateDoLogOutRemoveCookiesEvent(), true)

                }
                "DO_LOGOUT_REMOVE_COOKIES" -> {
                    // The runtime reset, including the login screen launch, happens before success
                    // is reported to the original caller.
                    resetRuntimeVariable()
                    commInterface.onRouterResponse(generateDoLogOutSuccessEvent(), true, true)
                }
            }
        } else {
            when (pgEvent.eventData.name) {
                "DO_LOGOUT" -> {
                    originalCallbackInfo = pgEvent.callbackData ?: EventInfo("na", "na")
                    commInterface.onRouterResponse(
                        generateDoLogoutEvent(pgEvent.payloadInfo),
                        true
                    )
                }
                "DO_LOGOUT_NETWORK" -> {
                    // No status check here, so in these flavors any network reply moves on to
                    // cookie removal.
                    commInterface.onRouterResponse(generateDoLogOutRemoveCookiesEvent(), true)
                }
                "DO_LOGOUT_STORAGE" -> {
                    KrakenApplication.clearSessionVars()
                    // The URL is read from the metaData of the callback that brought this storage
                    // reply, not from the DO_LOGOUT request.
                    commInterface.onRouterResponse(
                        generateDoLogOutNetworkEvent(pgEvent.callbackData!!.metaData),
                        true
                    )
                }
                "DO_LOGOUT_REMOVE_COOKIES" -> {
                    resetRuntimeVariable()
                    commInterface.onRouterResponse(generateDoLogOutSuccessEvent(), true, true)
                }
            }
        }
    }

    private fun generateDoLogOutRemoveCookiesEvent(): PGEvent {

        var newEventData =
            EventInfo("removecookie", "network")
        var payloadInfo = ""
        var callbackData = EventInfo("DO_LOGOUT_REMOVE_COOKIES", NativeRNCommController.TYPE)

        return PGEvent(newEventData, payloadInfo, callbackData)
    }

    private fun generateDoLogOutSuccessEvent(): PGEvent {

        val jsonObj =JSONObject()
        jsonObj.put("isSuccess",true)
        jsonObj.put("result","")
        var newEventData = EventInfo("na", "na")
        var payloadInfo = jsonObj.toString()

        // The roles swap here: the saved caller callback becomes the target event and na/na
        // becomes the callback, so the reply goes to whoever sent DO_LOGOUT. Reading
        // originalCallbackInfo throws if DO_LOGOUT was not routed first.
        return PGEvent(originalCallbackInfo, payloadInfo, newEventData)
    }


    private fun generateDoLogOutFailEvent(): PGEvent {

        val jsonObj =JSONObject()
        jsonObj.put("isSuccess",false)
        jsonObj.put("result","")
        var newEventData = EventInfo("na", NativeRNCommController.TYPE)
        var payloadInfo = jsonObj.toString()

        // Addressed the same way as success, but with isSuccess false and the callback type set to
        // NativeRNCommController.TYPE.
        return PGEvent(originalCallbackInfo, payloadInfo, newEventData)
    }


    private fun generateDoLogOutNetworkEvent(metaData: String?): PGEvent {
        var newEventData =
            EventInfo("api", "network")
        var payloadInfo: String
        var callbackData = EventInfo("DO_LOGOUT_NETWORK", NativeRNCommController.TYPE)

        // Null metaData is read as {} and a missing url as an empty string. For url /logout, poker
        // flavors send a GET to /logout and other flavors send a POST to UrlUtility.mrcUrl +
        // /logout.
        val url = JSONObject(metaData ?: "{}").optString("url").toString()
        val payloadJsonObject = JSONObject()
        if (FlavorManager.isAnyPokerFlavor()) {
            payloadJsonObject.put("apiType", "GET")
            payloadJsonObject.put("url", url)
        } else {
            payloadJsonObject.put("apiType", "POST")
            payloadJsonObject.put("url", UrlUtility.mrcUrl + url)
        }

        payloadJsonObject.put("contentType", "application/x-www-form-urlencoded")
        payloadJsonObject.put("data", "")

        payloadInfo = payloadJsonObject.toString()

        return PGEvent(newEventData, payloadInfo, callbackData)
    }

    private fun generateDoLogoutEvent(metaData: String): PGEvent {
        var newEventData =
            EventInfo("spevent", "storage", metaData)
        // Asks storage to clear the sprefLoggedInOnce preference; the incoming text is attached as
        // the event's metaData.
        var payloadInfo = "{\"requestArray\":[" +
                "{\"spName\" : \"sprefLoggedInOnce\", \"dataType\" : \"string\", \"action\" : \"clear\", \"key\" : \"\", \"defaultvalue\" : \"\"}" +
                "]}"
        var callbackData = EventInfo("DO_LOGOUT_STORAGE", NativeRNCommController.TYPE)

        return PGEvent(newEventData, payloadInfo, callbackData)
    }

    companion object {
        /**
         * Lives in the companion, so all instances share one value and a new DO_LOGOUT overwrites
         * it even while another chain is still in progress.
         */
        private lateinit var originalCallbackInfo: EventInfo

        /**
         * Every name except DO_LOGOUT is also a callback name this router issues itself, so each
         * step's reply returns here.
         */
        val supportedEvents: List<String> = listOf("DO_LOGOUT", "DO_LOGOUT_STORAGE", "DO_LOGOUT_NETWORK", "DO_LOGOUT_REMOVE_COOKIES")

    }

    private fun resetRuntimeVariable() {
        FlavorManager.resetActiveDynamicFlavorToBuildFlavor()
        KrakenApplication.updateRuntimeVar("isUnityOnTop", false)
        KrakenApplication.runtimeVars.put("firstLogin", false)
        KrakenApplication.runtimeVars.put("USER_TUTORIAL_PATH", "IGD")
        NativeUtil.launchLoginActivity()
    }
}
