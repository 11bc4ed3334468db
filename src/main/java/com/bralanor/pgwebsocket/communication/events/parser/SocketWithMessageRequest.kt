/*
 * Pairs a socket ID with a message; uniqueUUID defaults to a new generated value per instance.
 */
package com.bralanor.pgwebsocket.communication.events.parser

import com.bralanor.pgwebsocket.SocketResponseBuilder

data class SocketWithMessageRequest (
    var socketID: Int,
    var msg: String,
    var uniqueUUID: String = SocketResponseBuilder.generateUuid()
)
