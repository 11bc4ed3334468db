/*
 * Handles RESTART_APP by relaunching this app's launcher activity in a fresh task and then ending
 * the process; no response is ever sent back through commInterface.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.restartapp

import android.content.Intent
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.PGEvent

class RestartAppComplexEventRouter : ComplexEventRouter {
    companion object {
        val supportedEvents = listOf(
                "RESTART_APP"
        )
        const val TAG = "RestartAppComplex"
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "RESTART_APP" -> {
                Logger.d(TAG, "RESTART_APP")
                restartApp()
            }
        }
    }

    private fun restartApp() {
        try {
            // Resolves the launcher activity of the app's own package; makeRestartActivityTask
            // builds an intent that clears the existing task before starting it.
            val mStartActivity = KrakenApplication.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(KrakenApplication.getApplicationContext().getPackageName())
            val mIntent = Intent.makeRestartActivityTask(mStartActivity?.getComponent())
            KrakenApplication.getApplicationContext().startActivity(mIntent)
            // Must follow startActivity, since the process ends here; an exception before this
            // point is logged and the app keeps running.
            Runtime.getRuntime().exit(0);
        } catch (e: Exception) {
            Logger.e(TAG, "RESTART_APP failed with exception -> " + e.message)
            e.printStackTrace()
        }
    }
}
