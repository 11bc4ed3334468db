/*
 * Connects the event bus to PGLocationManager for events of type "location". Incoming bus events
 * are turned into typed event classes by convert. processSyncRequest answers some of them
 * directly, and the @Subscribe handlers take them asynchronously. Most handlers store the request
 * event in the shared companion eventMap under a fresh UUID and give that ID to the location
 * manager. sendResponseEvent later looks the ID up, wraps the result in Gson-serialised
 * ResponseData, posts the response event and drops the entry. A location permission check goes out
 * as a request to the "permission" module, and its reply returns here as a
 * LocationPermissionResponseEvent.
 */
package com.bralanor.pglocation.communication

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgeventbus.model.ResponseData
import com.bralanor.pglocation.PGLocationManager
import com.bralanor.pglocation.communication.events.CheckGPSEvent
import com.bralanor.pglocation.communication.events.GetLastLocationEvent
import com.bralanor.pglocation.communication.events.GetLatLongEvent
import com.bralanor.pglocation.communication.events.GetStateNameEvent
import com.bralanor.pglocation.communication.events.IsMockLocationEnabledEvent
import com.bralanor.pglocation.communication.events.IsPreviousLocationAvailableEvent
import com.bralanor.pglocation.communication.events.IsValidLocationEvent
import com.bralanor.pglocation.communication.events.LocationFromServerEvent
import com.bralanor.pglocation.communication.events.LocationPermissionResponseEvent
import com.bralanor.pglocation.communication.events.LocationResponsePayload
import com.bralanor.pglocation.communication.events.RequestGPSEvent
import com.bralanor.pglocation.util.LocationConstants
import com.bralanor.pglocation.util.LocationUtils
import java.util.HashMap
import java.util.UUID
import com.google.gson.Gson
import androidx.core.content.ContextCompat
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class LocationCommunicationManager : PGModuleInterface, CommunicationInterface {

    private val TAG = "LocationComManager"
    /**
     * This is a var because the secondary constructors replace the manager that the primary
     * constructor has already built with this object as its callback.
     */
    private var pgLocationManager: PGLocationManager

    private val context: Context

    private val pgEventBus: PGEventBus

    /**
     * Each construction overwrites the global status bar colour and the companion callback
     * settings, so the values of the most recently built instance apply to every instance.
     */
    constructor(
        context: Context,
        pgEventBus: PGEventBus,
        statusBarColor: String = "#c91b12",
        directEventCallbackType: String = "rn_native_callback",
        directEventCallbackName: String = "ANALYTICS_COMPLEX_EVENT"
    ) {
        this.context = context
        this.pgEventBus = pgEventBus
        LocationConstants.COLOR_STATUSBAR = statusBarColor
        pgEventBus.register(this)
        pgLocationManager = PGLocationManager(context, this)
        analyticsEventCallbackType = directEventCallbackType
        analyticsEventCallbackName = directEventCallbackName
    }

    /**
     * The primary constructor runs first and builds a manager reporting to this object. That
     * manager is then replaced by one reporting to ci, so location results go to ci's
     * sendResponseEvent rather than this object's.
     */
    constructor(context: Context, pgEventBus: PGEventBus, ci: CommunicationInterface?) : this(context, pgEventBus) {
        pgLocationManager = PGLocationManager(context, ci)
    }


    /**
     * Here the caller's manager replaces the one the primary constructor created. Its callback is
     * whatever it was built with.
     */
    constructor(context: Context, pgEventBus: PGEventBus, pgLocationManager: PGLocationManager) : this(context, pgEventBus) {
        this.pgLocationManager = pgLocationManager
    }

    /**
     * This string also appears as the callback type in sendPermissionRequest, which lets the
     * permission reply be addressed to this module.
     */
    override fun getType(): String {
        return "location"
    }

    /**
     * Matching is exact and case-sensitive, and the names mix lowercase and upper snake case. For
     * example, "latlong" yields GetLatLongEvent.parse(event), while "LatLong" or any unknown name
     * yields null.
     */
    override fun convert(event: PGEvent): PGEvent? {
        val eventName: String = event.eventData.name
        when (eventName) {
            "isgpsenabled" -> return CheckGPSEvent.parse(event)
            "latlong" -> return GetLatLongEvent.parse(event)
            "statename" -> return GetStateNameEvent.parse(event)
            "lastloc" -> return GetLastLocationEvent.parse(event)
            "locationpermission" -> return LocationPermissionResponseEvent.parse(event)
            "gpssettings" -> return RequestGPSEvent.parse(event)
            "LOCATION_FROM_SERVER" -> return LocationFromServerEvent.parse(event)
            "IS_VALID_LOCATION" -> return IsValidLocationEvent.parse(event)
            "IS_PREVIOUS_LOCATION_AVAILABLE" -> return IsPreviousLocationAvailableEvent.parse(event)
            "IS_LAT_LONG_STATE_IN_PROGRESS" -> return IsLatLongStateInProgressEvent.parse(event)
            "IS_MOCK_LOCATION_ENABLED" -> return IsMockLocationEnabledEvent.parse(event)
        }
        return null
    }

    /**
     * Posts a "checkPermission" request for COARSE_LOCATION to the "permission" module. The
     * callback info names "locationpermission", which convert maps to
     * LocationPermissionResponseEvent, and it carries requestID so a denial can be answered
     * against the original request.
     */
    fun sendPermissionRequest(requestID: String, actionName:String){
        Log.d(TAG, "sendPermissionRequest")
        val info = EventInfo("checkPermission", "permission")
        val callbackData = EventInfo("locationpermission", getType(), actionName, requestID)
        val pgEvent = PGEvent(info, "{\"permissionName\" : \"COARSE_LOCATION\"}", callbackData)
        pgEventBus.postEvent(pgEvent)
    }

    /**
     * Answers a stored request at most once, because the entry is removed after posting. A later
     * call with the same ID, or with an ID that was never stored, only logs an error and posts
     * nothing.
     */
    override fun sendResponseEvent(
        success: Boolean,
        result: Any?,
        errorCode: String?,
        errorMessage: String?,
        requestID: String
    ) {
        // Kotlin's toString on a null result logs "null" rather than throwing.
        Log.d(TAG, result.toString())
        if(eventMap.containsKey(requestID)){
            val requestEvent = eventMap[requestID]
            val responsePayload = ResponseData(success, result, errorCode, errorMessage)
            val responsePayloadInfo = Gson().toJson(responsePayload)
            // eventMap never holds null values, so after containsKey this fallback only satisfies
            // the nullable type of the map lookup.
            val info = requestEvent?.eventData ?: EventInfo()
            val pgEvent = PGEvent(info, responsePayloadInfo, requestEvent?.callbackData)
            val event = pgEvent.convertToResponse()
            pgEventBus.postEvent(event)
            eventMap.remove(requestID)
        } else{
            Log.e(TAG, "request id not found")
        }
    }

    /**
     * Builds the same response shape as sendResponseEvent, but from a payload object and the given
     * request event. It returns the event instead of posting it and never touches eventMap.
     */
    private fun createLocationResponseEvent(
        locRes: LocationResponsePayload,
        requestEvent: PGEvent
    ): PGEvent {
        val responsePayload = ResponseData(
            locRes.isSuccess,
            locRes.result,
            locRes.errorCode,
            locRes.errorMsg
        )
        val payload = Gson().toJson(responsePayload)
        Log.d(TAG, "createLocationResponseEvent::payload:: $payload")
        val info = requestEvent.eventData
        return PGEvent(info, payload, requestEvent.callbackData).convertToResponse()
    }

    /**
     * Answers five event names inline and returns null for every other name, including "latlong"
     * and "lastloc". The "na" ID passed to the manager is never a key in eventMap, so any
     * sendResponseEvent call made with it would only log "request id not found". Only the returned
     * payload reaches the caller. Any exception is logged and also produces null.
     */
    override fun processSyncRequest(event: PGEvent): PGEvent? {
        Log.d(TAG, "processSyncRequest:: eventReceived:: ${event.eventData.name}")
        try {
            val eventName: String = event.eventData.name
            when (eventName) {
                "isgpsenabled" -> {
                    // Each branch requires the event to be the typed instance produced by convert.
                    // A raw PGEvent with a matching name gets null.
                    val requestEvent = if (event is CheckGPSEvent) event else null
                    if(requestEvent is CheckGPSEvent){
                        val locationRes = pgLocationManager.getLocationResponse("na")
                        Log.d(TAG, "ACTION_CHECKGPSENABLED:: res:: $locationRes")
                        return createLocationResponseEvent(locationRes, event)
                    }else{
                        Log.d(TAG, "event conversion fail:: returning null")
                        return null
                    }
                }
                "IS_VALID_LOCATION" -> {
                    val requestEvent = if (event is IsValidLocationEvent) event else null
                    if(requestEvent is IsValidLocationEvent){
                        val locationRes = pgLocationManager.validateLocationEvent(requestEvent.parsedPayload, "na")
                        return createLocationResponseEvent(locationRes, event)
                    }else{
                        Log.d(TAG, "event conversion fail:: returning null")
                        return null
                    }
                }
                "IS_PREVIOUS_LOCATION_AVAILABLE" -> {
                    val requestEvent = if (event is IsPreviousLocationAvailableEvent) event else null
                    if(requestEvent is IsPreviousLocationAvailableEvent){
                        // The reported flag is whatever shouldFetchLocation returns.
                        val isPreviousLocationAvailable = pgLocationManager.shouldFetchLocation()
                        val obj = JSONObject()
                        obj.put("isPreviousLocationAvailable", isPreviousLocationAvailable)
                        // The result is a JSON string, so Gson embeds it escaped inside
                        // ResponseData. For example, the result field becomes
                        // "{\"isPreviousLocationAvailable\":true}".
                        val locationRes = LocationResponsePayload(true, obj.toString())
                        return createLocationResponseEvent(locationRes, event)
                    }else{
                        Log.d(TAG, "event conversion fail:: returning null")
                        return null
                    }
                }
                "IS_LAT_LONG_STATE_IN_PROGRESS" -> {
                    val requestEvent = if (event is IsLatLongStateInProgressEvent) event else null
                    if(requestEvent is IsLatLongStateInProgressEvent){
                        val obj = JSONObject()
                        // This shared flag is cleared in onLocationFromServer.
                        obj.put("isLatLongToStateInProgress", LocationUtils.isLatLongToStateInProgress)
                        val locationRes = LocationResponsePayload(true, obj.toString())
                        return createLocationResponseEvent(locationRes, event)
                    }else{
                        Log.d(TAG, "event conversion fail:: returning null")
                        return null
                    }
                }
                "IS_MOCK_LOCATION_ENABLED" -> {
                    val requestEvent = if (event is IsMockLocationEnabledEvent) event else null
                    if(requestEvent is IsMockLocationEnabledEvent){
                        val isMockLocationEnabled = pgLocationManager.isMockLocationEnabled()
                        val obj = JSONObject()
                        obj.put("isMockLocationEnabled", isMockLocationEnabled)
                        val locationRes = LocationResponsePayload(true, obj.toString())
                        return createLocationResponseEvent(locationRes, event)
                    }else{
                        Log.d(TAG, "event conversion fail:: returning null")
                        return null
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG,"exception:: processSyncRequest:: ${e.message}")
            e.printStackTrace()
        }
        return null
    }

    /**
     * Only ACCESS_COARSE_LOCATION is checked, and the fine location permission plays no part in
     * the answer.
     */
    private fun isLocationPermissionGranted(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            false
        } else true
    }

    /**
     * A random UUID string serves as the eventMap key that links a request to its later response.
     */
    fun generateRequestID(): String{
        return UUID.randomUUID().toString()
    }

    @Subscribe
    fun onCheckGPSEvent(event: CheckGPSEvent): Any {
        Log.d(TAG, "onCheckGPSEvent")
        val requestID = generateRequestID()
        // The entry is stored before the manager is called, so a response sent during that call
        // can still find the request.
        eventMap[requestID] = (event)
        return pgLocationManager.getLocationResponse(requestID)
    }

    @Subscribe
    fun onLatLongEvent(event: GetLatLongEvent): Any {
        Log.d(TAG, "onLatLongEvent")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        return pgLocationManager.sendLastLocation(event.latLongPayload, requestID)
    }

    @Subscribe
    fun onStateNameEvent(event: GetStateNameEvent): Any {
        Log.d(TAG, "onStateNameEvent")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        return pgLocationManager.forwardLastLocation(event.stateNamePayload, requestID)
    }

    @Subscribe
    fun onLastLocEvent(event: GetLastLocationEvent): Any {
        Log.d(TAG, "onLastLocEvent")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        return pgLocationManager.saveLastLocation(event.lastLocationPayload, requestID)
    }

    /**
     * Expects payloadInfo to be JSON whose "result" field is itself a JSON string holding
     * "status". For example, {"result":"{\"status\":\"DENIED\"}"} leads to a failure response with
     * LOCATION_PERMISSION_ERROR. "GRANTED" is only logged. A missing request ID becomes "", which
     * matches no entry. Malformed JSON or a missing field throws and is swallowed.
     */
    @Subscribe
    fun onPermissionResponseEvent(responseEvent: LocationPermissionResponseEvent) {
        Log.d(TAG, "onPermissionResponseEvent: ${Gson().toJson(responseEvent)}")
        try {
            val responseStr = responseEvent.payloadInfo
            val responseObj = JSONObject(responseStr)
            val requestID: String = responseEvent.eventData.requestId ?: ""
            responseEvent.eventData.metaData?.toString()
            val str = responseObj.getString("result")
            val obj = JSONObject(str)
            Log.d(TAG, "status: ${obj["status"]}")
            // obj["status"] is an Any, so only a string equal to "GRANTED" counts as granted. Any
            // other value, including a non-string, takes the failure path.
            if (obj["status"] == "GRANTED") {
                Log.d(TAG, "onPermissionResponseEvent granted")
            } else {
                Log.d(TAG, "onPermissionResponseEvent not granted")
                sendResponseEvent(
                    false,
                    null,
                    "LOCATION_PERMISSION_ERROR",
                    "Failed-PGLOCATION: Location Permission Not Granted",
                    requestID
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe
    fun onRequestGPSEvent(event: RequestGPSEvent): Any {
        Log.d(TAG, "onRequestGPSEvent")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        return pgLocationManager.processLocationRequest(event.locationRequestPayload, requestID)
    }

    /**
     * No eventMap entry is created here. A null metaData becomes the string "null". The
     * in-progress flag is cleared only after handleServerResponse returns, so an exception from it
     * leaves the flag set.
     */
    @Subscribe
    fun onLocationFromServer(event: LocationFromServerEvent){
        Log.d(TAG, "LocationFromServer :: ${Gson().toJson(event)}")
        val metaData = event.eventData.metaData.toString()
        pgLocationManager.handleServerResponse(event.payloadInfo, metaData)
        LocationUtils.isLatLongToStateInProgress = false
    }

    @Subscribe
    fun onIsValidLocationEvent(event: IsValidLocationEvent){
        Log.d(TAG, "onIsValidLocationEvent: ${Gson().toJson(event)}")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        // The return value is ignored, so this request is answered only if the manager calls
        // sendResponseEvent with requestID. Until then, the entry stays in eventMap.
        pgLocationManager.validateLocationEvent(event.parsedPayload, requestID)
    }

    @Subscribe
    fun onIsPreviousLocationAvailableEvent(event: IsPreviousLocationAvailableEvent){
        Log.d(TAG, "isPrevLocAvailable")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        val isPreviousLocationAvailable = pgLocationManager.shouldFetchLocation()
        val obj = JSONObject()
        obj.put("isPreviousLocationAvailable", isPreviousLocationAvailable)
        // The request is stored and then answered at once, so the response goes through the normal
        // map lookup and the entry is removed straight away.
        sendResponseEvent(true, obj.toString(), requestID = requestID)
    }

    @Subscribe
    fun onIsLatLongStateProgressEvent(event: IsLatLongStateInProgressEvent){
        Log.d(TAG, "isLatLongStateInProgressEvent")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        val obj = JSONObject()
        obj.put("isLatLongToStateInProgress", LocationUtils.isLatLongToStateInProgress)
        sendResponseEvent(true, obj.toString(), requestID = requestID)
    }

    @Subscribe
    fun onIsMockLocationEnabledEvent(event: IsMockLocationEnabledEvent){
        Log.d(TAG, "onIsMockLocationEnabledEvent")
        val requestID = generateRequestID()
        eventMap[requestID] = (event)
        val isMockLocationEnabled = pgLocationManager.isMockLocationEnabled()
        val obj = JSONObject()
        obj.put("isMockLocationEnabled", isMockLocationEnabled)
        sendResponseEvent(true, obj.toString(), requestID = requestID)
    }

    /**
     * These values are shared by every instance. One instance's sendResponseEvent can therefore
     * answer a request stored by another, and the settings here hold whatever the last writer set.
     */
    companion object{
        private val eventMap: HashMap<String, PGEvent> = HashMap()
        var serverUrlToFetchAddress = "https://www.game-host.example/player/account/getStateFromGeoLoc"
        var serverUrlToUpdateGeoLoc = "https://www.game-host.example/signup/setGeoState"
        var locationFetchInterval = 7200000L
        var fetchAddressFromServer = true
        var analyticsEventCallbackType = "rn_native_callback"
        var analyticsEventCallbackName = "ANALYTICS_COMPLEX_EVENT"
        var allowMockLocation = false
    }
}
