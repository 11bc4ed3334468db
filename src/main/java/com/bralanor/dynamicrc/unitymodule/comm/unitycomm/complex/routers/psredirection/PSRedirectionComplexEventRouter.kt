/*
 * Opens the store listing for the running app's own package when route receives the event name
 * "redirectToPlayStoreApp" and ignores every other name; supportedEvents holds that one name.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.psredirection

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.PGEvent

class PSRedirectionComplexEventRouter : ComplexEventRouter {
    private fun redirectToPSApp() {
        try {
            val packageName: String = KrakenApplication.applicationContext.packageName
            Logger.d(TAG, "Redirecting user to $packageName on PS ..")
            NativeUtil.redirectUserToPlayStore(packageName)
        } catch (ex: Exception) {
            // Any exception from reading the package name or from the redirect is logged and
            // dropped here, so route does not throw from this path.
            Logger.e(TAG, "Failed redirection to PS app!")
        }
    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        if ("redirectToPlayStoreApp" == pgEvent.getEventData().name) {
            redirectToPSApp()
        }
    }

    companion object {
        private val TAG: String = "PSRedirectionComplexEVRouter"
        val supportedEvents: List<String> = listOf("redirectToPlayStoreApp")
    }
}
