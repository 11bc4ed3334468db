/*
 * Wraps one WebSocket client connection and reports connect, disconnect, message and error events
 * to a SocketEventListener, each tagged with uniqueUUID and socketId. The constructor checks the
 * timeout and connects at once. Once heartbeat data is set, a cycle runs: the heartbeat timer
 * sends a ping and arms a pong timer, and a matching heartbeat reply stops the pong timer and
 * re-arms the heartbeat timer. If the pong timer fires first, the socket is disconnected. The two
 * timer ids are the shared state, and both are guarded by locking on this instance.
 */
package com.bralanor.pgwebsocket.socket

import android.util.Log
import com.bralanor.pgwebsocket.listener.SocketEventListener
import com.bralanor.pgwebsocket.timertask.PGTimerHandler
import com.bralanor.pgwebsocket.timertask.PGTimerTask
import com.neovisionaries.ws.client.WebSocketException
import org.json.JSONException
import org.json.JSONObject
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame
import com.neovisionaries.ws.client.WebSocketState

class PGNeoSocket(
    private val uniqueUUID: String,
    private val hostUrl: String,
    private val socketId: Int,
    private val pongTimeout: Long,
    private val heartbeatInterval: Long,
    private val expectedClassId: Int,
    private val timeout: Int,
    private val listenerInterface: SocketEventListener
) : WebSocketAdapter() {

    /**
     * Stays null until a connect succeeds, and is set back to null by disconnect. isConnected
     * treats null as not connected.
     */
    private var webSocket: WebSocket? = null
    private val socketFactory: WebSocketFactory
    private var heartbeatJson: JSONObject? = null
    /**
     * Each ping writes the current value into the heartbeat JSON's "id" and then increments it.
     * stopHeartbeat resets it to 0.
     */
    private var pingId = 0
    /**
     * A value of -1 means no timer is pending. Both this field and heartbeatTimerId are tested
     * with >= 0 by the start methods and the timer tasks.
     */
    private var pongTimerId = -1
    private var heartbeatTimerId = -1

    companion object {
        private const val LOG_PREFIX = "PGSOCKET"
    }

    init {
        socketFactory = WebSocketFactory()
        // Zero passes this check. The check runs before connect, so a negative value throws before
        // any socket is created.
        if (timeout < 0)
            throw IllegalArgumentException("timeout value cannot be negative.")
        socketFactory.connectionTimeout = timeout
        // connect catches its own exceptions, so a failed first connect reaches the listener
        // through onError instead of making the constructor throw.
        connect(hostUrl)
    }

    fun startHeartbeatTimer() {
        Log.d(LOG_PREFIX, "Starting heartBeat timer for socket $socketId")
        synchronized(this) {
            // Nothing to do while either the heartbeat or the pong timer is running.
            if (heartbeatTimerId >= 0 || pongTimerId >= 0)
                return

            val heartbeatTimerTask = HeartbeatTimerTask()
            // The id is kept so stopHeartbeatTimer can clear it. A task that fires after its id
            // was reset to -1 does nothing.
            heartbeatTimerId = PGTimerHandler.setPGTimeout(heartbeatInterval, heartbeatTimerTask)
        }
    }

    fun startPongTimer() {
        Log.d(LOG_PREFIX, "Starting pong timer for socket $socketId")
        synchronized(this) {
            val pongTimerTask = PongTimerTask()
            // sendPing calls this, so every ping gets its own deadline of pongTimeout.
            pongTimerId = PGTimerHandler.setPGTimeout(pongTimeout, pongTimerTask)
        }
    }

    fun stopHeartbeat() {
        Log.d(LOG_PREFIX, "stopHearBeat for socket $socketId")
        pingId = 0
        stopPongTimer()
        stopHeartbeatTimer()
    }

    @Synchronized
    fun stopPongTimer() {
        PGTimerHandler.clearPGTimeout(pongTimerId)
        pongTimerId = -1
    }

    fun sendPing() {
        try {
            // The id takes pingId before the increment, so the first ping sends 0, the next sends
            // 1, and so on.
            heartbeatJson?.put("id", pingId++)
            heartbeatJson?.put("st", System.currentTimeMillis())
            heartbeatJson?.put("systime", System.currentTimeMillis())
            Log.d(LOG_PREFIX, "Pinging $heartbeatJson socketID = $socketId")
            sendMessage(heartbeatJson.toString() + "\r")
            startPongTimer()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun connect(strHost: String) {
        Log.d(LOG_PREFIX, strHost)
        // A socket in any state other than CLOSED is left alone. webSocket is assigned only after
        // connect() returns, so a failed attempt leaves it null.
        if (!isConnected()) {
            webSocket = null
            try {
                val socket = socketFactory.createSocket(strHost, socketFactory.connectionTimeout)
                socket.addListener(this)
                socket.connect()
                webSocket = socket
                socket.flush()
            } catch (e: Exception) {
                Log.w(LOG_PREFIX, e)
                listenerInterface.onError(uniqueUUID, socketId, e.toString())
            }
        }
    }

    override fun onConnected(websocket: WebSocket?, headers: Map<String, List<String>>?) {
        listenerInterface.onSocketConnected(uniqueUUID, socketId)
    }

    override fun onConnectError(websocket: WebSocket?, exception: WebSocketException) {
        exception.cause?.printStackTrace()
        listenerInterface.onError(uniqueUUID, socketId, exception.toString())
        synchronized(this) {
            if (webSocket != null) {
                disconnect()
            }
        }
    }

    override fun onDisconnected(websocket: WebSocket?, serverCloseFrame: WebSocketFrame?, clientCloseFrame: WebSocketFrame?, closedByServer: Boolean) {
        listenerInterface.onSocketDisconnected(uniqueUUID, socketId)
    }

    override fun onTextMessage(websocket: WebSocket?, text: String) {
        try {
            // Any text containing "heartbeat" is kept from the listener. It counts as a pong only
            // when value.classID equals expectedClassId. A missing "value" object throws and is
            // reported through onError.
            if (text.contains("heartbeat")) {
                Log.d(LOG_PREFIX, "onTextMessage -> text $text" + "aaid = $socketId")
                val jsonObject = JSONObject(text).getJSONObject("value")
                if (jsonObject.isNull("classID")) return
                if (jsonObject.getInt("classID") != expectedClassId) return

                Log.d(LOG_PREFIX, "Pong received for socket $socketId")
                synchronized(this) {
                    // A reply that arrives after the pong timer fired or was stopped does not
                    // restart the heartbeat.
                    if (pongTimerId >= 0) {
                        stopPongTimer()
                        // The pong timer has to be stopped first, because startHeartbeatTimer
                        // returns early while pongTimerId is still >= 0.
                        startHeartbeatTimer()
                    }
                }
            } else {
                listenerInterface.onMessageReceived(uniqueUUID, socketId, text)
            }
        } catch (e3: Exception) {
            e3.printStackTrace()
            listenerInterface.onError(uniqueUUID, socketId, e3.toString())
        }

    }

    fun setHeartbeatData(socketData: String) {
        try {
            // If the JSON is invalid, the previous heartbeatJson is kept and no timer is started.
            heartbeatJson = JSONObject(socketData)
            startHeartbeatTimer()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun sendMessage(message: String) {
        try {
            if (isConnected()) {
                webSocket?.sendText(message)
                // Heartbeat messages are still sent, but they are not logged.
                if (message.contains("heartbeat")) return

                Log.d(LOG_PREFIX, "sent: $message")
            } else {
                Log.d(LOG_PREFIX, "sendMessage -> not Connected $socketId")
                // When there is no live socket, the listener hears about a disconnect rather than
                // an error.
                listenerInterface.onSocketDisconnected(uniqueUUID, socketId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listenerInterface.onError(uniqueUUID, socketId, e.toString())
        }

    }

    @Synchronized
    fun stopHeartbeatTimer() {
        PGTimerHandler.clearPGTimeout(heartbeatTimerId)
        heartbeatTimerId = -1
    }

    fun disconnect() {
        Log.d(LOG_PREFIX, "disconnect")
        // Both timers are cleared first, so no ping or pong timeout can fire after the disconnect.
        stopPongTimer()
        stopHeartbeatTimer()
        if (isConnected()) {
            try {
                webSocket?.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
                listenerInterface.onError(uniqueUUID, socketId, e.toString())
            }
        } else {
            Log.d(LOG_PREFIX, "Socket disconnect -> not connected")
            // No socket callback will arrive here, so the listener is told directly.
            listenerInterface.onSocketDisconnected(uniqueUUID, socketId)
        }
        // Clearing the reference lets a later connect create a fresh socket.
        webSocket = null
    }

    fun isConnected(): Boolean {
        val socket = webSocket ?: return false
        val state: WebSocketState = socket.state
        // Any state other than CLOSED counts as connected, including states where the socket is
        // still opening or closing.
        return state != WebSocketState.CLOSED
    }

    private inner class PongTimerTask : PGTimerTask() {

        override fun run() {
            super.run()
            // This locks the outer socket, the same lock that the start and stop methods use.
            synchronized(this@PGNeoSocket) {
                if (pongTimerId >= 0) {
                    // Cleared before disconnect() runs, so its stopPongTimer only sees -1. The
                    // disconnect is reported once, by disconnect() or the socket's onDisconnected.
                    pongTimerId = -1
                    Log.d(LOG_PREFIX, "Pong not received $socketId")
                    disconnect()
                }
            }
        }
    }

    private inner class HeartbeatTimerTask : PGTimerTask() {

        override fun run() {
            super.run()
            synchronized(this@PGNeoSocket) {
                if (heartbeatTimerId >= 0) {
                    // The id is reset before sendPing, so that when the pong arrives,
                    // startHeartbeatTimer sees -1 and can arm the next heartbeat.
                    heartbeatTimerId = -1
                    sendPing()
                }
            }
        }

    }
}
