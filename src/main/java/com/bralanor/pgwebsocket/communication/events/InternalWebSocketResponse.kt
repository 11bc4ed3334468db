/*
 * Carries uniqueUUID, socketId and a result string; errorCode and errorMsg default to null.
 */
package com.bralanor.pgwebsocket.communication.events

data class InternalWebSocketResponse(
    var uniqueUUID: String,
    var socketId:Int,
    var result: String,
    val errorCode: String? = null,
    val errorMsg: String? = null)
{

}
