/*
 * Connects the event bus to PGContactManager for contact fetch requests and posts their results
 * back as responses. The bus delivers events to convert, which turns the "fetchcontact" name into
 * a ContactRequestEvent. onFetchContactEvent then stores that request under a fresh random ID and
 * starts the manager's fetch with the ID on an IO coroutine. sendResponseEvent later takes the
 * stored request out by that ID and posts a response built from its eventData and callbackData.
 * The pending-request map is shared by every instance.
 */
package com.bralanor.pgcontact.communication

import android.content.Context
import android.util.Log

import org.greenrobot.eventbus.Subscribe

import com.bralanor.pgcontact.PGContactManager
import com.bralanor.pgcontact.communication.events.ContactRequestEvent
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgeventbus.model.ResponseData

import com.google.gson.Gson

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContactCommunicationController(context: Context, val pgEventBus: PGEventBus) : PGModuleInterface, CommunicationInterface {

    companion object {
        private const val TAG = "ContactComManager"
        /**
         * Shared by all controller instances, mapping each generated request ID to its request
         * event. Each entry is removed when its response is handled.
         */
        private val eventMap = HashMap<String, PGEvent>()
    }

    /**
     * Declared var because the secondary constructor replaces the manager that init builds.
     */
    private var pgContactManager: PGContactManager

    init {
        pgContactManager = PGContactManager(context, this)
        // Registering in init lets the @Subscribe handler receive events as soon as the controller
        // exists.
        pgEventBus.register(this)
    }

    override fun getType(): String {
        return "contact"
    }

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

    override fun convert(pgEvent: PGEvent): PGEvent? {
        // Only the name "fetchcontact" is converted; any other name gives null.
        val eventType = pgEvent.eventData.name
        return when (eventType) {
            "fetchcontact" -> ContactRequestEvent.parse(pgEvent)
            else -> null
        }
    }

    /**
     * This method is used for generating uniqueID for every request
     */
    fun generateRequestID(): String {
        return UUID.randomUUID().toString()
    }

    @Subscribe
    fun onFetchContactEvent(event: ContactRequestEvent) {
        Log.d(TAG, "onFetchContactEvent: $event")
        val requestID = generateRequestID()
        // Stored before launching, so the entry already exists however quickly the fetch answers.
        eventMap[requestID] = event
        GlobalScope.launch(Dispatchers.IO) {
            pgContactManager.handleFetchContact(requestID)
        }
    }

    /**
     * This Method is used for sending response to PG
     * @param status Boolean
     * @param payload Any?
     * @param code String?
     * @param message String?
     * @param requestID String
     */
    override fun sendResponseEvent(status: Boolean, payload: Any?, code: String?, message: String?,requestID : String) {
        try {
            // An unknown ID, or one already answered and removed, only logs, so a repeated
            // response for the same ID is dropped.
            if (eventMap.containsKey(requestID)) {
                val requestEvent = eventMap.remove(requestID)
                val responseData = ResponseData(status, payload, code , message)
                // The response payload is the ResponseData serialized to a JSON string by Gson.
                val pgEvent = PGEvent(requestEvent?.eventData ?: EventInfo(), Gson().toJson(responseData).toString(), requestEvent?.callbackData)
                val response = pgEvent.convertToResponse()
                pgEventBus.postEvent(response)
                Log.d(TAG,"response sent")
            } else {
                Log.e(TAG,"request id not found")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The primary constructor runs first, so init builds a manager bound to this controller, which
     * this body then replaces with one reporting to the given interface.
     */
    constructor(context: Context, pgEventBus: PGEventBus, communicationInterface: CommunicationInterface) : this(context, pgEventBus){
        pgContactManager = PGContactManager(context, communicationInterface)
    }

}
