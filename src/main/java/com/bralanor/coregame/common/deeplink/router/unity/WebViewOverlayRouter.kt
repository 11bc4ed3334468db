/*
 * Opens a deep link as an overlay web view in Unity when online, and otherwise falls back to the
 * base router's disconnected handling. route builds fixed overlay page data. The launch method
 * wraps that data, an empty size object and deep-link metadata into a UNITY_CREATE_WEBVIEW request
 * sent through DynamicFeatureCommunicator.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class WebViewOverlayRouter : Router() {
    override fun route(uri: Uri?, applicationContext: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if (ConnectionStatusReceiver.isConnected()) {
            val overlayData = getOverlayData()
            // The overlay size is passed as the literal empty object "{}", so no height or width
            // reaches the metadata.
            launchWebViewOverlayRouter(
                uri.toString(),
                overlayData,
                "{}",
                dlSource,
                uri.toString()
            )
        } else {
            handleInternetDisconnected(applicationContext)
        }
    }

    /**
     * Unlike the full-screen path, orientation is fixed to landscape and no
     * background-transparency field is sent.
     */
    private fun launchWebViewOverlayRouter(
        url: String,
        overlayData: String?,
        overlaySizeData: String?,
        dlSourceOfInvocation: String,
        inferredUrl: String?
    ) {
        Logger.d(TAG, "launchWebViewOverlayRouter:: $url")
        val application = KrakenApplication.getApplicationContext()

        val metaDataJson = JSONObject()
        // The data and size entries use resource strings as keys, while the other metadata keys
        // are literals.
        metaDataJson.put(application.resources.getString(R.string.data), overlayData)
        metaDataJson.put(application.resources.getString(R.string.overlaySizeData), overlaySizeData)
        metaDataJson.put("source", "deepLink")
        metaDataJson.put("screen_type", "WEB_OVERLAY")
        metaDataJson.put("dl_source_of_invocation", dlSourceOfInvocation)
        metaDataJson.put("inferred_url", inferredUrl)

        val from = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
        val replyTo = EventInfo("na", "na")
        // Each call gets a new random webviewId. metaData travels as a JSON string inside the
        // payload, not as a nested object.
        val payloadPairs = JSONObject().apply {
            put("url", url)
            put("webviewId", NativeUtil.generateRandomUUID())
            put("webviewType", "OVERLAY")
            put("orientation", "landscape")
            put("metaData", metaDataJson.toString())
        }

        DynamicFeatureCommunicator.requestUnityBridge(
            Gson().toJson(from),
            payloadPairs.toString(),
            Gson().toJson(replyTo)
        )

    }

    /**
     * Returns three relative page paths, for load start, load finish and close. On a JSONException
     * it prints the trace and returns an empty string.
     */
    private fun getOverlayData(): String {
        val payloadJson = JSONObject()
        return try {
            payloadJson.put("startLoadUrl", "overlay/pageloadstart.html")
            payloadJson.put("finishLoadUrl", "overlay/pageloadfinish.html")
            payloadJson.put("CloseUrl", "overlay/overlayclose.html")
            payloadJson.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    private fun getOverlaySizeData(): String {
        val overlaySize = JSONObject()
        return try {
            overlaySize.put("OverlayHeight", "0")
            overlaySize.put("OverlayWidth", "0")
            overlaySize.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        const val TAG = "WVOverlayRouter"
    }
}
