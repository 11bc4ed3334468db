/*
 * Bundles one notification channel's settings: identity, vibration, lights, icons, default message
 * and optional sound.
 */
package com.bralanor.pgnotification.configuration

import android.net.Uri
import com.bralanor.pgnotification.R

data class NotificationConfig(
    var notificationId: String = "",
    val channelId: String,
    val channelName: String,
    val channelDescription: String,
    val vibrationPattern: LongArray,
    val lightsColor: Int,
    val smallIcon: Int,
    val largeIcon: Int,
    val defaultNotificationMessage: String,
    val defaultNotificationSound: Uri?,
    val smallIconColor: Int = R.color.default_icon_color
)
