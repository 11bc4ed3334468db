/*
 * Receives messages that page scripts send through communicate and dispatches them by key.
 * LUDO_EVENT is rewrapped as LUDO_GT_EVENT and forwarded to the React Native layer, BI_EVENT goes
 * to the analytics use case, and the launch and exit keys go to the optional callback.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo

import android.content.Context
import android.webkit.JavascriptInterface

import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule

import com.google.gson.Gson

class LudoWebInterface(
    val context: Context,
    val callback: LudoCommunicateEventInterface?,
    val sendBIEventUseCase: SendBIEventUseCase,
) {

    @JavascriptInterface
    fun communicate(key: String, payload: String) {
        Logger.d(
            "${LudoWebInterface::class.simpleName}",
            "Communicate call $key  $payload",
        )

        // Keys not matched below are only logged. A null callback also drops the launch and exit
        // keys.
        when (key) {
            "LUDO_EVENT" -> {
                val data = NativeToJSHandlerModel().also {
                    it.key = "LUDO_GT_EVENT"
                    it.payload = payload
                }
                RNCommunicationModule.sendInfoToRNLayer(
                    "NativeToJSHandler",
                    Gson().toJson(data),
                )
            }

            "BI_EVENT" -> sendBIEventUseCase.sendEvent(key, payload)

            "LUDO_APP_LAUNCH" -> callback?.onAppLaunched(key, payload)

            "LUDO_EXIT_CODE" -> callback?.onExitCode(key, payload)
        }
    }
}
