/*
 * Decodes a disconnect request JSON string into a SocketWithoutMessageRequest with Gson.
 */
package com.bralanor.pgwebsocket.communication.events

import com.bralanor.pgwebsocket.communication.events.parser.SocketWithoutMessageRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DisconnectWebSocketPayload
{
    companion object {
        @JvmStatic
        fun parsePayload(strData: String): SocketWithoutMessageRequest? {
            // A new Gson is created on each call; the result is null for empty input, and
            // malformed JSON throws an exception to the caller.
            return Gson().fromJson(
                strData,
                object : TypeToken<SocketWithoutMessageRequest>() {}.getType()
            ) as SocketWithoutMessageRequest?
        }
    }
}
