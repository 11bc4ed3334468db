/*
 * Runs a location permission check before the add cash page opens, with every step driven through
 * the Unity bridge. On create the activity stores itself and a true flag in KrakenApplication's
 * static fields; onDestroy and finishAddCashPermActivity reset both. onStart waits 500 ms, then
 * forwards the launching intent's event with isValidateGeoLocationCaller set to false. Later
 * intents with the "action" extra move the flow on: "launchAddCash" asks for GPS settings, a GPS
 * response with isSuccess true opens the web view before finishing, and "finish" ends the
 * activity. Transition animations are turned off at each step.
 */
package com.bralanor.coregame.unitymodule

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import org.json.JSONObject

class AddCashPermissionActivity : AppCompatActivity() {
    /**
     * At 23 characters, this fits the tag length limit that older Android Log versions enforce.
     */
    private val TAG = "AddCashPermissionActivi"

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Passing zero for both animations shows the screen with no visible transition.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_add_cash_permission)
        // Other code can reach this instance through these static fields while it is alive, so
        // both must be cleared on every exit path.
        KrakenApplication.addCashPermissionActivity = this
        KrakenApplication.addCashPermission = true
    }

    override fun onDestroy() {
        super.onDestroy()
        KrakenApplication.addCashPermissionActivity = null
        KrakenApplication.addCashPermission = false
    }

    override fun onNewIntent(intent: Intent?) {
        Logger.d(TAG, "onNewIntent")
        super.onNewIntent(intent)
        // A missing or unknown action matches no branch, and the intent is ignored.
        val action = intent?.extras?.getString("action")
        Logger.d(TAG, "onNewIntent:: $action")
        when (action) {
            "launchAddCash" -> sendGpsEvent()
            "finish" -> finishAddCashPermActivity()
            "ADDCASH_PERM_ACTIVITY_ACTION_GPS_RESPONSE" -> {
                val payload = intent?.extras?.getString("payload")
                if (validateSuccessfulGpsSettingsResponseEvent(payload))
                    launchFullScreenWebViewActivity()
                // The activity finishes after any GPS response; the web view opens only when that
                // response reports success.
                finishAddCashPermActivity()
            }
        }
    }

    override fun onPause() {
        Logger.d(TAG, "onPause")
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        Logger.d(TAG, "onResume")
        super.onResume()
        overridePendingTransition(0, 0)
    }

    private fun finishAddCashPermActivity() {
        // The shared state is cleared before finish() so other code sees the activity as gone at
        // once; the isFinishing check stops a second finish() call when this runs again.
        KrakenApplication.addCashPermission = false
        KrakenApplication.addCashPermissionActivity = null
        if (!isFinishing) {
            finish()
        }
        overridePendingTransition(0, 0)
    }

    /**
     * Asks Unity to open the add cash page in a full screen web view.
     */
    private fun launchFullScreenWebViewActivity() {
        Logger.d(TAG, "launchFullScreenWebViewActivity")
        val dlSource = DeepLinkRepository.dlSource
        // With an empty or null dlSource the value is the current time in milliseconds alone;
        // otherwise the origin id that NativeUtil derives from dlSource is added to that time.
        val url = "/rcspa/addcash?acwTrackingSource=" + (if (dlSource != null && !TextUtils.isEmpty(dlSource)) System.currentTimeMillis() + NativeUtil.fetchPermissionOriginIdFromDLSource(dlSource) else System.currentTimeMillis())

        val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
        val callbackInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
        val payload = JSONObject()
        payload.put("url", url)
        payload.put("webviewId", "10001")
        payload.put("webviewType", "FULLSCREEN")
        payload.put("orientation", "portrait")
        payload.put("metaData", "")
        val eventInfoJson = Gson().toJson(eventInfo)
        val payloadJson = payload.toString()
        val callbackInfoJson = Gson().toJson(callbackInfo)
        DynamicFeatureCommunicator.requestUnityBridge(eventInfoJson, payloadJson, callbackInfoJson)
        overridePendingTransition(0, 0)
    }

    /**
     * Sends the gps settings event through the Unity bridge.
     */
    private fun sendGpsEvent() {
        Logger.d(TAG, "sendGpsEvent")
        val eventInfoObj = EventInfo("gpssettings", "location")
        // The payload of the gpssettings_response callback is what
        // validateSuccessfulGpsSettingsResponseEvent later reads for isSuccess.
        val callbackInfoObj = EventInfo("gpssettings_response", "unity_native_callback")
        val payload = JSONObject()
        payload.put("interval", 10000)
        payload.put("fastestInterval", 5000)
        payload.put("priority", 100)

        val eventInfoJson = Gson().toJson(eventInfoObj)
        val payloadJson = payload.toString()
        val callbackInfoJson = Gson().toJson(callbackInfoObj)
        Log.e(TAG, "IS_VALID_LOCATION :: 7 :: EventInfo is :: $eventInfoJson :: Payload is :: $payloadJson")
        DynamicFeatureCommunicator.requestUnityBridge(eventInfoJson, payloadJson, callbackInfoJson)
        overridePendingTransition(0, 0)
    }

    /**
     * Forwards the permission event from the intent extras to the Unity bridge.
     */
    private fun sendPermissionEvent() {
        Logger.d(TAG, "sendPermissionEvent")
        val naEventInfo = Gson().toJson(EventInfo("na", "na"))
        // With no extras, or with a missing key, the event and the callback fall back to "na"
        // values and the payload falls back to "{}".
        var eventInfo = naEventInfo
        var callbackInfo = naEventInfo
        var payload = "{}"

        // This reads the activity's launching intent, because onNewIntent here never calls
        // setIntent.
        val extras = intent.extras
        if (extras != null) {
            eventInfo = extras.getString("eventInfo", naEventInfo)
            callbackInfo = extras.getString("callbackInfo", naEventInfo)
            payload = extras.getString("payload", "{}")
        }
        try {
            // Whatever value the caller sent, the flag is forced to false; if the payload is not
            // valid JSON, the trace is printed and the original string is sent unchanged.
            val payloadObj = JSONObject(payload)
            payloadObj.remove("isValidateGeoLocationCaller")
            payloadObj.put("isValidateGeoLocationCaller", false)
            payload = payloadObj.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        DynamicFeatureCommunicator.requestUnityBridge(eventInfo, payload, callbackInfo)
        overridePendingTransition(0, 0)
    }

    /**
     * Method inspects the gps settings response and decides whether user can proceed for add cash or not.
     * @param payload response payload of the gpssettings_response event
     * @return the payload's isSuccess value, false if the payload is null or can't be read
     */
    private fun validateSuccessfulGpsSettingsResponseEvent(payload: String?): Boolean {
        Logger.d(TAG, "validateSuccessfulGpsSettingsResponseEvent :: Payload from gpssettings_response: $payload")
        return if (payload == null) {
            false
        } else try {
            val payloadObj = JSONObject(payload)
            payloadObj.getBoolean("isSuccess")
        } catch (e: Exception) {
            false
        }
    }

    override fun onStart() {
        super.onStart()
        // Each onStart, including a return to the foreground, schedules one more send after 500 ms
        // on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({ sendPermissionEvent() }, 500)
    }
}
