/*
 * Collects helpers for the location module: building a LocationRequest, reading ANDROID_ID,
 * testing a JSON reply for success, saving LocationData into StorageUtil and posting analytics as
 * a PGEvent. isNetworkSuccess is true only when the first element of the "result" array has status
 * "SUCCESS", as in {"result":[{"status":"SUCCESS"}]}; a missing array, element or status gives
 * false, while malformed JSON makes JSONObject throw.
 */
package com.bralanor.pglocation.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.provider.Settings
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.LocationData
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.google.android.gms.location.LocationRequest
import org.json.JSONObject

/**
 * Utility class for Location Module
 */
internal object LocationUtils {
    /**
     * Reading this before it is first assigned throws UninitializedPropertyAccessException.
     */
    lateinit var lastInMemoryLocation: Location
    var isLatLongToStateInProgress = false
    var AskedLoginRegOnce: Boolean = false

    // Create and return LocationRequest object with given parameters
    fun createLocationRequest(
        interval: Long = 600000L,
        fastestInterval: Long = 60000L,
        locRequestQuality: Int = 102
    ): LocationRequest {
        @Suppress("DEPRECATION")
        val locationRequest = LocationRequest.create().apply {
            // Intervals are in milliseconds, so the defaults ask for updates every 10 minutes and
            // accept them as often as every minute.
            this.interval = interval
            this.fastestInterval = fastestInterval
            this.priority = locRequestQuality
        }
        return locationRequest
    }

    // Get device ID
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context) =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    // Check if the network call response is success
    fun isNetworkSuccess(payload: String): Boolean =
        JSONObject(payload).optJSONArray("result")?.optJSONObject(0)
            ?.optString("status") == "SUCCESS"

    // Save location data in storage
    fun saveLocationData(storageUtil: StorageUtil, locationData: LocationData) {
        // Both timestamps come from separate clock reads, so they can differ by a millisecond or
        // so.
        storageUtil.putLong("lastLocTime", System.currentTimeMillis())
        storageUtil.putLong("geolocation_last_fetched_time", System.currentTimeMillis())

        storageUtil.putString("lastLocData", locationData.toString())
        // Null fields are skipped, so an earlier stored state, city, pincode or coordinate stays
        // in place instead of being cleared.
        locationData.state?.let { state -> storageUtil.putString("geolocation_state", state.toString()) }
        locationData.city?.let { city -> storageUtil.putString("geolocation_city", city.toString()) }
        locationData.postalCode?.let { pinCode -> storageUtil.putString("geolocation_pincode", pinCode.toString()) }
        locationData.latitude?.let { lat -> storageUtil.putString("latitude", lat.toDouble().toString()) }
        locationData.longitude?.let { long -> storageUtil.putString("longitude", long.toDouble().toString()) }
    }

    // Send analytics event
    fun sendAnalyticsEvent(event: String, id: String) {
        val messageObject = JSONObject()
        messageObject.put("event", event)
        messageObject.put("id", id)

        // The header routes the event with the callback name and type held by
        // LocationCommunicationManager, tagged with the module name "pglocation".
        val eventHeader = EventInfo(
            LocationCommunicationManager.analyticsEventCallbackName,
            LocationCommunicationManager.analyticsEventCallbackType,
            "pglocation"
        )
        val eventMetadata = EventInfo("na", "na")
        val pgEvent = PGEvent(eventHeader, messageObject.toString(), eventMetadata)
        // A new PGEventBus instance is created for each post.
        PGEventBus().postEvent(pgEvent)
    }
}
