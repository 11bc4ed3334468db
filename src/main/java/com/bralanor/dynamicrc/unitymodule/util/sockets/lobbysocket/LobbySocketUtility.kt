/*
 * Keeps one lobby WebSocket connection in process-wide state. connectToSocket builds an adapter
 * and a nv-websocket-client socket, then connects while blocking. The adapter reports back through
 * this object as its LobbySocketListener. onResponse turns each incoming JSON message into a
 * PGEvent for the comm interface, which must be set by setupCommInterface first or responses are
 * dropped. sendMessage and disconnectSocket act through the adapter, so they do nothing before a
 * connect or after a disconnect.
 */
package com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import java.net.URI

import org.json.JSONObject

import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketFactory

object LobbySocketUtility : LobbySocketListener {

    private const val TAG = "LobbySocketUtility"

    private var lobbySocketAdapter: LobbySocketAdapter? = null
    /**
     * Set true by each connect attempt and false by disconnectSocket; the adapter reads and
     * changes it through getSocketStatus and setSocketStatus.
     */
    private var isFirstSocketCreation = false
    var firstLobbySocket: WebSocket? = null
        private set
    var eventCommInterface: ComplexLayerCommInterface? = null

    fun connectToSocket(accountId: Int, url: String, userId: String, sessionId: String) {
        // The session id is a credential and is kept out of the log
        Logger.i(TAG, "connectToSocket :: Connecting to the socket:: $accountId :: $url :: $userId")
        isFirstSocketCreation = true
        try {
            lobbySocketAdapter = LobbySocketAdapter(this, accountId, userId, sessionId)

            val mBuilder = WebSocketFactory()
            // Limits the SNI server names to the URL's host, so a URL with no host makes this
            // array hold null.
            val socketHosts = arrayOf((URI(url)).host)
            mBuilder.serverNames = socketHosts
            // The connection timeout in milliseconds comes from a runtime variable, with 500 when
            // it is absent.
            val lobbySocket = mBuilder.createSocket(url, RunTimeVarsUtility.getIntRunTimeVar("lobbyConnectionRequestTimeout_ms", 500))

            // The listener is attached before connect, so callbacks raised during connecting reach
            // the adapter.
            lobbySocket.addListener(lobbySocketAdapter)
            // connect blocks until the handshake ends and throws on failure, so the catch below is
            // reached before firstLobbySocket is set.
            lobbySocket.connect()
            // Set only after a successful connect, so a failed attempt keeps the earlier socket
            // here while isFirstSocketCreation stays true.
            firstLobbySocket = lobbySocket

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.i(TAG, "connectToSocket :: Exception in connecting to the socket :: $e")
            e.printStackTrace()
        }

    }

    fun disconnectSocket() {
        Logger.d(TAG, "disconnectSocket")
        isFirstSocketCreation = false
        // Nulling the adapter after closing makes later calls no-ops; firstLobbySocket is left
        // alone and is cleared only by unsetFirstLobbySocket.
        if (lobbySocketAdapter != null) {
            lobbySocketAdapter?.closeSocket()
            lobbySocketAdapter?.unRegisterReceiver()
            lobbySocketAdapter = null
            Logger.d(TAG, "disconnectSocket:: disconnected")
        }
    }

    override fun onResponse(data: JSONObject) {
        Logger.i(TAG, "onResponse :: Got Response from the Adapter class :: $data")
        // A local copy lets the mutable property be smart-cast to non-null.
        val eventCommInterface = eventCommInterface
        if (eventCommInterface != null) {
            // optString gives "" for a missing key; for {"action":"a","data":"d"} the event is
            // named a, with payload {"isSuccess":true,"result":"d"}.
            val eventInfo = EventInfo(data.optString("action"))
            val callbackEventInfo = EventInfo("", "unity_native_callback")
            val responseData = JSONObject().apply {
                put("isSuccess", true)
                put("result", data.optString("data"))
            }.toString()
            val event = PGEvent(eventInfo, responseData, callbackEventInfo)
            eventCommInterface.onRouterResponse(event, true, true)
        }
    }

    fun sendMessage(message: String) {
        Logger.d(TAG, "sendMessage")
        if (lobbySocketAdapter != null && lobbySocketAdapter != null) {
            lobbySocketAdapter?.sendMessageToSocket(message)
        }
    }

    override fun getSocketStatus(): Boolean {
        Logger.e(TAG, "getSocketStatus :: $isFirstSocketCreation")
        return isFirstSocketCreation
    }

    override fun setSocketStatus(isFirstSocketCreation: Boolean) {
        Logger.e(TAG, "setSocketStatus :: Status = $isFirstSocketCreation")
        this.isFirstSocketCreation = isFirstSocketCreation
    }

    fun setupCommInterface(commInterface: ComplexLayerCommInterface) {
        eventCommInterface = commInterface
    }

    fun unsetFirstLobbySocket() {
        firstLobbySocket = null
    }
}
