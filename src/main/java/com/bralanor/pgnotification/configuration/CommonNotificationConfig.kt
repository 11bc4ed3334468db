/*
 * Groups shared notification settings with defaults: notification display off, notification icon
 * enabled.
 */
package com.bralanor.pgnotification.configuration

data class CommonNotificationConfig(
    val tag: String = "UnityActivity",
    val notificationIconBroadcastingEventName: String = "registration_id_2",
    val showNotification: Boolean = false,
    val enableNotificationIcon: Boolean = true,
)
