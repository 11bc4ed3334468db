/*
 * Each helper re-reads NetworkCommunicationManager.isDebugEnabled on every call, so switching the
 * flag at runtime takes effect on the next message; when it is false, the message is dropped and
 * not kept.
 */
package com.bralanor.pgnetwork.utils

import android.util.Log
import com.bralanor.pgnetwork.communication.NetworkCommunicationManager

// Forwards to android.util.Log only while network debugging is enabled.
object DebugLog {
    fun debug(tag: String, msg: String) {
        if (NetworkCommunicationManager.isDebugEnabled) {
            Log.d(tag, msg)
        }
    }

    fun error(tag: String, msg: String) {
        if (NetworkCommunicationManager.isDebugEnabled) {
            Log.e(tag, msg)
        }
    }

    fun info(tag: String, msg: String) {
        if (NetworkCommunicationManager.isDebugEnabled) {
            Log.i(tag, msg)
        }
    }

    fun verbose(tag: String, msg: String) {
        if (NetworkCommunicationManager.isDebugEnabled) {
            Log.v(tag, msg)
        }
    }
}
