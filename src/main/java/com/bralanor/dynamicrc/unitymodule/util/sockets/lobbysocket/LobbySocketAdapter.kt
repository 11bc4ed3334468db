/*
 * Keeps one lobby WebSocket connected and passes its server messages to a LobbySocketListener.
 * Connectivity callbacks, socket callbacks and a retry Timer all lead into tryReconnect. Three
 * AtomicBooleans guard it: one for a connect in flight, one for the network being up, and one for
 * a close having been requested. Each successful connect becomes the current socket, starts a
 * fixed-rate heartbeat Timer and sends the ready message. Disconnects and errors stop the
 * heartbeat and queue a retry two seconds later. closeSocket must run before the final disconnect
 * so that no retry is queued afterwards.
 */
package com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket

import android.content.IntentFilter
import android.net.ConnectivityManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.neovisionaries.ws.client.WebSocketException
import java.nio.BufferOverflowException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketFrame

class LobbySocketAdapter(
    private val handlerInterface: LobbySocketListener,
    heartBeatSeconds: Int = 10,
    private val userId: String,
    private val sessionId: String,
) : WebSocketAdapter(), ConnectionStatusReceiver.ConnectivityListener {

    /**
     * Milliseconds between heartbeats. The init block replaces this default with heartBeatSeconds
     * * 1000, so the default of 10 seconds gives 10000.
     */
    private var heartBeatInterval = 3000
    /**
     * The socket that last reached onConnected. It is null until the first connect, and
     * sendMessageToSocket drops messages while it is null.
     */
    private var webSocket: WebSocket? = null
    /**
     * Counts reconnect attempts actually started while the network is up. It is only logged.
     */
    private var socketCount: Int = 0
    private var heartbeatTimer: Timer? = null
    private val timeForRetryOnSocketErrorInMS: Long = 2000 //2 sec
    private var socketConnectionRetryTimer: Timer? = null

    /**
     * True while a connect attempt is in flight. tryReconnect sets it, and onConnected,
     * onConnectError or a failed or skipped attempt clears it, so overlapping triggers start at
     * most one connect.
     */
    private val reConnecting = AtomicBoolean(false)
    /**
     * Starts false, so tryReconnect connects nothing until networkConnected has been called.
     */
    private val networkConnected = AtomicBoolean(false)
    /**
     * Set only by closeSocket and never cleared by this class, so after a close the adapter queues
     * no more retries.
     */
    private val closeRequested = AtomicBoolean(false)

    private var connectionStatusReceiver: ConnectionStatusReceiver

    init {
        heartBeatInterval = heartBeatSeconds * 1000
        // Shared by every adapter and read by LobbySocketMsgSender and onTextMessage. The
        // JSONObject constructor throws if the stored value is not JSON object text.
        msgConstants = JSONObject(KrakenApplication.runtimeVars["lobbysocketMsgConstant"].toString())
        NativeUtil.trackWebsocketLoadPerformance("websocket_load_started")
        connectionStatusReceiver = ConnectionStatusReceiver(this)
        // If no activity is current, nothing is registered, this receiver gets no connectivity
        // broadcasts and the networkConnected flag stays false. unRegisterReceiver undoes this
        // registration.
        KrakenApplication.currentActivity?.registerReceiver(connectionStatusReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Any pending retry is cancelled first, so only one delayed reconnect is queued. A cancelled
     * Timer cannot be reused, so a new one is created. After closeSocket nothing is scheduled.
     */
    private fun scheduleRetryConnectionOfWebSocket(socket: WebSocket) {
        if (closeRequested.get()) return
        socketConnectionRetryTimer?.cancel()
        Logger.d(
            TAG,
            "scheduleRetryConnectionOfWebSocket:: purged = ${socketConnectionRetryTimer?.purge()}"
        )
        socketConnectionRetryTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    Logger.d(TAG, "task is $this")
                    Logger.d(TAG, "TimerTask:: tryReconnect3")
                    tryReconnect(socket)
                }
            }, timeForRetryOnSocketErrorInMS)
        }
    }

    private fun tryReconnect(websocket: WebSocket) {
        Logger.d(TAG, "tryReconnect:: $websocket")
        Logger.d(
            TAG,
            "tryReconnect:: socketOpen = ${websocket.isOpen}, reconnectingStatus = ${reConnecting.get()} and networkStatus = ${networkConnected.get()}"
        )
        // compareAndSet lets only one caller past while an attempt is in flight. This matters
        // because the method runs from retry-timer threads, socket callbacks and connectivity
        // callbacks alike.
        if (!websocket.isOpen && reConnecting.compareAndSet(false, true)) {
            try {
                reConnecting.set(true)
                Logger.i(TAG, "inside adapter connecting socket")

                if (networkConnected.get()) {
                    socketCount++
                    Logger.d(TAG, "tryReconnect:: socketCount is $socketCount", true)
                    // recreate builds a new WebSocket with the same settings, because a socket
                    // that has already connected cannot connect again. The guard stays set until
                    // onConnected or onConnectError releases it.
                    websocket.recreate().connectAsynchronously()
                } else {
                    // No retry is queued while offline, so reconnecting waits for a later
                    // networkConnected or sendMessageToSocket call.
                    reConnecting.set(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reConnecting.set(false)
                // Reached if recreate or connectAsynchronously throws. The guard is released
                // before queuing so that the timer's tryReconnect can pass it.
                scheduleRetryConnectionOfWebSocket(websocket)
            }
        } else {
            Logger.i(
                TAG,
                "tryReconnect :: return from tryReconnect socket status ${websocket.isOpen} reconnecting status ${reConnecting.get()}"
            )
            return
        }
    }

    fun closeSocket() {
        Logger.d(TAG, "closeSocket")
        // Set before the disconnect below, so the onDisconnected it triggers finds the flag and
        // queues no retry.
        closeRequested.set(true)
        if (heartbeatTimer != null) {
            Logger.d(TAG, "closeSocket:: cancel heartbeat timer")
            heartbeatTimer?.cancel()
            heartbeatTimer?.purge()
            heartbeatTimer = null
        }

        if (socketConnectionRetryTimer != null) {
            Logger.d(TAG, "closeSocket:: cancel socketConnectionRetryTimer")
            socketConnectionRetryTimer?.cancel()
            socketConnectionRetryTimer?.purge()
        }

        if (webSocket != null) {
            Logger.d(TAG, "closeSocket:: disconnect websocket $webSocket")
            webSocket?.disconnect()
        }
    }
    /**
     * Only a change from disconnected acts. It marks the network and the handler status as up,
     * then reconnects the current socket if it is closed. Before any socket has connected, it
     * reconnects LobbySocketUtility.firstLobbySocket instead. A call while either flag is already
     * set clears the handler's socketStatus and does nothing else.
     */
    override fun networkConnected() {
        Logger.e(TAG, "networkConnected :: $webSocket")
        if (networkConnected.get() || handlerInterface.socketStatus) {
            handlerInterface.socketStatus = false
            Logger.d(TAG, "networkConnected:: no state change")
        } else {
            handlerInterface.socketStatus = true
            networkConnected.set(true)

            if (webSocket != null && !webSocket!!.isOpen) {
                Logger.d(TAG, "networkConnected:: tryReconnect1:: $webSocket")
                tryReconnect(webSocket!!)
            } else if (webSocket == null) {
                LobbySocketUtility.firstLobbySocket?.let { tryReconnect(it) }
            }
        }
    }

    /**
     * Only clears the flags and does not close the socket. Later tryReconnect calls return without
     * connecting until the network is reported up again.
     */
    override fun networkDisconnected() {
        Logger.e(TAG, "networkDisconnected :: ")
        handlerInterface.socketStatus = false
        networkConnected.set(false)
    }

    override fun onConnectError(websocket: WebSocket?, e: WebSocketException?) {
        super.onConnectError(websocket, e)
        Logger.d(TAG, "onConnectError:: $websocket and execption is ${e?.message}")
        // This releases the guard and schedules a delayed retry.
        reConnecting.set(false)
        websocket?.let { scheduleRetryConnectionOfWebSocket(it) }
    }

    override fun onConnected(
        websocket: WebSocket,
        headers: Map<String, List<String>>
    ) {
        Logger.i(TAG, "onConnected :: Socket connected... $websocket")
        Logger.d(TAG, "old socket is $webSocket")
        // Cancels a retry queued by an earlier error. A late timer would otherwise recreate the
        // old, closed socket and open a second connection.
        socketConnectionRetryTimer?.cancel()
        Logger.d(
            TAG,
            "onConnected $websocket:: cancel retry timer task:: purge = ${socketConnectionRetryTimer?.purge()}",
            true
        )
        reConnecting.set(false)
        NativeUtil.trackWebsocketLoadPerformance("websocket_load_ended")
        // The newly connected socket becomes the one used by sendMessageToSocket and closeSocket.
        webSocket = websocket
        LobbySocketUtility.unsetFirstLobbySocket()

        heartbeatTimer = Timer().apply {
            // A delay of 0 sends the first heartbeat at once, then one every heartBeatInterval ms,
            // e.g. every 10000 ms with the default. The task holds this socket, not the field.
            scheduleAtFixedRate(LobbySocketHeartBeat(websocket), 0, heartBeatInterval.toLong())
        }
        LobbySocketMsgSender.sendReadyMessage(userId, sessionId, websocket)

        val obj = JSONObject()
        obj.put("action", "OnLobbySocketConnected")
        obj.put("data", "")
        handlerInterface.onResponse(obj)
    }

    override fun onDisconnected(
        websocket: WebSocket,
        serverCloseFrame: WebSocketFrame?,
        clientCloseFrame: WebSocketFrame?,
        closedByServer: Boolean
    ) {
        Logger.i(TAG, "onDisconnected :: Socket Disconnected... $websocket")
        // Stops heartbeats to the closed socket. The retry below does nothing once closeSocket has
        // run.
        heartbeatTimer?.cancel()
        heartbeatTimer?.purge()
        websocket.disconnect()
        scheduleRetryConnectionOfWebSocket(websocket)
    }


    override fun onError(websocket: WebSocket, cause: WebSocketException) {
        Logger.d(TAG, "onError:: $websocket and cause is ${cause.message}")
        // A buffer overflow leaves the socket and heartbeat untouched and queues no retry.
        if (cause.cause is BufferOverflowException) {
            Logger.i(TAG, "Socket onSocialLoginError buffer overflow returning")
            return
        }

        if (heartbeatTimer != null) {
            Logger.d(TAG, "onError:: cancel heartbeat timer")
            heartbeatTimer?.cancel()
            heartbeatTimer?.purge()
        }

        if (websocket.isOpen) {
            Logger.d(TAG, "onError:: websocket is open -> disconnect $websocket")
            websocket.disconnect()
        }

        // Skipped while a connect is in flight, because that attempt's onConnectError queues its
        // own retry.
        if (!reConnecting.get()) {
            Logger.d(TAG, "reconnecting not started")
            scheduleRetryConnectionOfWebSocket(websocket)
        }
    }


    override fun onTextMessage(websocket: WebSocket, message: String) {
        try {
            Logger.d(TAG, "onTextMessage :: Received message is :: $message at $websocket")
            Logger.d(TAG, "this socket is $webSocket")

            if (message.isNotEmpty()) {
                val obj = JSONObject(message)
                val mID = obj.getInt("mid")

                // Heartbeat replies are dropped, and every other message is forwarded as the raw
                // string, wrapped as action and data. A message that is not JSON or lacks an
                // integer mid throws and is only logged.
                if (mID != msgConstants.getInt("HEARTBEAT_RES")) {
                    val json = JSONObject()
                    json.put("action", "onServerMessageReceivedFromNative")
                    json.put("data", message)
                    handlerInterface.onResponse(json)
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "onTextMessage :: Exception :: ${e.printStackTrace()}")
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Sends only on an open socket. If the socket is closed, the message is not queued and a
     * reconnect starts instead.
     */
    fun sendMessageToSocket(message: String) {
        Logger.d(TAG, "sendMessageToSocket :: Message needs to send is ::  $message")
        if (webSocket != null) {
            if (webSocket!!.isOpen) {
                webSocket!!.sendText(message)
            } else {
                Logger.d(TAG, "sendMessageToSocket:: tryReconnect2")
                tryReconnect(webSocket!!)
            }
        }
    }

    fun unRegisterReceiver(){
        try {
            // unregisterReceiver throws if this activity has no such registration, e.g. after a
            // second call or when the current activity has changed. The exception is logged, not
            // rethrown.
            KrakenApplication.currentActivity?.unregisterReceiver(connectionStatusReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    companion object {

        const val TAG = "LobbySocketAdapter"

        var msgConstants: JSONObject = JSONObject()

    }
}
