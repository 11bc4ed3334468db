package com.bralanor.coregame.common.utility.log

import android.util.Log
import com.bralanor.coregame.BuildConfig

/**
 * The app's log lines; they are written only when the build has logs enabled.
 */
object Logger {
    @JvmStatic
    fun d(tag: String?, message: String?) {
        if (BuildConfig.IS_LOGS_ENABLED) Log.d(tag, message.toString())
    }

    /** forceLog writes the line even when the build has logs off. */
    @JvmStatic
    fun d(tag: String?, message: String?, forceLog: Boolean) {
        if (BuildConfig.IS_LOGS_ENABLED || forceLog) Log.d(tag, message.toString())
    }

    @JvmStatic
    fun i(tag: String?, message: String?) {
        if (BuildConfig.IS_LOGS_ENABLED) Log.i(tag, message.toString())
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        if (BuildConfig.IS_LOGS_ENABLED) Log.e(tag, message.toString())
    }

    /** forceLog writes the line even when the build has logs off. */
    @JvmStatic
    fun e(tag: String?, message: String?, forceLog: Boolean) {
        if (BuildConfig.IS_LOGS_ENABLED || forceLog) Log.e(tag, message.toString())
    }
}
