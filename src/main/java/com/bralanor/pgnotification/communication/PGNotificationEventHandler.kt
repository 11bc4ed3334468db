/*
 * Connects an app to the notification module and reacts when an FCM token arrives. Construction
 * creates a PGNotificationManager with this handler as its callback, then stores the config and
 * both activity classes in the manager's shared companion. When the manager relays a token,
 * onReceiveEvent can save it to preferences and can post it on the event bus. Each of these steps
 * is gated by its own CommonNotificationConfig flag.
 */
package com.bralanor.pgnotification.communication

import android.content.Context
import android.util.Log
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.model.ResponseData
import com.bralanor.pgeventbus.util.PGEventBusUtil
import com.bralanor.pgnotification.PGNotificationManager
import com.bralanor.pgnotification.PreferenceStore
import com.bralanor.pgnotification.configuration.CommonNotificationConfig
import com.bralanor.pgnotification.configuration.NotificationConfig
import org.json.JSONObject

class PGNotificationEventHandler(
        notificationType: String,
        notificationConfig: NotificationConfig,
        deepLinkActivity: Class<*>,
        notificationIconTrackingActivity: Class<*>,
        private val context: Context,
        private val commonNotificationConfig: CommonNotificationConfig = CommonNotificationConfig(),
        private val eventInfo: EventInfo? = null,
        private val eventBus: PGEventBus = PGEventBus()
) : CommunicationInterface {

    private val TAG = "PGNotificationHandler"

    var mManager: PGNotificationManager

    init {
        // The manager, and the factory call inside it, run before the registrations below, so
        // anything reading the companion during that call sees an earlier handler's values or
        // nothing.
        mManager = PGNotificationManager(notificationType, this)
        PGNotificationManager.apply {
            registerConfig(notificationConfig)
            registerDeeplinkClass(deepLinkActivity)
            registerTrackNotificationClass(notificationIconTrackingActivity)
        }
    }

    override fun onReceiveEvent(fcmToken: String) {
        try {
            Log.e(TAG, "onReceiveEvent :: FCM Token received")
            if(commonNotificationConfig.enableNotificationIcon){
                // The preference file is named by the config's tag and the key is the broadcasting
                // event name, so each new token overwrites the previous one.
                val mStorageUtil = PreferenceStore(context,commonNotificationConfig.tag)
                mStorageUtil.saveString(commonNotificationConfig.notificationIconBroadcastingEventName, fcmToken)
            }
            if(commonNotificationConfig.showNotification){
                // Without eventInfo the event goes to EventInfo("na", "na"). The payload is a
                // successful ResponseData whose data is a JSON string such as {"fcmToken":"abc"}.
                eventBus.postEvent(
                        PGEvent(
                                eventInfo ?: EventInfo("na", "na"),
                                PGEventBusUtil.convertToJson(ResponseData<Any>(true, JSONObject().put("fcmToken", fcmToken).toString()))
                        )
                )
            }

        }catch (e: Exception){
            // Any exception is logged and swallowed, so the relayed call never fails; if saving
            // throws, the bus post is skipped.
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }
    }

}
