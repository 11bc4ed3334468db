/*
 * Answers a DOWNTIME event by asking the native layer to open a full-screen downtime webview.
 * sendDowntimeEvent builds a PGEvent whose callback name, URL and orientation depend on whether
 * the RC flavor is active. It dispatches that event through the comm interface only while the
 * IS_DOWN_TIME_ENABLED runtime flag is still false.
 */
package com.bralanor.coregame.common.communication.routers.downtime

import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class DowntimeComplexEventRouter : ComplexEventRouter {
    companion object {
        val supportedEvents = listOf("DOWNTIME")
        const val TAG = "DowntimeComplexEvent"
    }

    /**
     * Send Downtime event
     */
    private fun sendDowntimeEvent(clci: ComplexLayerCommInterface) {
        //Creating Downtime wrapper event
        val flavorManager = FlavorManager
        // RC builds use the unity callback, landscape orientation and the RC URL. Other builds use
        // the rn callback, portrait orientation and the other URL.
        val webviewCallback =
                if (flavorManager.isActiveFlavorRC()) "unity_native_callback" else "rn_native_callback"
        val rulesEvent = EventInfo("UNITY_CREATE_WEBVIEW", webviewCallback)

        //Downtime webview callback
        val callbackEvent = if (flavorManager.isActiveFlavorRC()) {
            EventInfo("", "unity_native_callback")
        } else {
            EventInfo("", "rn_native_callback")
        }

        //Webview data
        val webViewData = JSONObject().put("webviewId", "1234")
        webViewData.put(
                "url", when {
                    flavorManager.isActiveFlavorRC() -> UrlUtility.mrcUrl
                    else -> UrlUtility.my11circleUrl
                }
        )
        webViewData.put("isBackgroundTransparent", false)
        webViewData.put("webviewType", "FULLSCREEN")
        webViewData.put("orientation", if (flavorManager.isActiveFlavorRC()) "landscape" else "portrait")

        // metaData is stored as a JSON string inside the payload, not as a nested object, so
        // receivers must parse it again.
        val metaData = JSONObject().put("down_time", true)
        webViewData.put("metaData", metaData.toString())

        //Downtime pgEvent
        val downtimeEvent = PGEvent(rulesEvent, webViewData.toString(), callbackEvent)

        //Send downtime event only once
        val isDowntimeEnabled = RunTimeVarsUtility.getBooleanRunTimeVar("IS_DOWN_TIME_ENABLED", false)
        // The flag is set before the event is sent, so a DOWNTIME event that arrives later finds
        // it true and sends nothing. The event is still built on every call.
        if (!isDowntimeEnabled) {
            KrakenApplication.updateRuntimeVar("IS_DOWN_TIME_ENABLED", true)
            clci.onRouterResponse(downtimeEvent, true)
            Logger.e(TAG, "sendDowntimeEvent :: Downtime page started...")
        }
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        // Only the exact name "DOWNTIME" is acted on; any other event passed here is ignored.
        val eventName = pgEvent.eventData.name
        if (eventName == "DOWNTIME") {
            Log.d(TAG, "DOWNTIME")
            sendDowntimeEvent(commInterface)
        }
    }

}
