/*
 * Each location action goes through withLocation. It checks the coarse permission, asking through
 * LocationCommunicationManager and parking the request until the permission reply. It then checks
 * the location switch and takes the freshest last-known fix or one new fix. Null fixes, and mock
 * fixes unless allowed, are rejected; any other fix goes to the action. Results and errors go back
 * through reply under the request ID. The location methods return that ID at once, and
 * validateLocationEvent returns its payload. The last accepted fix stays in
 * LocationUtils.lastInMemoryLocation for the mock check in validateLocationEvent.
 */
package com.bralanor.pglocation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.communication.CommunicationInterface
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.bralanor.pglocation.communication.events.LastLocationPayload
import com.bralanor.pglocation.communication.events.LocationPermissionResponseEvent
import com.bralanor.pglocation.communication.events.LocationRequestPayload
import com.bralanor.pglocation.communication.events.LocationResponsePayload
import com.bralanor.pglocation.communication.events.parsed.IsValidLocationEventData
import com.bralanor.pglocation.util.LocationErrorCode
import com.bralanor.pglocation.util.LocationErrorMsg
import com.bralanor.pglocation.util.LocationEventType
import com.bralanor.pglocation.util.LocationUtils
import com.bralanor.pglocation.util.StorageUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Fetches the device location through LocationManager, checks GPS, permission and mock locations,
 * asks the server for the state, and answers each request through communicationInterface.
 * One instance per application; a later non-null interface replaces the earlier one.
 */
class LocationEngine private constructor(
    private val context: Context,
    private var communicationInterface: CommunicationInterface?
) {
    private val storage = StorageUtil.getInstance(context)
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /** Requests waiting for the permission reply, by request ID. */
    private val pendingRequests = HashMap<String, () -> Unit>()

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * API 31 added Location.isMock; earlier versions only have the deprecated isFromMockProvider.
     */
    fun isMockLocation(location: Location): Boolean =
        if (Build.VERSION.SDK_INT >= 31) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider

    /** True when no location was saved within the given interval. */
    fun shouldFetchLocation(interval: Long): Boolean =
        System.currentTimeMillis() - storage.getLong("lastLocTime", 0L) > interval

    /**
     * Reports only whether the GPS provider is on, as the text true or false, not the device-wide
     * location switch.
     */
    fun buildLocationResponse(): LocationResponsePayload =
        LocationResponsePayload(true, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER).toString())

    /** latlong: answers the coordinates. */
    fun sendLastLocation(payload: LastLocationPayload, requestID: String): Any =
        withLocation(payload, requestID, LocationEventType.ACTION_GET_LATLONG) { location ->
            reply(true, LatLongData(location.latitude, location.longitude), requestID = requestID)
        }

    /** lastloc: saves the location in prefs and answers it. */
    fun saveLastLocation(payload: LastLocationPayload, requestID: String): Any =
        withLocation(payload, requestID, LocationEventType.ACTION_LAST_LOC) { location ->
            reply(true, save(location), requestID = requestID)
        }

    /** statename: saves the location and asks the server for its state; the answer comes back as LOCATION_FROM_SERVER. */
    fun forwardLastLocation(payload: LastLocationPayload, requestID: String): Any =
        withLocation(payload, requestID, LocationEventType.ACTION_GET_STATENAME) { location ->
            val locationData = save(location)
            // With server lookup off, the saved location is the whole answer.
            if (!LocationCommunicationManager.fetchAddressFromServer) {
                reply(true, locationData, requestID = requestID)
                return@withLocation
            }
            LocationUtils.isLatLongToStateInProgress = true
            val data = JSONObject().put("latitude", location.latitude).put("longitude", location.longitude)
            val apiPayload = JSONObject().put("apiType", "POST").put("contentType", "application/json")
                .put("url", LocationCommunicationManager.serverUrlToFetchAddress).put("data", data.toString())
            // No reply is sent here: the caller is answered only after this callback comes back
            // with the request ID.
            val callback = EventInfo(LocationEventType.LOCATION_FROM_SERVER, LocationEventType.MODULETYPE, requestID, requestID)
            // Posted as an api event to the network module, with the body as JSON text inside the
            // payload.
            PGEventBus().postEvent(PGEvent(EventInfo("api", "network"), apiPayload.toString(), callback))
        }

    /** gpssettings: PGLocationActivity checks the settings and answers. */
    fun processLocationRequest(payload: LocationRequestPayload, requestID: String): Any {
        // The interval, fastestInterval and priority values are passed on unchanged. NEW_TASK is
        // needed because the engine holds the application context, not an activity.
        val intent = Intent(context, PGLocationActivity::class.java)
            .putExtra("callbackID", requestID)
            .putExtra("interval", payload.interval)
            .putExtra("fastestInterval", payload.fastestInterval)
            .putExtra("priority", payload.priority)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return requestID
    }

    /**
     * A location is valid when the switch is off, or one was saved within its validity and is not mocked.
     * With no location in memory (after a restart) there is nothing to check for mocking: the saved
     * fix was checked when it was taken. Where the check itself fails, the answer is a tech error.
     */
    fun validateLocationEvent(eventData: IsValidLocationEventData, requestID: String): LocationResponsePayload {
        // Example: switch 1, validity 60000 ms, a fix saved 30 s ago and a non-mock fix in memory
        // give isValidLocation true; a fix saved 90 s ago gives false. Switch 0 skips every check.
        val response = try {
            val valid = eventData.locationSwitch == 0 || (!shouldFetchLocation(eventData.locationValidity) &&
                !(isLastInMemoryLocationMock() && !LocationCommunicationManager.allowMockLocation))
            LocationResponsePayload(true, JSONObject().put("isValidLocation", valid).toString())
        } catch (e: Exception) {
            LocationResponsePayload(false, null, LocationErrorCode.LOCATION_TECH_ERROR_CODE, e.message)
        }
        // The same payload is both sent and returned, so both kinds of caller see one answer.
        reply(response.isSuccess, response.result, response.errorCode, response.errorMsg, requestID)
        return response
    }

    /**
     * Reading lastInMemoryLocation throws while no fix has been accepted in this process; that
     * case counts as not mocked.
     */
    private fun isLastInMemoryLocationMock() =
        try { isMockLocation(LocationUtils.lastInMemoryLocation) } catch (e: UninitializedPropertyAccessException) { false }

    @Subscribe
    fun onPermissionResponse(event: LocationPermissionResponseEvent) {
        // Events with no request ID, or for an ID not parked here, are ignored.
        val requestID = event.eventData.requestId ?: return
        val pending = pendingRequests.remove(requestID) ?: return
        // The parked call reruns withLocation from the start. Permission is checked here first, so
        // a denial is answered once instead of prompting again.
        if (isPermissionGranted()) pending()
        else reply(false, null, LocationErrorCode.LOCATION_PERMISSION_ERROR_CODE, LocationErrorMsg.LOCATION_PERMISSION_ERROR, requestID)
    }

    /**
     * Only the coarse permission is required; fine location is not checked.
     */
    private fun isPermissionGranted() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Runs onLocation with a location no older than payload.locationValidity, fetching a new one
     * when needed; asks for the permission first, and answers the errors itself.
     */
    private fun withLocation(payload: LastLocationPayload, requestID: String, actionName: String, onLocation: (Location) -> Unit): Any {
        if (!isPermissionGranted()) {
            val manager = communicationInterface as? LocationCommunicationManager
            if (manager == null) {
                reply(false, null, LocationErrorCode.LOCATION_PERMISSION_ERROR_CODE, LocationErrorMsg.LOCATION_PERMISSION_ERROR, requestID)
            } else {
                // The request is parked under its ID; a second request with the same ID replaces
                // the first.
                pendingRequests[requestID] = { withLocation(payload, requestID, actionName, onLocation) }
                manager.sendPermissionRequest(requestID, actionName)
            }
            return requestID
        }
        // This checks the device-wide location switch, not any single provider.
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            reply(false, null, LocationErrorCode.LOCATION_GPS_ERROR, "GPS Disabled", requestID)
            return requestID
        }
        // deliver runs at once for a cached fix and on the main executor for a new one. Only fixes
        // that pass both checks become lastInMemoryLocation.
        val deliver = { location: Location? ->
            when {
                location == null ->
                    reply(false, null, LocationErrorCode.LOCATION_NULLLOCATION_ERROR_CODE, LocationErrorMsg.LOCATION_NULLLOCATION_ERROR, requestID)
                isMockLocation(location) && !LocationCommunicationManager.allowMockLocation ->
                    reply(false, null, LocationErrorCode.LOCATION_MOCK_ERROR_CODE, LocationErrorMsg.LOCATION_MOCKLOCATION_ERROR, requestID)
                else -> {
                    LocationUtils.lastInMemoryLocation = location
                    onLocation(location)
                }
            }
        }
        try {
            // Providers with no last fix are dropped, and the newest fix by time among the enabled
            // providers wins.
            val last = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            // Example: with locationValidity 120000, a fix 90 s old is used directly; at 150 s old
            // a single new fix is requested instead.
            if (last != null && System.currentTimeMillis() - last.time <= payload.locationValidity) {
                deliver(last)
            } else {
                // Uses the network provider when it is enabled, otherwise GPS.
                val provider = if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) LocationManager.NETWORK_PROVIDER else LocationManager.GPS_PROVIDER
                // No cancellation signal is passed. The consumer can get null when no fix is
                // found, which deliver answers as a null-location error.
                LocationManagerCompat.getCurrentLocation(locationManager, provider, null, ContextCompat.getMainExecutor(context)) { deliver(it) }
            }
        } catch (e: Exception) {
            // Covers only what throws while reading or requesting; deliver running later in the
            // callback is outside this try.
            reply(false, null, LocationErrorCode.LOCATION_FETCH_ERROR_CODE, LocationErrorMsg.LOCATION_FETCH_ERROR, requestID)
        }
        return requestID
    }

    private fun save(location: Location): LocationData {
        // The saved record keeps the mock flag; by this point the fix is either not mocked or
        // mocks are allowed.
        val locationData = LocationData(isMockLocation(location), latitude = location.latitude, longitude = location.longitude)
        LocationUtils.saveLocationData(storage, locationData)
        return locationData
    }

    private fun reply(success: Boolean, result: Any?, errorCode: String? = null, errorMsg: String? = null, requestID: String) {
        // With no interface set, the reply is dropped.
        communicationInterface?.sendResponseEvent(success, result, errorCode, errorMsg, requestID)
    }

    companion object {
        @Volatile
        private var INSTANCE: LocationEngine? = null

        /**
         * The existing engine is reused only while its context is the same application context
         * object; otherwise a new engine is made, registered on the EventBus and stored.
         */
        fun getInstance(context: Context, communicationInterface: CommunicationInterface?): LocationEngine = synchronized(this) {
            val app = context.applicationContext
            val engine = INSTANCE?.takeIf { it.context === app } ?: LocationEngine(app, communicationInterface).also { INSTANCE = it }
            if (communicationInterface != null) engine.communicationInterface = communicationInterface
            engine
        }
    }
}
