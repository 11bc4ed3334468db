/*
 * Acts as a pass-through CommunicationInterface: on construction it hands its notificationType and
 * itself to NotificationControllerFactory, and any token that later reaches onReceiveEvent is
 * forwarded unchanged to the interface the caller supplied. Its companion holds process-wide
 * lateinit slots for the config and two activity classes. These are set by the register calls and
 * overwritten by each later one, and the has checks let callers test two of them before reading.
 */
package com.bralanor.pgnotification

import com.bralanor.pgnotification.communication.CommunicationInterface
import com.bralanor.pgnotification.configuration.NotificationConfig
import com.bralanor.pgnotification.factory.NotificationControllerFactory

class PGNotificationManager(
    val notificationType: String, private val mCommunicationInterface: CommunicationInterface
) : CommunicationInterface {
    init {
        // The factory's return value is not kept, so this call matters only for its side effects.
        NotificationControllerFactory.createController(notificationType, this@PGNotificationManager)
    }

    override fun onReceiveEvent(fcmToken: String) {
        mCommunicationInterface.onReceiveEvent(fcmToken)
    }


    companion object {
        // Registered notification config and the activity classes used for deeplinks and tracking
        lateinit var mConfig: NotificationConfig
        lateinit var mDeeplinkClass: Class<*>
        lateinit var mTrackNotificationClass: Class<*>


        fun registerConfig(notificationConfig: NotificationConfig) {
            mConfig = notificationConfig
        }

        fun hasMConfig(): Boolean {
            // Reading mConfig before registerConfig throws UninitializedPropertyAccessException,
            // so callers can check here first.
            return this::mConfig.isInitialized
        }

        fun registerDeeplinkClass(className: Class<*>) {
            mDeeplinkClass = className
        }

        fun registerTrackNotificationClass(className: Class<*>) {
            mTrackNotificationClass = className
        }

        fun hasMDeeplinkClass(): Boolean {
            return this::mDeeplinkClass.isInitialized
        }
    }

}
