/*
 * When online, asks the Unity bridge to open a full-screen tutorial webview for the deep link's
 * url. The request carries metadata describing the tutorial's start point and an ADDCASH end. The
 * start point comes from the uri's tutorialStart parameter and falls back to INTRO.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import org.json.JSONObject
import java.lang.ref.WeakReference

class NewGeoTutorialRouter : Router() {

    companion object {
        const val TAG = "NewTutorialRouter"
    }

    override fun route( uri: Uri?,  context: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if(ConnectionStatusReceiver.isConnected())
            launchTutorialWebViewFromRouter(uri.toString(), dlSource)
        else handleInternetDisconnected(context)
    }

    private fun launchTutorialWebViewFromRouter(url: String, source: String?) {
        val uri = Uri.parse(url)
        var tutorialStart = ""
        val query = uri.query
        if (!TextUtils.isEmpty(query)) {
            val params = query!!.split("&").toTypedArray()
            for (param in params) {
                if (!TextUtils.isEmpty(param)) {
                    // Matches any parameter whose text contains tutorialStart, not only that exact
                    // key, and the last match wins. The value is everything after the first '=',
                    // so 'tutorialStart=A' yields 'A'.
                    if (param.contains("tutorialStart")) {
                        val separator = param.indexOf("=")
                        if (separator != -1) {
                            tutorialStart = param.substring(separator + 1, param.length)
                        }
                    }
                }
            }
        }
        // Covers both a missing parameter and an empty value such as 'tutorialStart='.
        if (tutorialStart.isBlank()) {
            tutorialStart = "INTRO"
        }
        val metaData = JSONObject().apply {
            put("source", "deepLink")
            put("screen_type", "NEW_GEO_TUTORIAL")
            // The same source is stored under dl_source_of_invocation and sourceOfInvocation;
            // org.json drops both keys when it is null.
            put("dl_source_of_invocation", source)
            put("inferred_url", url)
            put("isTutorialWebview", true)
            put("sourceOfInvocation", source)
            put("tutorial_url", url)
            put("tutorialStart", tutorialStart)
            put("tutorialEnd", "ADDCASH")
        }
        val method = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
        val callback = EventInfo("na", "na")
        // Each call gets a new webviewId from NativeUtil.generateRandomUUID, and metaData travels
        // as a nested JSON string rather than an object.
        val message = JSONObject().put(
            "url",
            url
        ).put("webviewId", NativeUtil.generateRandomUUID())
            .put("webviewType", "FULLSCREEN")
            .put("metaData", metaData.toString())
        DynamicFeatureCommunicator.requestUnityBridge(
            Gson().toJson(method),
            message.toString(),
            Gson().toJson(callback)
        )
    }

}
