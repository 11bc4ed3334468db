// Stand-in for the maker's notifier client (not in this tree; its wire format is not known). It keeps
// one WebSocket (nv-websocket) to the notifier URL and speaks plain JSON text frames: on connecting it
// sends {"type":"register", userId, channelId, appVersion, clientType, ssid}; a zone request is
// {"type":"zoneRequest", userId, zoneId}; a message is {"type":<messageType>, "message":<its JSON>}.
// Received frames {"action":"add"|"delete", "zone", "messages"} go to the handler's addMessages /
// deleteMessages. A lost or failed connection is retried as many times as ConfigProps allows, then
// reported to errorCallback.
package com.bralanor.nativenotifierClient.handlers

import com.bralanor.nativenotifierClient.config.ConfigProps
import com.bralanor.nativenotifierClient.util.NotifierAddObject
import com.bralanor.nativenotifierClient.util.NotifierDeleteObject
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame
import org.json.JSONObject

class NotifierRequestHandler {
    @Volatile
    private var socket: WebSocket? = null
    private var handler: INotifierMessageHandler? = null
    private var registration = ""
    private var reconnectAttempts = 0
    private var reconnectsLeft = 0
    @Volatile
    private var closed = false

    private val listener = object : WebSocketAdapter() {
        override fun onConnected(websocket: WebSocket, headers: MutableMap<String, MutableList<String>>?) {
            reconnectsLeft = reconnectAttempts
            websocket.sendText(registration)
        }

        override fun onTextMessage(websocket: WebSocket, text: String) {
            try {
                val frame = JSONObject(text)
                val zone = frame.optString("zone")
                val messages = frame.optString("messages")
                when (frame.optString("action")) {
                    "add" -> handler?.addMessages(NotifierAddObject(zone, messages))
                    "delete" -> handler?.deleteMessages(NotifierDeleteObject(zone, messages))
                }
            } catch (e: Exception) {
                handler?.errorCallback(e)
            }
        }

        override fun onConnectError(websocket: WebSocket, exception: WebSocketException) {
            reconnectOrFail(websocket, exception)
        }

        override fun onDisconnected(
            websocket: WebSocket,
            serverCloseFrame: WebSocketFrame?,
            clientCloseFrame: WebSocketFrame?,
            closedByServer: Boolean,
        ) {
            reconnectOrFail(websocket, null)
        }
    }

    fun initNotifierConn(
        url: String,
        userId: Long,
        channelId: Int,
        messageHandler: INotifierMessageHandler,
        configProps: ConfigProps,
        appVersion: String,
        clientType: Int,
        ssid: String?,
    ) {
        handler = messageHandler
        reconnectAttempts = configProps.reconnectAttempts
        reconnectsLeft = reconnectAttempts
        registration = JSONObject()
            .put("type", "register")
            .put("userId", userId)
            .put("channelId", channelId)
            .put("appVersion", appVersion)
            .put("clientType", clientType)
            .put("ssid", ssid)
            .toString()
        connect(WebSocketFactory().createSocket(url).addListener(listener))
    }

    fun sendRequestForZone(userId: Long, zoneId: Int) {
        socket?.sendText(JSONObject().put("type", "zoneRequest").put("userId", userId).put("zoneId", zoneId).toString())
    }

    fun sendMessage(messageType: String, message: String) {
        socket?.sendText(JSONObject().put("type", messageType).put("message", JSONObject(message)).toString())
    }

    fun closeSession() {
        closed = true
        socket?.disconnect()
    }

    @Synchronized
    private fun connect(websocket: WebSocket) {
        // Kept before connecting, so that a failure reported at once is known to be this socket's.
        socket = websocket
        websocket.connectAsynchronously()
    }

    @Synchronized
    private fun reconnectOrFail(websocket: WebSocket, cause: Throwable?) {
        if (closed || websocket !== socket) return
        if (reconnectsLeft > 0) {
            reconnectsLeft--
            connect(websocket.recreate())
        } else {
            handler?.errorCallback(cause)
        }
    }
}
