/*
 * Acts as an event-bus module of type "DYNAMIC_RC". convert turns generic PGEvents into DRCEvents,
 * and sync requests are refused. onCallbackFromCoreModule receives those DRCEvents once
 * initMainAppCommunicator has registered this object. Each DRCEvent's payloadInfo holds a whole
 * PGEvent as JSON; it is parsed and routed to KrakenUnityBridge, either as a native request or as
 * a message for Unity, depending on the outer event name.
 */
package com.bralanor.dynamicrc.unitymodule

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

object MainAppCommunicator : PGModuleInterface {
    private val TAG = "MainAppCommunicator"
    private val gson = Gson()

    val TYPE = "DYNAMIC_RC"


    override fun getType(): String {
        return TYPE
    }

    /**
     * clone copies the incoming event's data into a DRCEvent, which is the type
     * onCallbackFromCoreModule subscribes to.
     */
    override fun convert(pgEvent: PGEvent): PGEvent {
        val drcEvent = DRCEvent()
        drcEvent.clone(pgEvent)
        return drcEvent
    }

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        // This module is not Processing Sync Events so returning null here
        return null
    }

    /**
     * The isRegistered check makes repeat calls log "Already registered" instead of registering
     * again.
     */
    fun initMainAppCommunicator() {
        if(!EventBus.getDefault().isRegistered(this)) {
            KrakenApplication.eventBus.register(this)
            Logger.d(TAG, "Registering")
        } else {
            Logger.d(TAG, "Already registered")
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onCallbackFromCoreModule(drcEvent: DRCEvent) {
        Logger.e(TAG, drcEvent.toString())
        // The inner event is parsed from the outer event's payloadInfo; Gson throws
        // JsonSyntaxException on malformed JSON, and that exception escapes this subscriber.
        val pgEvent: PGEvent = gson.fromJson(drcEvent.payloadInfo, object : TypeToken<PGEvent?>() {}.type)
        // The outer event's name picks the route, while the inner event supplies the data; any
        // other name is ignored.
        when (drcEvent.eventData.name) {
            "DFM_EVENT_REQUEST" -> {
                // eventData and callbackData are serialized back to JSON strings because
                // requestNative takes strings, while payloadInfo is passed as it is.
                KrakenUnityBridge.requestNative(gson.toJson(pgEvent.eventData), pgEvent.payloadInfo, gson.toJson(pgEvent.callbackData))
            }
            "DFM_EVENT_SEND_MSG_UNITY" -> {
                KrakenUnityBridge.onCallbackFromNative(pgEvent)
            }
        }

    }

}
