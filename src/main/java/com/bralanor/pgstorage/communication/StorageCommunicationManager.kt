/*
 * Connects the storage module to PGEventBus. convert turns incoming events into typed storage
 * events. Each matching subscriber creates a UUID request ID, stores the original event under it
 * in eventMap, and passes the payload to PGStorageManager. Answers reach sendResponseEvent, which
 * takes the event out of the map by ID. It then serializes a ResponseData to JSON with Gson and
 * posts a response that keeps the original event data and callback data.
 */
package com.bralanor.pgstorage.communication

import android.content.Context
import android.util.Log

import org.greenrobot.eventbus.Subscribe

import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgeventbus.model.ResponseData
import com.bralanor.pgstorage.PGStorageManager
import com.bralanor.pgstorage.communication.events.DBStorageEvent
import com.bralanor.pgstorage.communication.events.LocalStorageEvent
import com.bralanor.pgstorage.communication.events.SharedPreferenceStorageEvent

import java.util.UUID

class StorageCommunicationManager(val context: Context, val pgEventBus: PGEventBus)
    :
    PGModuleInterface, CommunicationInterface {

    private val TAG = "StorageComManager"
    override fun getType(): String = "storage"
    /**
     * Assigned in init; the secondary constructor runs after init and replaces it with a manager
     * that reports to the given interface instead of this object.
     */
    private var pgStorageManager: PGStorageManager

    constructor(context: Context,
                pgEventBus: PGEventBus,
                communicationInterface: CommunicationInterface) : this(context, pgEventBus) {
        pgStorageManager = PGStorageManager(context, communicationInterface)
    }

    init {
        // Passing this sends every result back through sendResponseEvent below.
        pgStorageManager = PGStorageManager(context, this)
        pgEventBus.register(this)
    }

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
       // No synchronous handling; every event returns null.
       return null
    }

    override fun sendResponseEvent(success: Boolean, result: Any?, errorCode: String?, errorMsg: String?, requestID: String) {
        Log.d(TAG, "send response")
        try {
            // An unknown ID only logs an error. Because remove takes the entry out, a second
            // answer for the same ID also ends up here.
            if (eventMap.containsKey(requestID)) {
                val pgEvent = eventMap.remove(requestID)
                var responseData = ResponseData(success, result, errorCode, errorMsg)
                var resultData = com.google.gson.Gson().toJson(responseData).toString()
                val newPgEvent =
                    PGEvent(pgEvent?.eventData ?: EventInfo(), resultData, pgEvent?.callbackData)
                val responseEvent = newPgEvent.convertToResponse()
                pgEventBus.postEvent(responseEvent)
            } else Log.e(TAG, "request id not found")
        } catch (e: Exception) {
            e.printStackTrace()
        }
  }

    override fun convert(pgEvent: PGEvent): PGEvent? {
        val name = pgEvent.eventData.name
        // Any name other than these three returns null.
        return when (name) {
            "spevent" -> SharedPreferenceStorageEvent.parse(pgEvent)
            "lsevent" -> LocalStorageEvent.parse(pgEvent)
            "dbevent" -> DBStorageEvent.parse(pgEvent)

            else -> null
        }
    }

    fun generateRequestID(): String {
        return UUID.randomUUID().toString()
    }


    @Subscribe
    fun onDBEvent(event: DBStorageEvent) {
        val requestID = generateRequestID()
        // Stored before handling because the handler answers synchronously through
        // sendResponseEvent, which must find the ID already in the map.
        eventMap[requestID] = event
        pgStorageManager.handleDBStorageRequest(event.dbPayload, requestID)
    }

    @Subscribe
    fun onLSEvent(event: LocalStorageEvent) {
        val requestID = generateRequestID()
        eventMap[requestID] = event
        pgStorageManager.handleLocalStorageRequest(event.localStoragePayload, requestID)
    }

    @Subscribe
    fun onSPEvent(event: SharedPreferenceStorageEvent) {
        val requestID = generateRequestID()
        eventMap[requestID] = event
        pgStorageManager.handleSharedPrefRequest(event.sharedPreferencePayload, requestID)
    }

    companion object {
        /**
         * Lives in the companion object, so all instances share it.
         */
        private val eventMap = hashMapOf<String, PGEvent>()
    }
}
