package com.bralanor.pgwebsocket.listener

/**
 * What a PGNeoSocket reports about its connection, tagged with the uniqueUUID of the connect
 * request and the socket's id.
 */
interface SocketEventListener {
    fun onSocketConnected(uniqueUUId: String, socketID: Int)

    fun onSocketDisconnected(uniqueUUId: String, socketID: Int)

    fun onMessageReceived(uniqueUUId: String, socketID: Int, msg: String)

    fun onError(uniqueUUId: String, socketID: Int, error: String)
}
