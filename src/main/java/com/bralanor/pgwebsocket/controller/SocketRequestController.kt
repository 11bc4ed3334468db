/*
 * Keeps one process-wide map of PGNeoSocket objects keyed by integer socketID, and turns each
 * request into a status string instead of throwing. addSocket builds a socket and stores it. The
 * other methods look a socket up by ID and forward heartbeat, send or disconnect calls to it.
 * Every method is synchronized on the single instance, so map reads and writes never interleave,
 * and any exception is logged and returned as "PGWebsocket Exception - " plus its message.
 */
package com.bralanor.pgwebsocket.controller

import android.util.Log
import com.bralanor.pgwebsocket.listener.SocketEventListener
import com.bralanor.pgwebsocket.socket.PGNeoSocket
import java.util.HashMap

/**
 * The constructor is private, so instances come only through getInstance, which keeps one shared
 * socket map keyed by socketID. Its methods are synchronized: a new socket connects, and answers
 * SOCKET_ADDED, before addSocket has put it in the map.
 */
class SocketRequestController private constructor() {

    private val tag = "SocketController"
    /**
     * Values are nullable, so a key can be present with a null socket; lookups check containsKey
     * first and report such entries as "NULL_SOCKET" rather than "SOCKET_NOT_EXIST".
     */
    private val sockets = HashMap<Int, PGNeoSocket?>()

    @Synchronized
    fun addSocket(
        uuid: String,
        uri: String?,
        socketID: Int,
        initialDelay: Long,
        heartbeatInterval: Long,
        maxRetryCount: Int,
        maxIsAliveInterval: Int,
        listenerInterface: SocketEventListener
    ): String {
        return try {
            val socket =
                PGNeoSocket(
                    uuid,
                    requireNotNull(uri) { "hostURL is missing" },
                    socketID,
                    initialDelay,
                    heartbeatInterval,
                    maxRetryCount,
                    maxIsAliveInterval,
                    listenerInterface
                )
            // Reusing a socketID overwrites the entry; the previous socket is not stopped or
            // disconnected here and is no longer reachable through the map.
            sockets[socketID] = socket
            "SOCKET_CONNECTION_REQUESTED"
        } catch (e: Exception) {
            // Failures come back as text rather than exceptions, so callers must inspect the
            // returned string to detect errors.
            Log.e(tag + " Error", Log.getStackTraceString(e))
            "PGWebsocket Exception - ${e.message}"
        }
    }

    @Synchronized
    fun startHeartbeat(socketID: Int, msg: String): String {
        return try {
            if (sockets.containsKey(socketID)) {
                val socket = sockets[socketID] ?: return "NULL_SOCKET"
                socket.setHeartbeatData(msg)
                "STARTING_HEARTBEAT"
            } else {
                "SOCKET_NOT_EXIST"
            }
        } catch (e: Exception) {
            Log.e(tag + " Error", Log.getStackTraceString(e))
            "PGWebsocket Exception - ${e.message}"
        }
    }

    @Synchronized
    fun stopHeartbeat(socketID: Int): String {
        return try {
            if (sockets.containsKey(socketID)) {
                val socket = sockets[socketID] ?: return "NULL_SOCKET"
                socket.stopHeartbeat()
                "STOPPING_HEARTBEAT"
            } else {
                "SOCKET_NOT_EXIST"
            }
        } catch (e: Exception) {
            Log.e(tag + " Error", Log.getStackTraceString(e))
            "PGWebsocket Exception - ${e.message}"
        }
    }

    @Synchronized
    fun removeSocket(socketID: Int): String {
        return try {
            if (sockets.containsKey(socketID)) {
                // This drops the map entry, then stops the heartbeat and disconnects the socket.
                val socket = sockets.remove(socketID)
                // The safe calls cover a null value stored under the key; the entry is removed
                // either way and "SOCKET_REMOVED" is still returned.
                socket?.stopHeartbeat()
                socket?.disconnect()
                "SOCKET_REMOVED"
            } else {
                "SOCKET_NOT_EXIST"
            }
        } catch (e: Exception) {
            Log.e(tag + " Error", Log.getStackTraceString(e))
            "PGWebsocket Exception - ${e.message}"
        }
    }

    @Synchronized
    fun connectSocket(socketID: Int): String {
        return try {
            if (sockets.containsKey(socketID)) {
                val socket = sockets[socketID] ?: return "NULL_SOCKET"
                socket.disconnect()
                "SOCKET_ADDED"
            } else {
                "SOCKET_NOT_EXIST"
            }
        } catch (e: Exception) {
            Log.e(tag + " Error", Log.getStackTraceString(e))
            "PGWebsocket Exception - ${e.message}"
        }
    }

    @Synchronized
    fun sendMessage(socketID: Int, msg: String): String {
        return try {
            if (sockets.containsKey(socketID)) {
                val socket: PGNeoSocket =
                    sockets[socketID] ?: return "NULL_SOCKET"
                socket.sendMessage(msg)
                "SOCKET_ADDED"
            } else {
                "SOCKET_NOT_EXIST"
            }
        } catch (e: Exception) {
            Log.e(tag + " Error", Log.getStackTraceString(e))
            "PGWebsocket Exception - ${e.message}"
        }
    }

    companion object {
        @Volatile
        private var instance: SocketRequestController? = null

        // Double-checked lazy singleton
        fun getInstance(): SocketRequestController {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a controller.
                return instance ?: SocketRequestController().also {
                    instance = it
                }
            }
        }
    }
}
