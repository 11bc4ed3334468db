/*
 * Dispatches carrom-related events by name. One event relaunches the React Native screen with a
 * JSON extra saying whether the dynamic asset and native library download is complete. Another
 * stores the launch payload in runtime vars, sets the game identifier and starts Unity. A third
 * writes the payload to the debug log. Both launch paths act on KrakenApplication's current
 * activity.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.carrom

import android.content.Intent
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.unitymodule.comm.bridge.GameIdentifierBridge
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

class CarromRNRouter : ComplexEventRouter {
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "checkAndLoadSoFile" -> showMainActivity()
            "launchCarrom" -> {
                // payloadInfo must be a JSON object with a string "launchData"; otherwise
                // JSONObject or getString throws JSONException, and route does not catch it.
                val carromLaunchData = JSONObject(pgEvent.payloadInfo)
                val launchData = carromLaunchData.getString("launchData")
                KrakenApplication.updateRuntimeVar("CARROM_PAYLOAD_DATA", launchData)
                // The same value 2 is written to both the bridge field and the "game_identifier"
                // runtime var before Unity is launched.
                GameIdentifierBridge.GAME_IDENTIFIER = 2
                KrakenApplication.updateRuntimeVar("game_identifier", 2)
                NativeUtil.launchUnity(
                    KrakenApplication.getCurrentActivity(),
                    flag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                )
            }
            "log" -> Log.d("RN_LOGS_CARROM", pgEvent.payloadInfo)
        }
    }

    private fun showMainActivity() {
        val jsonObject = JSONObject()
        // The extra carries one boolean, for example {"unityLoaded":true}, serialized to a string
        // under "unity_so_loaded_launch_carrom".
        jsonObject.put("unityLoaded", DynamicAssetUtility.isDynamicAssetAndSODownloaded())
        val intent: Intent = DynamicFeatureCommunicator.RNIntent
        intent.putExtra("unity_so_loaded_launch_carrom", jsonObject.toString())

        // REORDER_TO_FRONT brings an existing activity instance forward, and SINGLE_TOP avoids a
        // new instance when the target is already on top.
        val flag =
            (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        intent.setFlags(flag)
        // Only the extras and flags of the intent are passed on to launchRN, not the intent
        // itself.
        NativeUtil.launchRN(KrakenApplication.getCurrentActivity(), intent.extras, intent.flags)
    }

    companion object {
        private const val TAG = "CarromRNRouter"
        val supportedEvents = listOf(
            "checkAndLoadSoFile",
            "launchCarrom",
            "getConfigData",
            "log"
        )
    }
}
