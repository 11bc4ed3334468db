/*
 * Dispatches navigation events by name: the two loading events go straight to the Unity game
 * controller, and the call and email events each read one string field from the JSON payload and
 * hand it to NavigationUtility. supportedEvents holds the same six names the when in route
 * handles, and any other name falls through without effect.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.navigation

import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.util.navigation.NavigationUtility
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class NavigationComplexEventRouter : ComplexEventRouter {

    companion object {
        const val TAG = "NavigationRouter"
        val supportedEvents = listOf(
            "callRelationshipManager",
            "emailToRelationshipManager",
            "emailValidation",
            "quitOnBackButtonPress",
            "startLoading",
            "stopLoading"
        )
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        val eventName = pgEvent.eventData.name
        when (eventName) {
            "startLoading" -> KrakenUnityBridge.unityGameController.startLoading()
            "stopLoading" -> KrakenUnityBridge.unityGameController.stopLoading()
            "callRelationshipManager" -> {
                // optString gives a default rather than throwing when "mobileNumber" is absent,
                // but a payload that is not valid JSON makes the JSONObject constructor throw out
                // of route; the two email branches below behave the same way with "mailId".
                NavigationUtility.startCallIntent(JSONObject(pgEvent.payloadInfo).optString("mobileNumber"))
            }
            "emailValidation" -> {
                NavigationUtility.startEmailValidationIntent(JSONObject(pgEvent.payloadInfo).optString("mailId"))
            }
            "emailToRelationshipManager" -> {
                NavigationUtility.startEmailIntent(JSONObject(pgEvent.payloadInfo).optString("mailId"))
            }
            "quitOnBackButtonPress" -> {
                NavigationUtility.quitOnBackPressButton()
            }
        }
    }
}
