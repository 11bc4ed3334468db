/*
 * Gives callers one object for location work. Most calls pass straight to the LocationEngine from
 * getInstance, and replies reach the caller through the optional CommunicationInterface.
 * Constructing it registers the object on the default EventBus, so InternalLocationResponse events
 * posted by PGLocationActivity after the settings check become LocationResponsePayload replies
 * here. handleServerResponse finishes a coordinate-to-place lookup: it parses the nested network
 * result, pushes the stored coordinates to the configured server through PGEventBus, saves the
 * place data and answers the caller. Replies sent through sendResponse do nothing when no
 * interface was given.
 */
package com.bralanor.pglocation

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.communication.CommunicationInterface
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.bralanor.pglocation.communication.events.InternalLocationResponse
import com.bralanor.pglocation.communication.events.LastLocationPayload
import com.bralanor.pglocation.communication.events.LocationRequestPayload
import com.bralanor.pglocation.communication.events.LocationResponsePayload
import com.bralanor.pglocation.communication.events.parsed.IsValidLocationEventData
import com.bralanor.pglocation.util.LocationUtils
import com.bralanor.pglocation.util.StorageUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PGLocationManager(context: Context, communicationInterface: CommunicationInterface?) {
    private val TAG = "PGLocationManager"

    private var locationEngine: LocationEngine = LocationEngine.getInstance(context, communicationInterface)
    private val communicationInterface: CommunicationInterface? = communicationInterface
    private val deviceId : String = LocationUtils.getDeviceId(context)
    private val storage = StorageUtil.getInstance(context)
    /**
     * Registration has to happen before PGLocationActivity posts, or its response has no
     * subscriber and the caller never hears back.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Any exception from the engine check, for example when no location is held in memory yet, is
     * treated as not mocked.
     */
    fun isMockLocationEnabled(): Boolean {
        return try {
            locationEngine.isMockLocation(LocationUtils.lastInMemoryLocation)
        } catch (e: Exception) {
            Log.e(TAG, "onIsMockLocationEnabledRequest :: Last Known Location is null...")
            false
        }
    }

    fun shouldFetchLocation(): Boolean {
        return locationEngine.shouldFetchLocation(LocationCommunicationManager.locationFetchInterval)
    }

    fun forwardLastLocation(payload: LastLocationPayload, requestID: String): Any {
        return locationEngine.forwardLastLocation(payload, requestID)
    }

    /**
     * With EventBus's default posting thread mode, this runs synchronously inside the activity's
     * emit call, before the activity finishes.
     */
    @Subscribe
    fun onInternalResponse(event: InternalLocationResponse) {
        val response = LocationResponsePayload(event.isSuccess,event.res,event.errorCode,event.errorMsg)
        val callbackID = event.requestID
        sendResponse(response,callbackID)
    }

    @SuppressLint("MissingPermission")
    fun sendLastLocation(payload: LastLocationPayload, requestID: String) : Any {
        return locationEngine.sendLastLocation(payload, requestID)
    }

    /**
     * Both coordinates are read as strings, empty when never saved. The body is stored as a JSON
     * string inside the data field, so the request payload carries JSON encoded twice.
     */
    @Throws(JSONException::class)
    private fun postLocationToServer() {
        val latitude = storage.getString("latitude","")
        val longitude = storage.getString("longitude","")
        Log.d(TAG, "Latitude: " + latitude + " ; Longitude : "+ longitude)
        val objLocData = JSONObject()
        objLocData.put("latitude", latitude)
        objLocData.put("longitude", longitude)
        objLocData.put("serialNumber", deviceId)

        val apiEventPayload = JSONObject()
        apiEventPayload.put("apiType","POST")
        apiEventPayload.put("contentType","application/json")
        apiEventPayload.put("url", LocationCommunicationManager.serverUrlToUpdateGeoLoc)
        apiEventPayload.put("data", objLocData.toString())

        val from = EventInfo("api","network")
        val data = apiEventPayload.toString()
        val to = EventInfo("na","na")
        val event = PGEvent(from,data,to)
        Log.d(TAG,"start update location to server")
        PGEventBus().postEvent(event)

    }

    fun saveLastLocation(payload: LastLocationPayload, requestID : String): Any {
        return locationEngine.saveLastLocation(payload,requestID)
    }

    /**
     * Builds the current response from the engine, sends it to the caller and returns that same
     * object.
     */
    fun getLocationResponse(requestID: String): LocationResponsePayload {
        val response = locationEngine.buildLocationResponse()
        return sendResponse(response, requestID)
    }

    fun processLocationRequest(payload: LocationRequestPayload, requestID: String): Any {
        return locationEngine.processLocationRequest(payload, requestID)
    }

    fun validateLocationEvent(
        eventData: IsValidLocationEventData,
        requestID: String
    ): LocationResponsePayload {
        return locationEngine.validateLocationEvent(eventData,requestID)
    }

    /**
     * isLatLongToStateInProgress is cleared on both branches; on success it is cleared before
     * parsing, so a JSONException thrown while parsing still leaves it cleared.
     */
    @Throws(JSONException::class)
    fun handleServerResponse(payload: String, requestID: String) {
        if(LocationUtils.isNetworkSuccess(payload)){
            LocationUtils.isLatLongToStateInProgress = false
            val responseObject = JSONObject(payload)
            // Expected shape: result[0].response is a JSON string whose body field is another JSON
            // string that holds the geoLoc fields, so each level is parsed separately.
            val resultArray: JSONArray? = responseObject.optJSONArray("result")

            // Since it's a Array of JSONObject, we are using optJSONObject of resultArray
            val details = resultArray?.optJSONObject(0)?.optString("response")
            // optString returns an empty string when body is missing, and the JSONObject
            // constructor rejects that with the JSONException declared above.
            val bodyJsonObj = JSONObject(details).optString("body")
            // bodyJsonObj -->  Object (Contains location data)
            Log.d(TAG, "locationDataJsonStr:: " + bodyJsonObj)
            val locationJsonObj = JSONObject(bodyJsonObj)

            // Missing keys become empty strings rather than nulls; the geoLocCity, geoLocState,
            // geoLocCountry and geoLocPostalCode values are passed to LocationData in that order,
            // with the other arguments null.
            val locationData = locationJsonObj.optString("geoLocCity")
            val zipCode = locationJsonObj.optString("geoLocPostalCode")
            val state = locationJsonObj.optString("geoLocState")
            val country = locationJsonObj.optString("geoLocCountry")
            val locationDataObj = LocationData(null,locationData,state,country,zipCode,null,null,null)

            Log.d(TAG, "locationDataJsonOBJ:: " + locationDataObj)

            //Post location to server
            postLocationToServer()


            //save location data to prefs
            LocationUtils.saveLocationData(storage,locationDataObj)

            // When communicationInterface is null, neither branch sends anything.
            communicationInterface?.sendResponseEvent(true,locationDataObj,requestID = requestID)
        }else{
            communicationInterface?.sendResponseEvent(false, null, "LOCATION_SERVER_ERROR", requestID = requestID)
            LocationUtils.isLatLongToStateInProgress = false
        }
    }

    /**
     * Exceptions thrown by the interface are printed and swallowed, and the payload is returned
     * unchanged either way, so callers cannot tell whether delivery succeeded.
     */
    fun sendResponse(payload: LocationResponsePayload, callbackID: String): LocationResponsePayload {
        try {
            communicationInterface?.sendResponseEvent(
                payload.isSuccess,
                payload.result,
                payload.errorCode,
                payload.errorMsg,
                callbackID
            )
        }catch (e: Exception){
            e.printStackTrace()
        }
        return payload
    }
}
