/*
 * Manages one WebSocket connection for the table identified by AAID: it turns socket events into
 * JSON action objects for the GameTableListener and runs a ping/pong heartbeat over the same
 * socket. initiateConnection opens the socket asynchronously, and onConnected reports
 * OnSocketOpen. sendHeartBeat stores a template and arms the ping timer; when that fires, the
 * template goes out and a pong timer starts. A matching heartbeat reply cancels the pong timer and
 * re-arms the ping timer, while a pong timeout reports OnGTHeartBeatFailed and disconnects. Timer
 * IDs are shared state guarded by locking the adapter, and every teardown path ends in
 * sendDisconnectToUnity.
 */
package com.bralanor.dynamicrc.unitymodule.util.sockets.gametablesocket

import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.util.logger.LoggerUtility
import com.neovisionaries.ws.client.WebSocketException
import com.bralanor.pgwebsocket.timertask.PGTimerHandler
import com.bralanor.pgwebsocket.timertask.PGTimerTask
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame
import com.neovisionaries.ws.client.WebSocketState
import java.net.URI
import org.json.JSONException
import org.json.JSONObject

/**
 * AAID tags every action sent to handlerInterface and every log line, so the listener can tell
 * which table a callback came from.
 */
class GameTableSocketAdapter (private val handlerInterface: GameTableListener,
                              hostUrl: String,
                              private var AAID: Long
                              ) : WebSocketAdapter() {

    
    private val TAG = "GameTableSocketAdapter"
    private var mWebSocket: WebSocket? = null
    private var socketFactory: WebSocketFactory? = null
    /**
     * Read once at construction and used as the delay of the pong timer passed to setPGTimeout.
     */
    private var MAX_PONG_INTERVAL = RunTimeVarsUtility.getIntRunTimeVar("max_pong_interval")
    /**
     * Applied to the WebSocketFactory when it is first created; that library counts it in
     * milliseconds.
     */
    private var GT_WS_CONNECTION_TIMEOUT = 5000
    /**
     * Read once at construction and used as the delay between a pong, or the first sendHeartBeat,
     * and the next ping.
     */
    private var HEART_BEAT_TIMER = RunTimeVarsUtility.getIntRunTimeVar("heart_beat_timer")
    private var HEART_BEAT_RESPONSE = 2097154
    /**
     * Set by disconnect and reset to false by each initiateConnection. When true,
     * sendDisconnectToUnity does not report OnSocketDisconnected.
     */
    private var isUserInitiated: Boolean = false
    /**
     * Heartbeat template, replaced by sendHeartBeat and then changed in place by every ping (id,
     * st, systime) and by changeTournamentId.
     */
    private var mDataObject = JSONObject()
    /**
     * A value of -1 means no timer is pending. The timer tasks check this under the lock, so a
     * task that fires after being cleared does nothing.
     */
    private var pongTimerID: Int = -1
    private var pingTimerID: Int = -1
    /**
     * Sequence number for pings, written before incrementing, so the first ping after
     * stopHeartBeat carries id 0.
     */
    private var pingCount: Int = 0

    private fun addLogsIntoLogger(s: String){
        LoggerUtility.addLogs(AAID.toString(), s)
    }


    /**
     * Needs a template that already has a "value" object. Otherwise getJSONObject throws, and the
     * exception is only printed. The nested object is edited in place, so later pings carry the
     * new tournamentid.
     */
    fun changeTournamentId(tournamentId: Long) {
        Logger.d("HeartBeatData", "change Tournament Id $tournamentId")
        try {
            val value = mDataObject.getJSONObject("value")
            value.put("tournamentid", tournamentId)
            mDataObject.put("value", value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Every state except CLOSED counts as connected, including CREATED, CONNECTING and CLOSING. A
     * null socket counts as not connected.
     */
    private fun isConnected(): Boolean {
        var isConnectionEstablished = false
        mWebSocket?.let {
            var state = WebSocketState.CLOSED
            state = it.state
            isConnectionEstablished = state != WebSocketState.CLOSED
        }
        Logger.d(TAG, "isConnected :: State is :: $isConnectionEstablished")
        return isConnectionEstablished
    }

    private fun stopPingTimer() {
        synchronized(this) {
            PGTimerHandler.clearPGTimeout(pingTimerID)
            pingTimerID = -1
        }
    }

    private fun stopPongTimer() {
        synchronized(this) {
            PGTimerHandler.clearPGTimeout(pongTimerID)
            pongTimerID = -1
        }
    }

    /**
     * Runs only while mWebSocket is set and clears it, so whichever path tears down first reports
     * the disconnect and any later caller finds null and does nothing.
     */
    @Throws(JSONException::class)
    private fun sendDisconnectToUnity(){
        synchronized(this) {
            if (mWebSocket != null) {
                stopHeartBeat()
                // Detach this adapter from the socket's listeners
                mWebSocket?.let {
                    it.removeListener(this)
                }
                mWebSocket = null
                if (!isUserInitiated) {
                    handlerInterface.onResponse(JSONObject().apply {
                        put("action", "OnSocketDisconnected")
                        put("aaid", AAID)
                    })
                }
            }
        }
    }

    /**
     * Stores the flag before teardown, so sendDisconnectToUnity can tell a user request from a
     * failure path, which always passes false. The socket is closed only when it is not already
     * CLOSED, but the adapter is detached in every case.
     */
    @Throws(JSONException::class)
    fun disconnect(isUserInitiated: Boolean) {
        Logger.d(TAG, "disconnect :: Socket Disconnect called :: Initiated by User $isUserInitiated :: aaid => $AAID")
        synchronized(this) {
            this.isUserInitiated = isUserInitiated
            stopHeartBeat()
            if (isConnected()){
                try {
                    addLogsIntoLogger("WEBSOCKET :: ${mWebSocket?.socket?.hashCode()} :: disconnect :: aaid = $AAID")
                    mWebSocket?.disconnect()
                }catch (e: Exception){
                    Logger.e(TAG,"disconnect :: Got Exception :: ${e.printStackTrace()}")
                    CrashlyticsUtility.logException(e)
                }
            }else{
                if (mWebSocket != null && mWebSocket?.socket != null) {
                    addLogsIntoLogger("WEBSOCKET :: ${mWebSocket?.socket?.hashCode()} :: onDisconnected :: aaid = $AAID")
                }
            }
            // Detaches the listener straight away. If a close callback from this socket still
            // arrives, it finds mWebSocket null.
            sendDisconnectToUnity()
        }
    }

    /**
     * Does nothing while a socket exists in any state other than CLOSED, so a call made while
     * connecting does not open a second socket.
     */
    fun initiateConnection(strHost: String) {
        Logger.i(TAG, "initiateConnection :: Socket Initiation started :: Host Url = $strHost and aaid = $AAID")
        if (!isConnected()){
            try {
                // The factory is built once and reused for every later connection from this
                // adapter.
                if (socketFactory == null){
                    val newFactory = WebSocketFactory()
                    val timeout = GT_WS_CONNECTION_TIMEOUT
                    if (timeout < 0) {
                        throw IllegalArgumentException("timeout value cannot be negative.")
                    }
                    newFactory.connectionTimeout = timeout
                    socketFactory = newFactory
                }

                // Reset on each call to the host part of strHost, so a reused factory always
                // matches the URL being opened.
                socketFactory?.serverNames = arrayOf(URI(strHost).host)

                val factory = socketFactory!!
                val webSocket = factory.createSocket(strHost, factory.connectionTimeout)
                webSocket.addListener(this)
                // This is assigned before connecting, so callbacks from the connect thread see the
                // socket. On an exception the error is only logged and no callback fires.
                mWebSocket = webSocket
                isUserInitiated = false
                webSocket.connectAsynchronously()
            }catch (e: Exception){
                Logger.e(TAG,"initiateConnection :: Got Exception :: Error ${e.printStackTrace()}")
            }
        }
    }

    /**
     * If the pong arrives first, stopPongTimer sets the ID to -1 and this task does nothing. On
     * timeout it reports OnGTHeartBeatFailed, and disconnect(false) then also reports
     * OnSocketDisconnected.
     */
    private fun startPongTimer(){
        Logger.d("HeartBeatData", "Starting ping timer $AAID")
        synchronized(this){
            pongTimerID = PGTimerHandler.setPGTimeout(MAX_PONG_INTERVAL.toLong(), object: PGTimerTask(){
                override fun run() {
                    super.run()
                    synchronized(this@GameTableSocketAdapter) {
                        if (pongTimerID >= 0) {
                            pongTimerID = -1
                            Logger.d("HeartBeatData", "Pong not received $AAID")
                            handlerInterface.onResponse(JSONObject().apply {
                                put("action", "OnGTHeartBeatFailed")
                                put("aaid", AAID)
                            })
                            disconnect(false)
                        }
                    }
                }
            })
        }
    }

    /**
     * Nothing else is armed while either timer is pending, so repeated sendHeartBeat calls or a
     * late pong cannot start a second ping/pong chain.
     */
    private fun startHeartbeatTimer(){
        Logger.d(TAG, "startHeartbeatTimer :: Starting HeartBeat timer :: aaid = $AAID")
        synchronized(this){
            // Returns when either a ping or a pong timer is pending.
            if (pingTimerID >= 0 || pongTimerID >= 0) return
            pingTimerID = PGTimerHandler.setPGTimeout(HEART_BEAT_TIMER.toLong(), object: PGTimerTask(){
                override fun run() {
                    super.run()
                    synchronized(this@GameTableSocketAdapter) {
                        // The ID is cleared before sending, and sendHeartBeatMessage then arms the
                        // pong timer, so in the normal cycle only one of the two timers is
                        // pending.
                        if (pingTimerID >= 0) {
                            pingTimerID = -1
                            sendHeartBeatMessage()
                        }
                    }
                }
            })
        }
    }

    /**
     * st and systime come from two separate clock reads, so they can differ slightly. If the
     * socket is CLOSED, sendMessage drops the ping but the pong timer still starts, and the
     * heartbeat then fails after MAX_PONG_INTERVAL.
     */
    fun sendHeartBeatMessage() {
        try {
            mDataObject.put("id", pingCount++)
            mDataObject.put("st", System.currentTimeMillis())
            mDataObject.put("systime", System.currentTimeMillis())
            Logger.d("HeartBeatData", "Pinging $mDataObject tableId = $AAID")
            sendMessage("$mDataObject\r")
            startPongTimer()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Invalid JSON leaves the previous template in place and arms no timer.
     */
    fun sendHeartBeat(socketData: String){
        try {
            mDataObject = JSONObject(socketData)
            startHeartbeatTimer()
        }catch(e: JSONException){
            Logger.e(TAG,"sendHeartBeat :: Got Exception :: ${e.printStackTrace()}")
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * This method does not take the lock itself, but each stop call does. Resetting pingCount
     * restarts the ping ids at 0.
     */
    fun stopHeartBeat() {
        Logger.d(TAG, "stopHeartBeat :: Stopping HeartBeat for table $AAID")
        pingCount = 0
        stopPongTimer()
        stopPingTimer()
    }


    /**
     * Text is sent only when isConnected is true. Messages containing "heartbeat" skip the
     * per-message log.
     */
    fun sendMessage(message: String) {
        Logger.e(TAG,"sendMessage :: Input Message is :: $message")
        try {
            if (isConnected()){
                mWebSocket?.sendText(message)
                if (!message.contains("heartbeat")) {
                    Logger.e(TAG, "sendMessage :: $message is send to the server  :: aaid is $AAID")
                    addLogsIntoLogger("WEBSOCKET :: ${mWebSocket?.socket?.hashCode()} :: Sent :: message = $message and aaid = $AAID")
                }
            }
        }catch (e: Exception){
            Logger.e(TAG,"sendMessage :: Got Exception :: ${e.printStackTrace()}")
        }
    }


    /**
     * The check skips the disconnect report when disconnect has already cleared mWebSocket.
     */
    @Throws(Exception::class)
    override fun onDisconnected(websocket: WebSocket, serverCloseFrame: WebSocketFrame?, clientCloseFrame: WebSocketFrame?, closedByServer: Boolean) {
        if (mWebSocket != null) {
            addLogsIntoLogger("WEBSOCKET :: ${websocket.socket.hashCode()} :: onDisconnected :: aaid = $AAID")
            sendDisconnectToUnity()
        }
    }

    override fun onTextMessage(websocket: WebSocket, message: String) {
        Logger.d(TAG, "onTextMessage :: Received message is :: $message :: aaid is $AAID")
        try {
            // Any text containing "heartbeat" is treated as a heartbeat and never forwarded to the
            // listener, even when its classID does not match.
            if (message.contains("heartbeat")){
                val value = JSONObject(message).getJSONObject("value")
                if (!value.isNull("classID")) {
                    val classID = value.getInt("classID")
                    if (classID == HEART_BEAT_RESPONSE) {
                        Logger.d(TAG,"onTextMessage :: Pong Received...")
                        synchronized(this) {
                            // A reply counts as a pong only while a pong timer is pending, so a
                            // duplicate or late reply cannot start an extra ping timer.
                            if (pongTimerID >= 0) {
                                stopPongTimer()
                                startHeartbeatTimer()
                            }
                        }
                    }
                }
            }else{
                // The raw text is wrapped as {"data": message} and serialized, then stored as a
                // string under "data" in the action object.
                val messageToSend = JSONObject().apply {
                    put("data", message)
                }.toString()

                handlerInterface.onResponse(JSONObject().apply{
                    put("action","onServerMessageReceivedFromNativeGT")
                    put("aaid", AAID)
                    put("data", messageToSend)
                })
                if (mWebSocket!= null) {
                    addLogsIntoLogger("WEBSOCKET :: ${mWebSocket?.socket?.hashCode()} :: Received :: $messageToSend :: aaid = $AAID")
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "onTextMessage :: Got Exception :: ${e.printStackTrace()}")
            CrashlyticsUtility.logException(e)
        }
    }

    @Throws(Exception::class)
    override fun onConnected(websocket: WebSocket, headers: Map<String, List<String>>) {
        Logger.i(TAG, "onConnected :: Socket connected :: AAID $AAID :: HasCode is :: ${mWebSocket?.socket?.hashCode()}")
        addLogsIntoLogger("WEBSOCKET :: ${mWebSocket?.socket?.hashCode()} :: OnConnected :: aaid = $AAID")
        handlerInterface.onResponse(JSONObject().apply {
            put("action", "OnSocketOpen")
            put("aaid", AAID)
        })
    }

    /**
     * A failed connect is routed through disconnect(false), so the listener receives
     * OnSocketDisconnected. When no socket is set, the log records 999 as the hash.
     */
    @Throws(Exception::class)
    override fun onConnectError(websocket: WebSocket, exception: WebSocketException) {
        super.onConnectError(websocket, exception)
        Logger.e(TAG, "onConnectError :: HasCode is :: ${mWebSocket?.socket?.hashCode()} :: aaid = $AAID")
        addLogsIntoLogger("WEBSOCKET :: ${mWebSocket?.socket?.hashCode() ?: 999} :: onConnectError :: aaid = $AAID")
        if (mWebSocket != null){
            disconnect(false)
        }
    }

    @Throws(JSONException::class)
    override fun onError(websocket: WebSocket?, cause: WebSocketException) {
        Logger.e(TAG,"::onSuperError:: Exception is :: $cause")
        if (mWebSocket != null){
            Logger.e(TAG, "onError :: Disconnecting socket")
            disconnect(false)
        }
        // This logs after disconnect, which has usually cleared mWebSocket by then, so the hash is
        // often 999.
        addLogsIntoLogger("WEBSOCKET :: ${mWebSocket?.socket?.hashCode() ?: 999} :: onError :: aaid = $AAID")
    }

}
