/*
 * Reports push-notification shown and swipe events to an analytics endpoint when the notification
 * broadcast arrives. onReceive passes the intent extras on only if they carry NOTIFICATION_ID.
 * NativeUtil then flattens the metadata JSON from the extras into a deep-link metadata string, and
 * EVENT_TYPE picks the shown or the swiped builder. Each builder wraps one event in a batchEvents
 * array, tags it with the stored user id and hands it to a new ApiImpl, which posts it in the
 * background. Before that choice, a missing analytics subscriber on the EventBus is recorded to
 * Crashlytics.
 */
package com.bralanor.coregame.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.pganalytics.communication.events.AnalyticsEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.json.JSONObject

class TrackNotification : BroadcastReceiver() {
    private val TAG = "TrackNotification"
    private fun checkIfAnalyticsAvailable() {
        try {
            // Analytics counts as available when any of the event types has a registered subscriber
            val isAnalyticsInitialised = EventBus.getDefault().hasSubscriberForEvent(AnalyticsEvent::class.java)
            Logger.e(TAG, "has subscriber $isAnalyticsInitialised")
            if (!isAnalyticsInitialised) {
                // This only records a non-fatal report; the tracking data is still sent either
                // way.
                FirebaseCrashlytics.getInstance().recordException(Throwable("PN delivery : Analytics not available"))
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun sendPushNotificationTrackingData(extras: Bundle, context: Context) {
        // With no NOTIFICATION_ANALYTICS_METADATA the default is an empty object, so each
        // optString below yields an empty string and each optInt yields 0; text that is not valid
        // JSON throws here and is caught in onReceive.
        val analyticsDetailJSON = JSONObject(
            extras.getString(
                "NOTIFICATION_ANALYTICS_METADATA",
                JSONObject().toString()
            )
        )
        val campaignInfo = analyticsDetailJSON.optString("campaignInfo")
        val landingUrl = analyticsDetailJSON.optString("landing_url")
        val notificationId = analyticsDetailJSON.optString("notification_id")
        val sourceOfInvocation = analyticsDetailJSON.optString("sourceOfInvocation")
        val notficationOverride =
            analyticsDetailJSON.optInt("notification_override")
        val notficationPriority =
            analyticsDetailJSON.optInt("notification_priority")
        val notificationCategory =
            analyticsDetailJSON.optInt("notification_category")
        val metaData = NativeUtil.getPushNotificationMetaDataForDL(
            landingUrl,
            campaignInfo,
            sourceOfInvocation,
            notificationId,
            notificationCategory,
            notficationPriority,
            notficationOverride,
            "sampleapp"
        )
        val eventName = extras.getString("EVENT_TYPE")
        checkIfAnalyticsAvailable()
        // Any EVENT_TYPE other than exactly swipe or shown, including none, sends nothing.
        if ("swipe" == eventName) {
            sendSwipedEvent(metaData, context)
        } else if ("shown" == eventName) {
            sendShownEvent(metaData, context)
        }
    }

    private fun sendShownEvent(metaData: String, context: Context) {
        val shownEventsObject = JSONArray()
        val eventData = JSONObject()
        eventData.put("event", "action_succeeded")
        eventData.put("id", "pushNotification/shown")
        eventData.put("url", "")
        // Epoch milliseconds at send time, stored as a string rather than a number.
        eventData.put("timestamp", System.currentTimeMillis().toString() + "")
        eventData.put("metadata", metaData)
        // The user id comes from the application context's preferences, not from the receiver's
        // context.
        eventData.put(
            "userId", PreferenceManager.getInstance(
                KrakenApplication.applicationContext
            ).userId
        )
        shownEventsObject.put(eventData)
        val batchEventObject = JSONObject()
        batchEventObject.put("batchEvents", shownEventsObject)
        Logger.d(TAG, "sendShownEvent: $batchEventObject")
        // Each event builds a new ApiImpl and with it a new NetworkManager; the post runs in the
        // background, so this returns before the request finishes.
        ApiImpl(context).processClickstreamData(
            batchEventObject,
            UrlUtility.newAnalyticsUrl
        )
    }

    /**
     * Uses the same batch shape as sendShownEvent and differs only in the event and id values.
     */
    private fun sendSwipedEvent(metaData: String, context: Context) {
        val swipedEventsObject = JSONArray()
        val eventData = JSONObject()
        eventData.put("event", "push_notification_swiped")
        eventData.put("id", "pushNotification/swiped")
        eventData.put("url", "")
        eventData.put("timestamp", System.currentTimeMillis().toString() + "")
        eventData.put("metadata", metaData)
        eventData.put(
            "userId", PreferenceManager.getInstance(
                KrakenApplication.applicationContext
            ).userId
        )
        swipedEventsObject.put(eventData)
        val batchEventObject = JSONObject()
        batchEventObject.put("batchEvents", swipedEventsObject)
        Logger.d(TAG, "sendSwipedEvent: $batchEventObject")
        ApiImpl(context).processClickstreamData(
            batchEventObject,
            UrlUtility.newAnalyticsUrl
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val extras = intent.extras
            Logger.d(TAG, "onReceive(): $extras")
            // Broadcasts without extras or without NOTIFICATION_ID are ignored; the ID's value
            // itself is never read.
            if (extras != null && extras.containsKey("NOTIFICATION_ID")) {
                sendPushNotificationTrackingData(extras, context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
