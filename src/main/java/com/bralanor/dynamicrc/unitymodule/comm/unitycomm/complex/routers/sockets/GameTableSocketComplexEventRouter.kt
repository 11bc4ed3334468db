/*
 * Forwards game-table socket commands from PGEvents to GameTableSocketUtility. Each route call
 * first hands the utility this call's commInterface. It then picks a utility method by event name
 * and reads that method's arguments from the JSON payload. Every handled event passes an aaid
 * Long, which the utility receives alongside the other values. Unmatched names do nothing beyond
 * the setup call.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.sockets


import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.dynamicrc.unitymodule.util.sockets.gametablesocket.GameTableSocketUtility
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class GameTableSocketComplexEventRouter : ComplexEventRouter {
    companion object {
        const val TAG = "GameTableSocket"
        val supportedEvents: List<String> = listOf(
            "connectGameTableSocket",
            "disconnectGameTableSocket",
            "sendMessageToGameTableSocket",
            "startHeartBeatGT",
            "stopHeartBeatGT",
            "changeTournamentId"
        )

    }

    /**
     * Reads the text under "message"; a missing key yields "".
     */
    private fun parseMessageFromPayload(payloadInfo: String) =
        JSONObject(payloadInfo).optString("message")

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        // This runs for every event, before the when, so even an unmatched name updates the
        // utility's commInterface.
        GameTableSocketUtility.setupCommInterface(commInterface)
        when (pgEvent.eventData.name) {
            "startHeartBeatGT" -> {
                val socketData: String =
                    JSONObject(pgEvent.payloadInfo).optString("socketData")
                // optLong returns 0 when aaid is missing or not numeric, so such payloads pass
                // aaid 0. The same holds for tournamentID below.
                val aaid: Long = JSONObject(pgEvent.payloadInfo).optLong("aaid")
                GameTableSocketUtility.startHeartBeatGT(aaid, socketData)
            }

            "stopHeartBeatGT" ->
                GameTableSocketUtility.stopHearBeatGT(
                    JSONObject(pgEvent.payloadInfo).optLong("aaid")
                )

            "connectGameTableSocket" ->
                GameTableSocketUtility.createNewSocket(
                    JSONObject(pgEvent.payloadInfo).optString("url"),
                    JSONObject(pgEvent.payloadInfo).optLong("aaid")
                )

            "disconnectGameTableSocket" ->
                GameTableSocketUtility.disconnect(
                    JSONObject(pgEvent.payloadInfo).optLong("aaid")
                )

            "changeTournamentId" ->
                GameTableSocketUtility.changeTournamentId(
                    JSONObject(pgEvent.payloadInfo).optLong("aaid"),
                    JSONObject(pgEvent.payloadInfo).optLong("tournamentID")
                )

            "sendMessageToGameTableSocket" ->
                GameTableSocketUtility.sendMessage(
                    parseMessageFromPayload(pgEvent.payloadInfo),
                    JSONObject(pgEvent.payloadInfo).optLong("aaid")
                )
        }
    }
}
