/*
 * Reports whether this app's uid is allowed the usage-stats app-op. Both supported event names get
 * the same handling. The reply always has isSuccess true; a denial shows only as result.isGranted
 * being false.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.appinfo

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

/**
 * Answers whether the user has given this app usage access (Settings > Special app access). The
 * internal event comes back from OpenSpecialAccessSettingsRouter once the settings page closes.
 */
class CheckUsageAccessStatusRouter : ComplexEventRouter {

    companion object {
        const val TAG = "CheckUsageAccessStatusRouter"
        val supportedEvents: List<String> = listOf(
            "CHECK_USAGE_ACCESS_PERM_STATUS",
            "CHECK_USAGE_ACCESS_PERM_STATUS_INTERNAL")

        fun isUsageAccessGranted(context: Context): Boolean {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // From Android Q, unsafeCheckOpNoThrow is used because checkOpNoThrow was deprecated
            // there.
            val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
            } else {
                @Suppress("DEPRECATION")
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
            }
            // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED
            // all read as false.
            return mode == AppOpsManager.MODE_ALLOWED
        }
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        val isGranted = isUsageAccessGranted(KrakenApplication.getApplicationContext())
        Logger.d(TAG, "${pgEvent.eventData.name}:: usage access granted = $isGranted")
        // isSuccess stays true even when access is denied; FetchAppUsageInfoRouter reads
        // result.isGranted, not isSuccess, to decide.
        val payload = JSONObject().apply {
            put("isSuccess", true)
            put("result", JSONObject().put("isGranted", isGranted))
            put("errorMsg", "")
        }.toString()
        // The caller's callbackData, with its metadata, becomes the reply's event, and the
        // incoming event becomes its callback. That is how a caller gets its own stashed metadata
        // back; without a callback, the reply goes to na/na.
        commInterface.onRouterResponse(
            PGEvent(pgEvent.callbackData ?: EventInfo("na", "na"), payload, pgEvent.eventData), true, false)
    }
}
