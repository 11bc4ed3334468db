/*
 * Forwards lobby socket commands from PGEvents to LobbySocketUtility, after handing it the current
 * commInterface on each call. Connecting takes all its settings from app state rather than the
 * payload. The heartbeat value comes from runtime vars, the host from UrlUtility, and the user id
 * and SSID from PreferenceManager. Only sending a message reads the payload.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.sockets


import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket.LobbySocketUtility
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class LobbySocketComplexEventRouter : ComplexEventRouter {
    companion object {
        const val TAG = "LobbySocketRouter"
        val supportedEvents: List<String> = listOf(
            "initializeLobbySocket",
            "disconnectLobbySocket",
            "sendLobbySocketMessage"
        )

    }

    /**
     * Reads the text under "msg", a different key from the game-table router's "message". A
     * missing key yields "".
     */
    private fun parseMessageFromPayload(payloadInfo: String) =
        JSONObject(payloadInfo).optString("msg")

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        LobbySocketUtility.setupCommInterface(commInterface)
        // Unmatched names are ignored once setupCommInterface has run.
        when (pgEvent.eventData.name) {
            "initializeLobbySocket" -> {
                // Falls back to 10 when the "lobbyHeartBeatTimer" runtime var is not available.
                val heartBeatTime = RunTimeVarsUtility.getIntRunTimeVar("lobbyHeartBeatTimer", 10)
                val lobbySocketHost = UrlUtility.lobbySocketUrl
                LobbySocketUtility.connectToSocket(
                    heartBeatTime,
                    lobbySocketHost,
                    PreferenceManager.getInstance().userId.toString(),
                    PreferenceManager.getInstance().getSSID()
                )
            }

            "disconnectLobbySocket" ->
                LobbySocketUtility.disconnectSocket()
            "sendLobbySocketMessage" ->
                LobbySocketUtility.sendMessage(parseMessageFromPayload(pgEvent.payloadInfo))
        }
    }


}
