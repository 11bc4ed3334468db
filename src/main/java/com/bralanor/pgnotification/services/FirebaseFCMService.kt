package com.bralanor.pgnotification.services

import android.content.Context
import android.util.Log
import com.bralanor.pgnotification.PGNotificationManager
import com.bralanor.pgnotification.handler.NotificationHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Firebase messaging service that turns received messages into notifications
 */
class FirebaseFCMService: FirebaseMessagingService() {

    private val TAG = "FirebaseFCMService"
    /**
     * The context is the service itself, captured at construction and handed to each
     * NotificationHandler.
     */
    private var _mContext: Context = this
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.i(TAG, "onMessageReceived :: Notification Received by the FCMService...")

        // Both the configuration and the deeplink class must be registered on
        // PGNotificationManager before any message arrives. Otherwise this logs and returns, and no
        // notification is built.
        if(!PGNotificationManager.hasMConfig()) { Log.e(TAG, "Notification Configurations not defined yet...."); return }
        if(!PGNotificationManager.hasMDeeplinkClass()) { Log.e(TAG, "Deeplink Class not provided yet...."); return }
        val notificationHandler = NotificationHandler(_mContext, PGNotificationManager.mConfig)
        notificationHandler.buildNotification(remoteMessage.data, remoteMessage.messageId)
    }
}
