/*
 * Bridges socket requests from the communication layer to a SocketRequestController and hands
 * results back through CommunicationInterface.onReceiveEvent. Each request method runs its
 * controller call in a GlobalScope coroutine on Dispatchers.IO, so it returns at once and the
 * reply arrives later on another thread. connectSocket registers this manager as the socket's
 * SocketEventListener, so later connect, message, disconnect and error callbacks come back here
 * tagged with the request's UUID and socket id. Every reply passes through sendResponseToHandler,
 * which turns the string result into SocketResponseBuilder JSON.
 */
package com.bralanor.pgwebsocket

import android.util.Log

import com.bralanor.pgwebsocket.communication.CommunicationInterface
import com.bralanor.pgwebsocket.communication.events.InternalWebSocketResponse
import com.bralanor.pgwebsocket.communication.events.parser.CreateSocketRequest
import com.bralanor.pgwebsocket.communication.events.parser.SocketWithMessageRequest
import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest
import com.bralanor.pgwebsocket.controller.SocketRequestController
import com.bralanor.pgwebsocket.listener.SocketEventListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PGWebSocketManager(private val mCommunication: CommunicationInterface) :
    SocketEventListener {


    private val socketController = SocketRequestController.getInstance()
    private val logTag = "PGWebSocketManager"


    fun connectSocket(requestInfo: CreateSocketRequest) {
        GlobalScope.launch(Dispatchers.IO) {
            Log.e(logTag, "connectRequest :: Socket Id is :: ${requestInfo.socketID}")

            // Passing this manager as the listener is what routes the later callbacks for this
            // UUID and socket id into the overrides below.
            val result = socketController.addSocket(
                requestInfo.uniqueUUID,
                requestInfo.hostURL,
                requestInfo.socketID,
                requestInfo.pongInterval,
                requestInfo.heartbeatInterval,
                requestInfo.heartbeatResponse,
                requestInfo.connectionTimeout,
                this@PGWebSocketManager
            )
            // Success is reported by onSocketConnected; a failure to create the socket is replied here.
            if (result != "SOCKET_CONNECTION_REQUESTED") sendResponseToHandler(requestInfo.uniqueUUID, result, requestInfo.socketID)
        }
    }


    fun disconnectSocket(socketInfo: SocketWithoutMessageRequest) {
        GlobalScope.launch(Dispatchers.IO) {
            // The caller receives the string that stopHeartbeat returns, keyed by its own
            // uniqueUUID and socketID; the methods below follow the same pattern with their own
            // controller call.
            sendResponseToHandler(socketInfo.uniqueUUID, socketController.stopHeartbeat(socketInfo.socketID), socketInfo.socketID)

        }
    }


    fun sendMessage(socketInfo: SocketWithMessageRequest) {

        GlobalScope.launch(Dispatchers.IO) {
            sendResponseToHandler(socketInfo.uniqueUUID, socketController.sendMessage(socketInfo.socketID, socketInfo.msg), socketInfo.socketID)
        }
    }


    fun checkSocketStatus(socketInfo: SocketWithoutMessageRequest) {
        GlobalScope.launch(Dispatchers.IO) {
            sendResponseToHandler(socketInfo.uniqueUUID, socketController.removeSocket(socketInfo.socketID), socketInfo.socketID)
        }
    }


    fun sendMessageAsync(socketInfo: SocketWithMessageRequest) {

        GlobalScope.launch(Dispatchers.IO) {
            sendResponseToHandler(
                socketInfo.uniqueUUID, socketController.startHeartbeat(socketInfo.socketID, socketInfo.msg),
                socketInfo.socketID
            )
        }
    }

    fun closeSocket(socketInfo: SocketWithoutMessageRequest) {
        GlobalScope.launch(Dispatchers.IO) {
            sendResponseToHandler(socketInfo.uniqueUUID, socketController.connectSocket(socketInfo.socketID), socketInfo.socketID)

        }
    }

    override fun onSocketDisconnected(uniqueUUId: String, socketID: Int) {
        Log.e(logTag, "Socket Disconnected :: Socket Id :: $socketID")

        // "SOCKET_DISCONNECTED" contains no "Exception", so it is sent as a success response with
        // that text as data.
        sendResponseToHandler(uniqueUUId, "SOCKET_DISCONNECTED", socketID)
    }

    override fun onMessageReceived(uniqueUUId: String, socketID: Int, msg: String) {
        Log.e(logTag, "Message Received $msg :: Socket Id :: $socketID")

        // The message text goes out as success data, unless it contains "Exception", in which case
        // SocketResponseBuilder reports it as a failure.
        sendResponseToHandler(uniqueUUId, msg, socketID)
    }

    override fun onSocketConnected(uniqueUUId: String, socketID: Int) {
       Log.e(logTag, "Socket Connected :: Socket Id :: $socketID")

        sendResponseToHandler(uniqueUUId, "SOCKET_ADDED", socketID)
    }

    override fun onError(uniqueUUId: String, socketID: Int, error: String) {
        Log.e(logTag, "Got Error $error :: Socket Id :: $socketID")

        // The prefix guarantees an error response: an error "timeout" becomes "PGWebsocket
        // Exception - timeout", which is sent with success false, code UNKNOWN_ERROR_CODE and that
        // whole text as message.
        sendResponseToHandler(
            uniqueUUId,
            "PGWebsocket Exception - $error",
            socketID
        )
    }

    /**
     * Request coroutines and listener callbacks both use this, so responses may reach
     * mCommunication from different threads.
     */
    fun sendResponseToHandler(uuid: String, result: String, socketID: Int) {
        val response = InternalWebSocketResponse(
            uuid,
            socketID,
            SocketResponseBuilder.toResponseJson(result)
        )
        // The JSON is rebuilt here for the log rather than read from response.
        Log.e(
            logTag,
            "sendResponseToHandler :: Response Data is :: ${SocketResponseBuilder.toResponseJson(
                result
            )}"
        )
        mCommunication.onReceiveEvent(response)
    }


}
