/*
 * Carries a socket ID and a per-request UUID, which defaults to a newly generated one when the
 * caller passes none.
 */
package com.bralanor.pgwebsocket.communication.events.parser

import com.bralanor.pgwebsocket.SocketResponseBuilder

data class SocketWithoutMessageRequest(
    var socketID: Int,
    var uniqueUUID: String = SocketResponseBuilder.generateUuid()
) {
    override fun toString(): String {
        return "SocketWithoutMessageRequest(socketID=$socketID, uniqueUUID=$uniqueUUID)"
    }
}
