/*
 * Keeps one process-wide millisecond timestamp: setTimeStamp records the current time and logs
 * whether it replaces an earlier value, and getTimeStamp returns it as text.
 */
package com.bralanor.coregame.common.utility.timer

import com.bralanor.coregame.common.utility.log.Logger

object TimerUtility {
    const val TAG = "TimerUtil"
    private var timeStamp: Long? = null

    /**
     * Before any setTimeStamp call this returns "null".
     */
    fun getTimeStamp(): String {
        return "${timeStamp.toString()}"
    }

    fun setTimeStamp() =
        System.currentTimeMillis().let {
            complainIfNotNull(timeStamp, it)
            timeStamp = it
        }

    private fun complainIfNotNull(timestamp: Long?, currentTime: Long) {
        timestamp?.let { Logger.d(TAG, "Overwriting previous timestamp of $timestamp millis to $currentTime") }
            ?: Logger.d(TAG, "Setting timestamp to $currentTime")
    }
}
