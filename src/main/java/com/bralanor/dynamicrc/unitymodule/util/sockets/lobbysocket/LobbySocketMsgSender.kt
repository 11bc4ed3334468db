/*
 * Builds the lobby socket's outgoing JSON messages and sends them as text, taking each mid from
 * LobbySocketAdapter.msgConstants. If no adapter has been constructed yet, that object is empty,
 * so getInt throws and the message is not sent. Every failure is printed and swallowed, so callers
 * never see an error.
 */
package com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket

import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import org.json.JSONArray
import org.json.JSONObject
import com.neovisionaries.ws.client.WebSocket

object LobbySocketMsgSender {
    private const val TAG = "LobbySocketMsgSender"

    fun sendHeartBeat(webSocket: WebSocket) {
        try {
            Logger.e(
                TAG,
                "sendHeartBeat :: Mid is :: ${LobbySocketAdapter.msgConstants.getInt("HEARTBEAT_REQ")}"
            )
            val hbObj = JSONObject()
            // A heartbeat request carries only the mid field.
            hbObj.put("mid", LobbySocketAdapter.msgConstants.getInt("HEARTBEAT_REQ"))
            webSocket.sendText(hbObj.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendReadyMessage(userId: String, session: String, webSocket: WebSocket) {
        try {
            val supportedCashTabsList: Array<String> = arrayOf("21", "27", "28", "30")
            val supportedCashTabs = JSONArray(supportedCashTabsList)
            val obj = JSONObject()
            obj.put("mid", LobbySocketAdapter.msgConstants.getInt("READY"))
            obj.put("channelId", 3)
            obj.put("jSessionId", session)
            obj.put("isMobile", true)
            obj.put("isOfflineRE", true)
            // The tab list is added only when isAnyPokerFlavor returns false. Otherwise the ready
            // message carries just the mid, channel, session and the two flags.
            if (!FlavorManager.isAnyPokerFlavor()) obj.put("supportedCashTabs", supportedCashTabs)
            webSocket.sendText(obj.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
