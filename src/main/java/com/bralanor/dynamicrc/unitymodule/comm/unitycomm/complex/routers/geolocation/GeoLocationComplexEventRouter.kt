/*
 * Answers location queries: GPS permission, GPS tech error, whether the user's stored state is
 * blocked, and the stored state itself. A "hasGPSTechError" event is answered in two steps. route
 * first sends an IS_VALID_LOCATION request whose callback is named "hasGPSTechError_location".
 * When that reply returns to route, it becomes the final hasGPSTechError answer.
 * getHasGpsTechError does the same in a single synchronous call. The stored state is read from the
 * unity shared preferences and is used only within the fetch interval runtime variable. Replies
 * carry isSuccess plus a result that is a JSON object encoded as a string.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.geolocation

import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.NativeUnityCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject
import java.util.Locale

class GeoLocationComplexEventRouter : ComplexEventRouter {

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        // Only these three names have branches. Any other name, including
        // GEO_LOCATION_IS_LOCATION_BLOCKED from supportedEvents, passes through route with no
        // effect.
        when (pgEvent.eventData.name) {
            "hasGPSPermission" -> {
                commInterface.onRouterResponse(checkLocationPermissionAndSendResponse(pgEvent), true, true)
            }

            "hasGPSTechError" -> {
                // This branch does not answer the caller itself. It sends the IS_VALID_LOCATION
                // request, and the answer is produced later, when the "hasGPSTechError_location"
                // branch handles the reply.
                commInterface.onRouterResponse(generateIsValidLocEvent(), true)
            }

            "hasGPSTechError_location" -> {
                Log.e(TAG, "route :: Location tech error is :: ${pgEvent.payloadInfo}")
                // A tech error is reported only when checkPgEventResponse returns false and
                // errorCode is exactly LOCATION_TECH_ERROR. Every other outcome, including other
                // error codes, sends false. Because of the &&, the payload is parsed as JSON only
                // when the first check is false.
                if (!RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) && JSONObject(pgEvent.payloadInfo).optString("errorCode") == "LOCATION_TECH_ERROR") {
                    //if have tech error location
                    generateIsTechErrorResponse(commInterface, true)
                } else {
                    generateIsTechErrorResponse(commInterface, false)
                }
            }
        }
    }


    /**
     * Creates an event for the location module that checks whether the location is valid
     *
     * @return : returns the location event whose response comes back as hasGPSTechError_location
     */
    private fun generateIsValidLocEvent(): PGEvent {
        // locationValidity uses the fetch interval runtime variable, which defaults to 2 * 60 * 60
        // * 1000 = 7,200,000 ms, or two hours.
        val json = JSONObject().apply {
            put("locationSwitch", 1)
            put("locationValidity", RunTimeVarsUtility.getLongRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", 2 * 60 * 60 * 1000L))
        }

        val locationEventData = EventInfo("IS_VALID_LOCATION", "location")
        // The third argument names the callback "hasGPSTechError_location" with type
        // unity_native_callback, which matches the branch in route that turns the reply into the
        // final answer.
        return PGEvent(locationEventData, json.toString(), EventInfo("hasGPSTechError_location", "unity_native_callback"))

    }


    private fun generateIsTechErrorResponse(clci: ComplexLayerCommInterface, hasError: Boolean) {

        val hasGpsTechEventInfo = EventInfo("hasGPSTechError")
        // result holds a string rather than a nested object, for example
        // {"isSuccess":true,"result":"{\"hasGPSTechError\":true}"}.
        val json = JSONObject().apply {
            put("isSuccess", true)
            put("result", JSONObject().apply {
                put("hasGPSTechError", hasError)
            }.toString())
        }
        val info = EventInfo(type = "unity_native_callback")
        clci.onRouterResponse(PGEvent(hasGpsTechEventInfo, json.toString(), info), true, true)
    }

    /**
     * Creates the response telling whether the user's location is blocked
     * @param pgEvent : the pgEvent received by the router
     * @return : returns the PgEvent that is sent back as the response
     */
    fun getIsGeoLocationBlocked(pgEvent: PGEvent): PGEvent {
        val shouldDoGeoLocationCheck: Boolean = RunTimeVarsUtility.getBooleanRunTimeVar("shouldDoGeoLocationCheck", false)
        // When the runtime variable shouldDoGeoLocationCheck is false, which is its default, the
        // && skips getUserCurrentState entirely and the reply says not blocked.
        val isLocationBlocked = shouldDoGeoLocationCheck && getUserCurrentState()
        return PGEvent(
                pgEvent.callbackData ?: EventInfo("na", "na"),
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("isLocationBlocked", isLocationBlocked)
                    }.toString())
                }.toString(),
                pgEvent.eventData
        )
    }

    fun getHasGpsTechError(commController: NativeUnityCommController, pgEvent: PGEvent): PGEvent {
        val locationEvent = generateIsValidLocEvent()

        // Unlike the route branch, this waits for the location module's reply inline through
        // processSyncRequest.
        val locationResponse = commController.processSyncRequest(locationEvent)
        // The !! throws a NullPointerException if processSyncRequest returns null.
        Log.e(TAG, "route :: Location tech error is :: ${locationResponse!!.payloadInfo}")
        // Applies the same test as the "hasGPSTechError_location" branch of route, but returns the
        // event to the caller instead of sending it.
        return if (!RouterUtility.checkPgEventResponse(locationResponse.payloadInfo) && JSONObject(locationResponse.payloadInfo).optString("errorCode") == "LOCATION_TECH_ERROR") {
            //if have tech error location --> generate event with hasGPSTechError set to true
            PGEvent(
                    EventInfo("hasGPSTechError"),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result", JSONObject().apply {
                            put("hasGPSTechError", true)
                        }.toString())
                    }.toString(),
                    EventInfo(type = "unity_native_callback"))

        } else {
            PGEvent(
                    EventInfo("hasGPSTechError"),
                    JSONObject().apply {
                        put("isSuccess", true)
                        put("result", JSONObject().apply {
                            put("hasGPSTechError", false)
                        }.toString())
                    }.toString(),
                    EventInfo(type = "unity_native_callback"))
        }


    }

    /**
     * Returns the stored geolocation state if it was fetched within the allowed interval, else an empty state
     *
     * @param pgEvent : the pgEvent received by the router
     * @return : returns the PgEvent that is sent back as the response
     */
    fun getGeoLocationInfo(pgEvent: PGEvent): PGEvent {

        // With no stored fetch time the default 0 applies, so the difference equals the current
        // epoch millis, exceeds the interval, and the state stays empty.
        val lastFetchedTime = PreferenceManager.getInstance().unitySharedPref.getLong("geolocation_last_fetched_time", 0L)
        val currentTime = System.currentTimeMillis()
        // The interval is read as an Int here, with the same key and default, 7,200,000 ms, as the
        // Long read in getUserCurrentState.
        val locationValidity: Int = RunTimeVarsUtility.getIntRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", 2 * 60 * 60 * 1000)

        var state = ""
        // For example, a fetch at 1,000,000 ms checked at 5,000,000 ms gives 4,000,000 <
        // 7,200,000, so the stored state is returned. Checked at 9,000,000 ms, the difference of
        // 8,000,000 fails the test and the state stays empty.
        if (currentTime - lastFetchedTime < locationValidity) {
            state = PreferenceManager.getInstance().unitySharedPref.getString("geolocation_state", "").toString()
            Log.d(TAG, "getStoredGeoLocationState(): $state")
        }

        return PGEvent(
                pgEvent.callbackData ?: EventInfo("na", "na"),
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("state", state)
                    }.toString())
                }.toString(),
                EventInfo("na", "na")
        )
    }


    /**
     * Check if the location permissions are granted or not by the user from the phone settings
     *
     * @param pgEvent : the pgEvent received by the router
     * @return : returns the GPS permission status as a pgEvent that is sent as the response
     */
    fun checkLocationPermissionAndSendResponse(pgEvent: PGEvent): PGEvent {
        val activity = KrakenApplication.getCurrentActivity()
        // With no current activity, no permission check is made and the permission counts as not
        // granted.
        val hasGPSPermission = if (activity != null) {
            val locPermStatus = PermissionUtility.checkForRationalDialog(activity, "FINE_LOCATION", true)
            Log.d(TAG, "checkPermissionStatus: $locPermStatus")
            // Only the exact status string "GRANTED" counts. Any other value returned by
            // checkForRationalDialog gives false.
            locPermStatus == "GRANTED"
        } else false

        return PGEvent(
                pgEvent.callbackData ?: EventInfo("na", "na"),
                JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply {
                        put("hasGPSPermission", hasGPSPermission)
                    }.toString())
                }.toString(),
                EventInfo("na", "na")
        )
    }


    /**
     * Returns true when the stored state, under the same freshness rule as getGeoLocationInfo,
     * appears in the runtime variable blockedStates.
     */
    private fun getUserCurrentState(): Boolean {
        val lastFetchedTime = PreferenceManager.getInstance().unitySharedPref.getLong("geolocation_last_fetched_time", 0L)
        val currentTime = System.currentTimeMillis()
        val locationValidity: Long = RunTimeVarsUtility.getLongRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", 2 * 60 * 60 * 1000L)

        var state = ""
        if (currentTime - lastFetchedTime < locationValidity) {
            state = PreferenceManager.getInstance().unitySharedPref.getString("geolocation_state", "").toString()
            Log.d(TAG, "getStoredGeoLocationState(): $state")
        }
        try {
            val blockedStatesList = KrakenApplication.getRuntimeVars().get("blockedStates")
            Log.e(TAG, "getUserCurrentState :: Blocked State List is :: $blockedStatesList")
            // If blockedStates is absent or is not a List, the result falls through to false. An
            // exception is recorded to Crashlytics and also yields false.
            if (blockedStatesList is List<*>) {
                // The state is lowercased with the default locale before lookup, so list entries
                // match only if they are lowercase. A stale fetch looks up the empty state.
                return blockedStatesList.contains(state.lowercase(Locale.getDefault()))
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return false
    }

    companion object {
        private const val TAG = "GeoLocationRouter"
        /**
         * Built once, when the companion object is initialised.
         */
        val supportedEvents = getUnitySupportedEvents()

        private fun getUnitySupportedEvents(): List<String> {
            return listOf(
                    "GEO_LOCATION_IS_LOCATION_BLOCKED",
                    "hasGPSTechError",
                    "hasGPSTechError_location",
                    "hasGPSPermission"
            )
        }
    }
}
