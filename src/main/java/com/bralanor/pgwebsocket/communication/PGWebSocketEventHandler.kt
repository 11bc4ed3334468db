/*
 * Bridges a generic event bus and a websocket manager. convert turns generic events into typed
 * websocket requests, and the bus delivers those to the subscribe handlers. Each handler stamps
 * its payload with a fresh id, records the request in the map under that id, and hands the payload
 * to the manager. The manager reports back through onReceiveEvent, which finds the recorded
 * request by id and posts a response on the same bus. The map is the only state shared between the
 * request and response directions.
 */
package com.bralanor.pgwebsocket.communication

import android.content.Context
import android.util.Log

import org.greenrobot.eventbus.Subscribe

import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgwebsocket.PGWebSocketManager
import com.bralanor.pgwebsocket.SocketResponseBuilder
import com.bralanor.pgwebsocket.communication.events.ConnectWebSocketEvent
import com.bralanor.pgwebsocket.communication.events.DisconnectWebSocketEvent
import com.bralanor.pgwebsocket.communication.events.InternalWebSocketResponse
import com.bralanor.pgwebsocket.communication.events.RemoveWebSocketEvent
import com.bralanor.pgwebsocket.communication.events.SendMessageWebSocketEvent
import com.bralanor.pgwebsocket.communication.events.StartHeartBeatWebSocketEvent
import com.bralanor.pgwebsocket.communication.events.StopHeartBeatWebSocketEvent

import java.util.HashMap

/**
 * The bus defaults to a new PGEventBus. Whichever instance is passed is both the one registered in
 * init and the one responses are posted to, so requests and responses travel on the same bus.
 */
class PGWebSocketEventHandler(
    val context: Context,
    private val pgEventBus: PGEventBus = PGEventBus()
) : PGModuleInterface, CommunicationInterface {

    private val TAG: String = "PGSocketEventHandler"

    /**
     * Pending requests keyed by the id each handler generates. An entry lives from its handler
     * until its result arrives, except connect entries, which are never removed here.
     */
    private val mEventHashMap: HashMap<String, PGEvent> = HashMap()

    init {
        // Registers this object so the @Subscribe methods below receive the typed events
        // posted on the bus.
        pgEventBus.register(this)
    }

    /**
     * The manager gets this handler as its callback target, which is how results come back into
     * onReceiveEvent.
     */
    private var mManager: PGWebSocketManager = PGWebSocketManager(
        this
    )


    // Maps the generic event to its typed websocket event by name, or null if the name is unknown.
    override fun convert(pgEvent: PGEvent): PGEvent? {
        // A parse failure is caught and gives null, the same as an unknown name. Names are matched
        // exactly, so "sendmsg" yields a SendMessageWebSocketEvent while "SendMsg" yields null.
        try {
            val responseBuilder: PGEvent? =
                when (pgEvent.eventData.name) {
                    "connect" -> ConnectWebSocketEvent.parse(pgEvent)
                    "disconnect" -> DisconnectWebSocketEvent.parse(pgEvent)
                    "sendmsg" -> SendMessageWebSocketEvent.parse(pgEvent)
                    "remove" -> RemoveWebSocketEvent.parse(pgEvent)
                    "startheartbeat" -> StartHeartBeatWebSocketEvent.parse(pgEvent)
                    "stopheartbeat" -> StopHeartBeatWebSocketEvent.parse(pgEvent)
                    else -> null
                }
            return responseBuilder
        } catch (e: Exception) {
            Log.e(TAG, "convert :: Got Exception  :: " + e.message)
            return null
        }
    }

    /**
     * The fixed module type this handler reports as its own.
     */
    override fun getType(): String {
        return "websocket"
    }

    override fun onReceiveEvent(responseEvent: InternalWebSocketResponse) {
        try {
            // Responses are matched to requests by the id generated when the request arrived. An
            // unknown id makes !! throw, the catch below logs it, and no response is posted. Every
            // request but connect gets one result, so its entry is removed here; the socket reports
            // its messages and disconnects under the connect request's id, so that entry stays.
            val event: PGEvent = mEventHashMap[responseEvent.uniqueUUID]!!
            if (event !is ConnectWebSocketEvent) mEventHashMap.remove(responseEvent.uniqueUUID)
            Log.e(TAG, "onReceiveEvent :: Response Json is :: " + responseEvent.result)

            val responseJSON: String = responseEvent.result

            // The response copies the request's eventData and callbackData, with the result string
            // as its data, so it can be tied to the original caller.
            val response = PGEvent(event.eventData, responseJSON, event.callbackData)
            pgEventBus.postEvent(response.convertToResponse())
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }


    /**
     * This module never answers synchronously; every result arrives later through onReceiveEvent.
     */
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }


    @Subscribe
    fun receiveConnectRequestEvent(event: ConnectWebSocketEvent) {
        try {
            Log.e(
                TAG,
                "receiveConnectRequestEvent :: Permission Event is :: " + event.parsedPayload
            )
            // Any id already in the payload is overwritten. The manager receives this payload, so
            // results come back keyed to the entry stored on the next line.
            event.parsedPayload.uniqueUUID = SocketResponseBuilder.generateUuid()
            // The entry is stored before the manager call, so a result delivered during that call
            // can still find it. If connectSocket throws, the catch only logs and the entry stays
            // in the map.
            mEventHashMap[event.parsedPayload.uniqueUUID] = event
            mManager.connectSocket(event.parsedPayload)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    @Subscribe
    fun receiveDisconnectRequestEvent(event: DisconnectWebSocketEvent) {
        try {
            Log.e(
                TAG,
                "receiveDisconnectRequestEvent :: Permission Event is :: " + event.parsedPayload
            )
            event.parsedPayload.uniqueUUID = SocketResponseBuilder.generateUuid()
            mEventHashMap[event.parsedPayload.uniqueUUID] = event
            // Disconnect gets one result under this id, after which onReceiveEvent removes its
            // entry.
            mManager.closeSocket(event.parsedPayload)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    @Subscribe
    fun receiveRemoveSocketRequestEvent(event: RemoveWebSocketEvent) {
        try {
            Log.e(
                TAG,
                "receiveRemoveSocketRequestEvent :: Permission Event is :: " + event.parsedPayload
            )
            event.parsedPayload.uniqueUUID = SocketResponseBuilder.generateUuid()
            mEventHashMap[event.parsedPayload.uniqueUUID] = event
            // A remove request is passed to checkSocketStatus, and its single result is matched
            // back through this id.
            mManager.checkSocketStatus(event.parsedPayload)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    @Subscribe
    fun receiveSendMessageRequestEvent(event: SendMessageWebSocketEvent) {
        try {
            Log.e(
                TAG,
                "receiveSendMessageRequestEvent :: Permission Event is :: " + event.parsedPayload
            )
            event.parsedPayload.uniqueUUID = SocketResponseBuilder.generateUuid()
            mEventHashMap[event.parsedPayload.uniqueUUID] = event
            // The message is sent under its own new id, so its result is reported separately from
            // the connect request's traffic.
            mManager.sendMessage(event.parsedPayload)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    @Subscribe
    fun receiveStartHeatBeatRequestEvent(event: StartHeartBeatWebSocketEvent) {
        try {
            Log.e(
                TAG,
                "receiveStartHeatBeatRequestEvent :: Permission Event is :: " + event.parsedPayload
            )
            event.parsedPayload.uniqueUUID = SocketResponseBuilder.generateUuid()
            mEventHashMap[event.parsedPayload.uniqueUUID] = event
            // A start-heartbeat request is handed to sendMessageAsync.
            mManager.sendMessageAsync(event.parsedPayload)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

    @Subscribe
    fun receiveStopHeartBeatRequestEvent(event: StopHeartBeatWebSocketEvent) {
        try {
            Log.e(
                TAG,
                "receiveStopHeartBeatRequestEvent :: Permission Event is :: " + event.parsedPayload
            )
            event.parsedPayload.uniqueUUID = SocketResponseBuilder.generateUuid()
            mEventHashMap[event.parsedPayload.uniqueUUID] = event
            // A stop-heartbeat request is handed to disconnectSocket. Its result is matched back
            // by this id like the other non-connect requests.
            mManager.disconnectSocket(event.parsedPayload)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

}
