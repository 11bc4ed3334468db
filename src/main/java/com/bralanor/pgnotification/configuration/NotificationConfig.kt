package com.bralanor.pgnotification.configuration

import android.net.Uri
import com.bralanor.pgnotification.R

/**
 * Generated equals and hashCode compare the vibrationPattern array by reference, not by contents.
 */
data class NotificationConfig(
    var notificationId: String,
    val notificationChannelId: String,
    val notificationChannelDesc: String,
    val vibrationPattern: LongArray,
    val soundType: Int,
    val smallIcon: Int,
    val largeIcon: Int,
    val notificationTicker: String,
    val notificationSoundUri: Uri?,
    val iconColor: Int = R.color.default_icon_color
)
