/*
 * Opens the system usage-access settings screen and, once told the screen has returned, asks for
 * the permission status to be checked again. The opening event is kept in the companion's
 * requestEvent, which all instances share, so the later ON_RESULT event can reuse its callback
 * data.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.appinfo

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class OpenSpecialAccessSettingsRouter: ComplexEventRouter {

    companion object {
        const val TAG = "OpenSpecialSettingsRouter"
        val supportedEvents: List<String> = listOf(
            "OPEN_USAGE_ACCESS_SETTINGS_PAGE",
            "OPEN_USAGE_ACCESS_SETTINGS_PAGE_ON_RESULT")

        const val REQUEST_CODE_USAGE_ACCESS = 5001
        /**
         * Nothing clears this, so each ON_RESULT reuses the most recent open request, and one that
         * arrives before any open request gets no callback data.
         */
        private var requestEvent: PGEvent? = null
    }

    private fun getCheckUsageAccessStatusEvent(): PGEvent {
        val eventInfo = EventInfo("CHECK_USAGE_ACCESS_PERM_STATUS_INTERNAL", NativeRNCommController.TYPE)
        val payload = JSONObject()
        var callbackInfo = requestEvent?.callbackData
        // Falls back to EventInfo("na", "na") when no open request has been stored or the stored
        // one carried no callback data.
        if (requestEvent == null || callbackInfo == null) {
            callbackInfo = EventInfo("na", "na")
        }
        return PGEvent(eventInfo, payload.toString(), callbackInfo)
    }

    private fun openSpecialAccessSettingsPage() {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        intent.data = Uri.parse("package:" + KrakenApplication.getApplicationContext().getPackageName())
        // If no activity is current, nothing opens, although route has already stored the request.
        KrakenApplication.getCurrentActivity()?.startActivityForResult(intent, REQUEST_CODE_USAGE_ACCESS)
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        val name = pgEvent.eventData.name
        // Names outside supportedEvents fall through without a reply.
        when (name) {
            "OPEN_USAGE_ACCESS_SETTINGS_PAGE" -> {
                requestEvent = pgEvent
                openSpecialAccessSettingsPage()
            }
            "OPEN_USAGE_ACCESS_SETTINGS_PAGE_ON_RESULT" -> {
                Logger.d(TAG, "OPEN_USAGE_ACCESS_SETTINGS_PAGE_ON_RESULT")
                commInterface.onRouterResponse(getCheckUsageAccessStatusEvent(), true)
            }
        }
    }
}
