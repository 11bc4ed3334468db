/*
 * On an install broadcast for the configured poker package, sends a BI install event and launches
 * poker. A null intent or any other package is logged and ignored.
 */
package com.g24x7.pokerlibrary.util

import pokermodel.BiEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import poker.bridge.PokerSession
import poker.launch.PokerConfig

class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: run {
            Log.d("DeepLink", "Returning as intent is null")
            return
        }
        // Compares the whole dataString, which must be "package:" followed by the configured
        // package name.
        if (!intent.dataString.equals("package:" + PokerConfig.getPokerPackageName())) {
            Log.d("DeepLink", "Returning as intent doesn't have poker package name")
            return
        }
        PokerSession.sendBiEvent(BiEvent("poker_install_response", true))
        Log.d("DeepLink", "Launching activity")
        PokerSession.launchPoker()
    }
}
