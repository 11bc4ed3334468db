/*
 * Shows the in-app review dialog and records clickstream analytics around it. route does not check
 * the event name, so any event delivered here triggers the dialog. A trigger event is sent first.
 * Later, the listener sends a success or failure event according to the dialog's response. With no
 * current activity, nothing is shown and nothing is sent.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.rating

import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.appreview.AppReviewListener
import com.bralanor.coregame.common.utility.appreview.InAppReviewUtility
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class AppReviewComplexEventRouter : ComplexEventRouter {
    private fun sendClickstreamEvent(eventKey: String) {
        // Any key other than "failure" or "success" is reported as the trigger event
        var id = "trigger_of_app_rating_overlay"
        var event: String

        // The key maps to event and id pairs. For example, "success" gives event
        // "ps_success_of_app_rating_overlay" and id "success_of_app_rating_overlay". The
        // "triggered" key used by route falls to the else branch.
        when (eventKey) {
            "failure" -> {
                event = "ps_failure_of_app_rating_overlay"
                id = "failure_of_app_rating_overlay"
            }
            "success" -> {
                event = "ps_success_of_app_rating_overlay"
                id = "success_of_app_rating_overlay"
            }
            else -> event = "ps_trigger_of_app_rating_overlay"
        }
        val payloadJsonObject = JSONObject()
        payloadJsonObject
            .put("event", event)
            .put("id", id)
            .put("url", "")
            .put("userId", PreferenceManager.getInstance().userId)
            .put(
                "metadata",
                NativeUtil.getAnalyticsMetadata(
                    KrakenApplication.applicationContext,
                    PreferenceManager.getInstance().loggedInUserName
                )
            ).toString()

        // The raw JSON is wrapped by AnalyticsUtil.createAnalyticsPayload and then sent under the
        // "clickStreamData" event name.
        var payload = AnalyticsUtil.createAnalyticsPayload(payloadJsonObject.toString())
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", payload)
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        // A null activity skips both the trigger analytics and the dialog.
        var activity = KrakenApplication.getCurrentActivity()
        if (activity != null) {
            sendClickstreamEvent("triggered")
            InAppReviewUtility.showAppReviewDialog(activity, object : AppReviewListener {
                // This runs when the review utility reports back, possibly after route has
                // returned. Each response sends exactly one more analytics event.
                override fun onResponse(isSuccess: Boolean) {
                    Log.e("REVIEW_ROUTER", "onResponse ::  Response is :: $isSuccess")
                    if (isSuccess) {
                        sendClickstreamEvent("success")
                    } else {
                        sendClickstreamEvent("failure")
                    }
                }
            })
        }
    }

    companion object {
        val supportedEvents: List<String> = listOf("showAppReviewDialog")
    }
}
