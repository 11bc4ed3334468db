/*
 * Reminder state; defaults are zero reminders and current epoch-millisecond time.
 */
package com.bralanor.coregame.unitymodule.model.config

import java.util.Date

data class UpgradeReminderData(
    var targetVersion:String? = "",
    var prevReminderTime:Long = Date().time,
    var reminderCount:Int = 0
)
