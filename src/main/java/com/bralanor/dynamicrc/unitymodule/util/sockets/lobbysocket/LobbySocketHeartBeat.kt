/*
 * A TimerTask that sends one heartbeat request through LobbySocketMsgSender on each run, always to
 * the socket it was built with. LobbySocketAdapter schedules it at a fixed rate.
 */
package com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket

import com.bralanor.coregame.common.utility.log.Logger
import java.util.TimerTask
import com.neovisionaries.ws.client.WebSocket

class LobbySocketHeartBeat(private val webSocket: WebSocket): TimerTask() {

    override fun run() {
        Logger.i(TAG, "run :: Sending Heart Beat...")
        LobbySocketMsgSender.sendHeartBeat(webSocket)
    }

    companion object {
        private const val TAG = "LobbySocketHeartBeat"
    }
}
