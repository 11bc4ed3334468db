/*
 * Turns a deep link's query string into a HandleDeeplink message for Unity, except for the
 * appReview destination, which opens the store page instead. route splits the query into
 * deeplinkPayLoadMap and adds the invocation source. It then wraps the map as JSON under DATA,
 * with the dl value as DEEPLINK_NAME, and sends it through RouterUtility and
 * DynamicFeatureCommunicator. Three seconds later it turns EDS message processing back on.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.DeepLinkConstants
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class LobbyRouter : Router() {

    /**
     * Kept on the instance, so keys from an earlier route call stay in the map unless the new
     * query overwrites them.
     */
    private val deeplinkPayLoadMap = HashMap<String, String>()

    private val supportedDestinations = DeepLinkConstants.unityDeeplinkPaths

    companion object {
        const val TAG = "LobbyRouter"
    }

    /**
     * True only for a non-empty dl parameter listed in DeepLinkConstants.unityDeeplinkPaths; route
     * itself does not consult it.
     */
    fun isSupported(uri: Uri): Boolean {
        val dl: String? = uri.getQueryParameter("dl")
        return !TextUtils.isEmpty(dl) && supportedDestinations.contains(dl)
    }

    override fun route( uri: Uri?, context: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if(ConnectionStatusReceiver.isConnected()) {
            val dl: String? = uri!!.getQueryParameter("dl")
            // Returns before anything is sent to Unity or the EDS flag is touched.
            if (!TextUtils.isEmpty(dl) && dl == "appReview") {
                NativeUtil.redirectUserToPlayStore("com.example.app")
                return
            }
            val query = uri.query
            val listodds = query?.split("&")?.toTypedArray()
            if (listodds != null) {
                for (i in listodds.indices) {
                    val combinedValue = listodds[i]
                    // Splits at the first '=' only, so 'a=b=c' maps a to 'b=c' and a bare 'flag'
                    // maps to an empty string. A later duplicate key overwrites the earlier one.
                    val isPropertyBreak = combinedValue.indexOf("=")
                    if (isPropertyBreak < 0) {
                        deeplinkPayLoadMap[combinedValue] = ""
                        continue
                    }
                    deeplinkPayLoadMap[combinedValue.substring(0, isPropertyBreak)] =
                        combinedValue.substring(isPropertyBreak + 1)
                }
            }

            // Always present, and empty when dlSource is null.
            deeplinkPayLoadMap["dl_source_of_invocation"] = dlSource ?: ""

            val unityPayloadJson = JSONObject()
            try {
                // When the query has no dl parameter, org.json's put with a null value leaves
                // DEEPLINK_NAME out.
                unityPayloadJson.put("DEEPLINK_NAME", deeplinkPayLoadMap["dl"])
                unityPayloadJson.put("DATA", Gson().toJson(deeplinkPayLoadMap))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var event = EventInfo("HandleDeeplink")
            var jsonPayload = JSONObject().apply {
                put("isSuccess", true)
                put("result", unityPayloadJson.toString())
            }
            var jsonPayloadString = jsonPayload.toString()
            DynamicFeatureCommunicator.sendMessageToUnity(
                RouterUtility.getSendMsgToUnityEvent(
                    event, jsonPayloadString)
            )
            // Turn EDS message processing back on after a short delay
            Handler(Looper.getMainLooper()).postDelayed(Runnable { EDSUtility.setProcessMessageFlag(true) }, 3000)
        }else handleInternetDisconnected(context)

    }

}
