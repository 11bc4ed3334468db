/*
 * Turns an upgrade deep link into an in-app update check. When online it posts a checkForUpdate
 * event on the application event bus, flagged as user initiated. It then records an analytics
 * event saying the deep link landed on its screen. Offline it uses the base router's disconnected
 * handling.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject
import java.lang.ref.WeakReference

class UpgradeRouter : Router() {
    override fun route(uri: Uri?, applicationContext: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if (ConnectionStatusReceiver.isConnected()) {
            val info = EventInfo("checkForUpdate", "unity_native_callback")
            val jsonObject = JSONObject()
            jsonObject.put("isUserInitiated", true)
            // The reply target holds only "na" values, and this router neither waits for nor reads
            // any response to the event.
            val eventInfo = EventInfo("na", "na")
            KrakenApplication.getEventBus().postEvent(PGEvent(info, jsonObject.toString(), eventInfo))
            // Tracking runs straight after the post, without waiting for the update check. It logs
            // the URI under the APP_UPGRADE_OVERLAY tag.
            AnalyticsUtil.trackEventWithMetaData(
                "clickStreamData",
                "view_displayed",
                "deepLinking/landedOnIntendedScreen",
                "",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                uri.toString(),
                "APP_UPGRADE_OVERLAY"
            )

        } else {
            handleInternetDisconnected(applicationContext)
        }
    }

    companion object {
        const val TAG = "UpgradeRouter"
    }
}
