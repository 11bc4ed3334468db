package com.bralanor.dynamic_rn.rncore.util

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started by RNActivity so that the app's main process keeps a running service, and so stays alive,
 * while a game runs in the Unity process.
 */
class KeepAliveService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
