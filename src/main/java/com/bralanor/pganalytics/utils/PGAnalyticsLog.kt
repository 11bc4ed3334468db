/*
 * Sends debug, error and info messages to Android logging only when
 * PGAnalyticsEventHandler.isDebugEnabled is set, and drops them otherwise.
 */
package com.bralanor.pganalytics.utils

import android.util.Log
import com.bralanor.pganalytics.communication.PGAnalyticsEventHandler

object PGAnalyticsLog {

    fun debug(tag: String, msg: String) {
        // The flag is read on each call, so changing it applies to the next message.
        if (PGAnalyticsEventHandler.isDebugEnabled) {
            Log.d(tag, msg)
        }
    }

    fun error(tag: String, msg: String) {
        if (PGAnalyticsEventHandler.isDebugEnabled) {
            Log.e(tag, msg)
        }
    }

    fun info(tag: String, msg: String) {
        if (PGAnalyticsEventHandler.isDebugEnabled) {
            Log.i(tag, msg)
        }
    }
}
