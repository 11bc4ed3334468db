/*
 * Recolours the system bars of the current RNActivity from bridge events. The payload's "color"
 * string is parsed, the window change is posted to the main thread, and a success or failure reply
 * goes back through the comm interface. The two branches have the same shape and differ only in
 * which window colour they set. Any exception while parsing the payload or the colour is printed,
 * logged, reported to Crashlytics and turned into a failure reply. Event names outside the two
 * branches get no reply.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.statusbar

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

class StatusBarUtilityRouter : ComplexEventRouter {

    companion object {
        const val TAG = "LogoutComplexEventRouter"
        val supportedEvents = listOf("SET_STATUS_BAR_COLOR")
        const val COLOR_VAR = "color"
    }

    /**
     * Dispatches on the event name. Each reply reuses the caller's callback info, or an empty
     * EventInfo when there is none, so the reply has a target even without a callback.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "SET_STATUS_BAR_COLOR" -> {
                Logger.e(TAG, "SET_STATUS_BAR_COLOR")
                try {
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    // optString yields an empty string when "color" is absent, and
                    // Color.parseColor rejects that, so a missing colour ends in the failure
                    // reply.
                    val colorString = jsonObject.optString(COLOR_VAR)
                    val activity = KrakenApplication.currentActivity

                    // When the current activity is not an RNActivity, nothing is recoloured, yet
                    // the success reply below is still sent.
                    if (activity is RNActivity) {
                        // The colour is parsed here, before posting, so a bad value such as "red1"
                        // throws inside the try and produces the failure reply. "#FF0000" becomes
                        // the int 0xFFFF0000.
                        val color = Color.parseColor(colorString)
                        // Window attributes are changed on the UI thread, so the update is posted
                        // to the main looper. It runs later, after the reply below has been sent.
                        Handler(Looper.getMainLooper()).post {
                            val window = activity.window
                            // The window must draw the system bar backgrounds itself for the
                            // statusBarColor value to take effect.
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            window.statusBarColor = color
                        }
                    }
                    commInterface.onRouterResponse(
                        PGEvent(
                            pgEvent.callbackData ?: EventInfo(),
                            "{\"isSuccess\":true, \"result\":\"true\"}",
                            pgEvent.eventData
                        ),
                        true,
                        true
                    )
                } catch (exception: Exception) {
                    // Failures from JSON parsing or colour parsing land here, and the reply
                    // carries isSuccess false.
                    exception.printStackTrace()
                    Logger.e(TAG, "Error in SET_STATUS_BAR_COLOR: ${exception.message}")
                    FirebaseCrashlytics.getInstance().recordException(exception)

                    commInterface.onRouterResponse(
                        PGEvent(
                            pgEvent.callbackData ?: EventInfo(),
                            "{\"isSuccess\":false, \"result\":\"false\"}",
                            pgEvent.eventData
                        ),
                        false,
                        true
                    )
                }
            }

            "SET_NAV_BAR_COLOR" -> {
                Logger.e(TAG, "SET_NAV_BAR_COLOR")
                try {
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    val colorString = jsonObject.optString(COLOR_VAR)
                    val activity = KrakenApplication.currentActivity

                    if (activity is RNActivity) {
                        val color = Color.parseColor(colorString)
                        // This uses the same posting as the status bar branch; only
                        // navigationBarColor is set here.
                        Handler(Looper.getMainLooper()).post {
                            val window = activity.window
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            window.navigationBarColor = color

                        }
                    }
                    commInterface.onRouterResponse(
                        PGEvent(
                            pgEvent.callbackData ?: EventInfo(),
                            "{\"isSuccess\":true, \"result\":\"true\"}",
                            pgEvent.eventData
                        ),
                        true,
                        true
                    )
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Logger.e(TAG, "Error in SET_NAV_BAR_COLOR: ${exception.message}")
                    FirebaseCrashlytics.getInstance().recordException(exception)

                    commInterface.onRouterResponse(
                        PGEvent(
                            pgEvent.callbackData ?: EventInfo(),
                            "{\"isSuccess\":false, \"result\":\"false\"}",
                            pgEvent.eventData
                        ),
                        false,
                        true
                    )
                }
            }

        }


    }
}
