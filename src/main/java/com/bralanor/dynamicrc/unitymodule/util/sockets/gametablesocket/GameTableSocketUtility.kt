package com.bralanor.dynamicrc.unitymodule.util.sockets.gametablesocket

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The game-table sockets, one adapter per table (keyed by aaid). What an adapter reports goes back
 * to Unity as an event named by its "action", the same way the lobby socket's responses do.
 */
object GameTableSocketUtility : GameTableListener {

    private const val TAG = "GameTableSocketUtility"

    private val adapters = ConcurrentHashMap<Long, GameTableSocketAdapter>()
    private var eventCommInterface: ComplexLayerCommInterface? = null

    fun setupCommInterface(commInterface: ComplexLayerCommInterface) {
        eventCommInterface = commInterface
    }

    fun createNewSocket(url: String, aaid: Long) {
        Logger.i(TAG, "createNewSocket :: $url :: aaid = $aaid")
        adapters.getOrPut(aaid) { GameTableSocketAdapter(this, url, aaid) }.initiateConnection(url)
    }

    fun sendMessage(message: String, aaid: Long) {
        adapters[aaid]?.sendMessage(message)
    }

    fun startHeartBeatGT(aaid: Long, socketData: String) {
        adapters[aaid]?.sendHeartBeat(socketData)
    }

    fun stopHearBeatGT(aaid: Long) {
        adapters[aaid]?.stopHeartBeat()
    }

    fun changeTournamentId(aaid: Long, tournamentId: Long) {
        adapters[aaid]?.changeTournamentId(tournamentId)
    }

    fun disconnect(aaid: Long) {
        adapters.remove(aaid)?.disconnect(true)
    }

    override fun onResponse(data: JSONObject) {
        Logger.i(TAG, "onResponse :: $data")
        // A table whose socket went down on its own is forgotten, so the next connect starts anew.
        if (data.optString("action") == "OnSocketDisconnected") adapters.remove(data.optLong("aaid"))
        val responseData = JSONObject().apply {
            put("isSuccess", true)
            put("result", data.toString())
        }.toString()
        eventCommInterface?.onRouterResponse(
            PGEvent(EventInfo(data.optString("action")), responseData, EventInfo("", "unity_native_callback")), true, true
        )
    }
}
