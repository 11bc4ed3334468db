/*
 * Runs a short-lived screen without transition animations that checks whether the device's
 * location settings can serve a request built from the launching intent's interval, fastest
 * interval and priority. onCreate reads the extras and calls checkGPSSettings. That call either
 * reports success or an error at once, or shows the system resolution dialog, whose outcome
 * arrives in onActivityResult. Each reported outcome goes through emit, which posts an
 * InternalLocationResponse on the default EventBus with the caller's callback ID and then closes
 * the activity. The callback ID is kept in requestID because the dialog result arrives in a later
 * callback that only carries the request code.
 */
package com.bralanor.pglocation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.bralanor.pglocation.communication.events.InternalLocationResponse
import com.bralanor.pglocation.communication.events.LastLocationPayload
import com.bralanor.pglocation.util.LocationConstants
import com.bralanor.pglocation.util.LocationUtils
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import org.greenrobot.eventbus.EventBus

class PGLocationActivity : AppCompatActivity() {

    /**
     * Request code that links the settings-resolution dialog to its result in onActivityResult;
     * any other code there is treated as unexpected and only closes the screen.
     */
    private val REQUEST_CHECKGPSSETTINGS: Int = 1004
    /**
     * Assigned by checkGPSSettings before any dialog can be shown, so onActivityResult replies to
     * the same caller; reading it before that assignment throws.
     */
    private lateinit var requestID:String

    /**
     * Asks Play services whether current settings satisfy the request built from these three
     * values. Each listener answers through emit, so the activity finishes on every path except
     * the resolvable one, which waits for onActivityResult.
     */
    @SuppressLint("MissingPermission")
    private fun checkGPSSettings(activity: Activity, callbackID: String, interval: Long, fastestInterval: Long, priority: Int) {
        requestID = callbackID
        val mLocationRequestMgmt = LocationUtils.createLocationRequest(interval, fastestInterval, priority)
        LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestMgmt).let {
            val client = LocationServices.getSettingsClient(activity)
            val task = client.checkLocationSettings(it.build())

            task.addOnSuccessListener {
                //GPS is enabled and data has been received...
                emit(true,"true",requestID = callbackID)
            }

            // Only a ResolvableApiException can launch the system dialog; every other failure is
            // reported straight away as UNKNOWN_ERROR.
            task.addOnFailureListener {
                if (it is ResolvableApiException) {
                    // Location settings are in not satisfied, but can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        it.startResolutionForResult(activity, REQUEST_CHECKGPSSETTINGS)
                        // Zero enter and exit animations keep the switch to the dialog instant.
                        overridePendingTransition(0, 0)
                        LocationUtils.sendAnalyticsEvent("gtm.shown","start_gps_dialog")
                    } catch (sendEx: IntentSender.SendIntentException) {
                        sendEx.printStackTrace()
                        Log.d("LocationRequestHandler", "gps setting resolution failed")
                        val errorMsg = sendEx.message
                        emit(false,null,"LOCATION_INTENTSENDER_ERROR",errorMsg,callbackID)
                    }

                } else {
                    // Location settings are not satisfied. However, we have no way
                    // to fix the settings so we won't show the dialog.
                    it.printStackTrace()
                    Log.d("LocationRequestHandler", "check gps settings failed")
                    val errorMsg = it.message
                    emit(false,null,"UNKNOWN_ERROR",errorMsg,callbackID)
                }
            }
        }
    }

    /**
     * Posts the outcome before finishing, so subscribers such as PGLocationManager receive it
     * while the activity is still alive. Analytics calls placed after emit still run, because
     * finish only schedules the close.
     */
    private fun emit(
        success: Boolean,
        res: Any?,
        errorCode: String? = null,
        errorMsg: String? = null,
        requestID: String
    ) {
        val eventBus: EventBus = EventBus.getDefault()
        val response = InternalLocationResponse(success,res,errorCode,errorMsg,requestID)
        eventBus.post(response)
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CHECKGPSSETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // On approval the engine stores a last-location entry using the configured fetch
                // interval and request ID "na" before the success reply is posted.
                LocationEngine.getInstance(this, null).saveLastLocation(LastLocationPayload(
                    LocationCommunicationManager.locationFetchInterval
                ),"na")
                emit(true,"true",requestID = requestID)
                LocationUtils.sendAnalyticsEvent("gtm.started","start_gps_dialog")
                LocationUtils.sendAnalyticsEvent("clicked","splash/locationSettingsDialog/okButton")
            } else {
                // Any result code other than RESULT_OK, including the user dismissing the dialog,
                // is reported as LOCATION_RESULTCANCELED_ERROR.
                val errorMsg = "Location Result Canceled"
                emit(false,null,"LOCATION_RESULTCANCELED_ERROR",errorMsg,requestID)
                LocationUtils.sendAnalyticsEvent("gtm.cancelled","start_gps_dialog")
                LocationUtils.sendAnalyticsEvent("clicked","splash/locationSettingsDialog/cancelButton")
            }
        } else {
            // Unexpected request codes close the screen without posting any response, so no
            // subscriber is notified.
            Log.d("LocationRequestHandler", "UNEXPECTED EXECUTION:: REQ_CODE::$requestCode, RES_CODE::" + resultCode + ", DATA::" + data)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        // Color.parseColor throws IllegalArgumentException for an unparsable string; catching it
        // lets the screen continue with the default status bar colour.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(LocationConstants.COLOR_STATUSBAR)
        } catch (e: Exception) {
            e.printStackTrace()
            android.util.Log.e("LocationRequestHandler", "error in setting status bar color:: " + e.message)
        }

        setContentView(R.layout.activity_pglocation)
        val bundle = intent.extras
        if (bundle != null) {
            // getLong and getInt return 0 for missing keys, so absent timing values reach the
            // request as 0. callbackID is required, since the !! throws when it is absent.
            val callbackID = bundle.getString("callbackID")
            val interval = bundle.getLong("interval")
            val fastestInterval = bundle.getLong("fastestInterval")
            val priority = bundle.getInt("priority")
            checkGPSSettings(this@PGLocationActivity, callbackID!!, interval, fastestInterval, priority)
        }else{
            // Without extras there is no caller ID, so the error is posted under the fixed ID
            // "404".
            val errorMsg = "Null/Invalid Params"
            emit(false,null,"LOCATION_NULLPARAMS_ERROR",errorMsg,"404")
        }
    }

    override fun onPause() {
        super.onPause()
        // Zeroing the transition here too keeps leaving or covering this screen unanimated.
        overridePendingTransition(0, 0)
    }

}
