/*
 * Connects an event bus to GoogleApiManager. Incoming events named "phone" or "email" are parsed
 * into GoogleApiEvent. Each subscribed event is stored under a fresh UUID and forwarded to the
 * manager. The manager later calls sendResponseEvent with that ID, which removes the stored
 * request and posts a JSON response event back on the bus. The pending-request map lives in the
 * companion object, so all instances share it.
 */
package com.bralanor.pggoogleapi.communication

import android.content.Context
import android.util.Log
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgeventbus.model.ResponseData
import com.bralanor.pggoogleapi.GoogleApiManager
import com.bralanor.pggoogleapi.communication.events.GoogleApiEvent
import com.bralanor.pggoogleapi.communication.events.InternalGoogleApiResponse
import com.bralanor.pggoogleapi.utils.LoginPickerUtils
import com.google.gson.Gson
import java.util.HashMap
import java.util.UUID

class GoogleApiCommunicationManager(context: Context, private val pgEventBus: PGEventBus, statusBarColor: String = "#c91b12", directEventCallbackType: String = "rn_native_callback", directEventCallbackName: String ="ANALYTICS_COMPLEX_EVENT") : PGModuleInterface,
    CommunicationInterface {

    companion object {
        const val TAG = "GoogleApiComManager"
        /**
         * Holds pending requests by request ID. onEvent adds entries and only a matching response
         * removes them, so a request that is never answered stays here.
         */
        private val eventMap: HashMap<String, PGEvent> = HashMap()
        var analyticsEventCallbackType = "rn_native_callback"
        var analyticsEventCallbackName = "ANALYTICS_COMPLEX_EVENT"
    }

    private val pgGoogleApiManager = GoogleApiManager(context,this)

    /**
     * Each new instance overwrites the shared callback fields in the companion object.
     */
    init {
        LoginPickerUtils.COLOR_STATUSBAR = statusBarColor
        pgEventBus.register(this)
        analyticsEventCallbackType = directEventCallbackType
        analyticsEventCallbackName = directEventCallbackName
    }

    /**
     * Any event name other than "phone" or "email" yields null.
     */
    override fun convert(pgEvent: PGEvent): PGEvent? {
        Log.d(TAG,"convert")
        when(pgEvent.eventData.name){
            "phone" -> return GoogleApiEvent.parse(pgEvent)
            "email" -> return GoogleApiEvent.parse(pgEvent)
            else -> return null
        }
    }

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        // Do nothing
        return null
    }

    fun generateRequestID(): String {
        val requestId = UUID.randomUUID().toString()
        return requestId
    }


    override fun getType(): String {
        return "googleapi"
    }

    @Subscribe
    fun onEvent(event: GoogleApiEvent):InternalGoogleApiResponse {
        val id = generateRequestID()
        // The event is stored before sending, so a response delivered during sendRequest can still
        // find its request.
        eventMap[id] = event
        return pgGoogleApiManager.sendRequest(event.googleApiPayload,id)
    }

    /**
     * An unknown or already answered ID only logs an error, so each request gets at most one
     * response.
     */
    override fun sendResponseEvent(isSuccess: Boolean, data: Any?, errorCode: String?, errorMessage: String?,requestID: String) {
        if (eventMap.containsKey(requestID)) {
            val requestEvent = eventMap.remove(requestID)
            val responseData = ResponseData(isSuccess, data, errorCode, errorMessage)
            val serializer = Gson()
            val strResponseData = serializer.toJson(responseData).toString()
            // The response event reuses the request's event info and callback data, and carries
            // the serialized ResponseData as its payload.
            val eventInfo = requestEvent?.eventData?:EventInfo()
            val callbackId = requestEvent?.callbackData?:null
            val responseEvent = PGEvent(eventInfo, strResponseData, callbackId)
            val event = responseEvent.convertToResponse()
            pgEventBus.postEvent(event)
        }else{
            Log.e(TAG,"request id not found")
        }

    }


}
