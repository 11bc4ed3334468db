/*
 * Dispatches EDS events by name to the shared EDSUtility object and attaches the caller's comm
 * interface before every dispatch. The message and zone-request events take their fields from the
 * event's JSON payloadInfo. Event names with no matching branch are ignored.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.eds

import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class EdsComplexEventRouter : ComplexEventRouter {

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        val edsUtility: EDSUtility = EDSUtility
        // The interface is set again on every route call, so EDSUtility holds whichever interface
        // carried the latest event.
        edsUtility.setupCommInterface(commInterface)
        when (pgEvent.eventData.name) {
            "onEdsMessageHandled" -> {
                edsUtility.onEdsMessageHandled()
            }
            "initiateEDSSocket" -> {
                edsUtility.initiateEDSSocket()
            }
            "sendMessage" -> {
                // optString returns an empty string for a missing key, so absent fields reach
                // sendMessage as empty values. A payload that is not valid JSON makes the
                // JSONObject constructor throw.
                val mType = JSONObject(pgEvent.payloadInfo).optString("messageType")
                val json = JSONObject(pgEvent.payloadInfo).optString("jsonStr")
                edsUtility.sendMessage(mType, json)
            }
            "sendEDSRequestForZone" -> {
                val zoneId = JSONObject(pgEvent.payloadInfo).optString("zoneId")
                edsUtility.sendEDSRequestForZone(zoneId)
            }
            "StartPushingEDSToUnity" -> {
                // This is the only branch that turns these two flags on, and it sets both
                // together.
                edsUtility.setClientReadyToReceiveMessages(true)
                edsUtility.setProcessMessageFlag(true)
            }
        }
    }

    companion object {
        const val TAG = "EdsComplexEventRouter"
        /**
         * Lists the same five names that the when in route handles.
         */
        val supportedEvents: List<String> = listOf(
                "initiateEDSSocket",
                "StartPushingEDSToUnity",
                "sendMessage",
                "sendEDSRequestForZone",
                "onEdsMessageHandled"
        )
    }
}
