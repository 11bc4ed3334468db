/*
 * Data for a socket-creation request: socketID, hostURL and msg are required, and the rest have
 * defaults.
 */
package com.bralanor.pgwebsocket.communication.events.parser

import com.bralanor.pgwebsocket.SocketResponseBuilder

data class CreateSocketRequest(
    var socketID: Int,
    var hostURL: String,
    var msg: String,
    var pongInterval: Long = 2000,
    var heartbeatInterval: Long = 2000,
    var heartbeatResponse: Int = 2097154,
    var connectionTimeout: Int = 30000,
    var uniqueUUID: String = SocketResponseBuilder.generateUuid()
)
