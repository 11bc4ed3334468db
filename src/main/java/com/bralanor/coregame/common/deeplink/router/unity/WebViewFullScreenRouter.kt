/*
 * Routes deep links that open a full-screen web view, and also chatbot links. When online, route
 * either starts a chatbot, or it reads a background-transparency flag from the query and marks KYC
 * links in a runtime variable. In that second case it then asks Unity, through
 * DynamicFeatureCommunicator, to create a FULLSCREEN web view. The orientation comes from
 * DeepLinkRepository, not from the link. Offline, the base router's disconnected handling runs.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import org.json.JSONObject
import java.lang.ref.WeakReference

class WebViewFullScreenRouter : Router() {
    override fun route(uri: Uri?, applicationContext: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if (ConnectionStatusReceiver.isConnected()) {
            //Chatbot handling from here.
            if (uri.toString().contains("chatbot")) {
                handleChatBotDL(uri)
            } else {
                val application = KrakenApplication.getApplicationContext()
                // Stays false, meaning an opaque background, when the query is empty or no pair
                // carries the transparency key.
                var isBackGroundTransparent = false
                val uriQuery = uri!!.query
                if (!TextUtils.isEmpty(uriQuery)) {
                    val keyValueArr = uriQuery!!.split("&".toRegex()).toTypedArray()
                    // Only the first pair whose text contains the transparency key is used, and
                    // the loop stops there whatever its value.
                    for (keyValue in keyValueArr) {
                        if (TextUtils.isEmpty(keyValue)) {
                            continue
                        }
                        if (keyValue.contains(application.resources.getString(R.string.isBackGroundTransparent))) {
                            val index: Int = keyValue.indexOf("=")
                            if (index != -1) {
                                val qsValue = keyValue.substring(index + 1)
                                if (!TextUtils.isEmpty(qsValue)) {
                                    // toBoolean ignores case, so key=TRUE gives true, while
                                    // key=yes or key=1 gives false.
                                    isBackGroundTransparent = qsValue.toBoolean()
                                    break
                                }
                            }
                            // A matching pair with no '=' or with an empty value, such as key=,
                            // forces false.
                            isBackGroundTransparent = false
                            break
                        }
                    }
                }
                if (uri.toString().contains(application.resources.getString(R.string.kyc))) {
                    // This is set only when the URI text contains the kyc resource string, and it
                    // is never cleared here.
                    KrakenApplication.updateRuntimeVar("isKycForNativeInitiated", true)
                }
                // The full URI string serves both as the page URL and as the inferred URL in the
                // metadata.
                launchFullScreenWebViewActivity(
                    uri.toString(),
                    DeepLinkRepository.orientationForWebView,
                    isBackGroundTransparent,
                    dlSource,
                    uri.toString()
                )
            }
        } else {
            handleInternetDisconnected(applicationContext)
        }
    }

    /**
     * Builds the create-webview request for Unity. metaData is serialized and nested as a string
     * inside the payload. webviewId is a fresh random UUID on every call. The from and replyTo
     * EventInfo objects are sent as Gson JSON.
     */
    private fun launchFullScreenWebViewActivity(
        url: String,
        orientation: String?,
        isBackgroundTransparent: Boolean,
        dlSourceOfInvocation: String,
        inferredUrl: String?
    ) {

        //setting up meta data
        val metaDataJson = JSONObject().apply {
            put("source", "deepLink")
            put("screen_type", "FS_WEB_VIEW")
            put("dl_source_of_invocation", dlSourceOfInvocation)
            put("inferred_url", inferredUrl)
        }

        val from = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
        val replyTo = EventInfo("na", "na")
        val payloadPairs = JSONObject().apply {
            put("url", url)
            put("webviewId", NativeUtil.generateRandomUUID())
            put("webviewType", "FULLSCREEN")
            put("orientation", orientation)
            put("isBackgroundTransparent", isBackgroundTransparent)
            put("metaData", metaDataJson.toString())
        }

        DynamicFeatureCommunicator.requestUnityBridge(
            Gson().toJson(from),
            payloadPairs.toString(),
            Gson().toJson(replyTo)
        )

    }

    /**
     * Picks a chatbot by substring, checking whatsapp before haptik, so a URI containing both
     * opens WhatsApp. With neither, nothing happens. Only the Haptik launch is guarded, and any
     * exception there is printed and swallowed.
     */
    private fun handleChatBotDL(uri: Uri?) {
        if (uri.toString().contains("whatsapp")) { //WhatsApp DL
            NativeUtil.launchWatsAppChatBot("")
        } else if (uri.toString().contains("haptik")) { //Haptik DL
            try {
                val jsonObject = JSONObject()
                jsonObject.put("initiationPoint", "DL")
                Log.e(TAG, "handleChatBotDL :: Starting the chatbot using the DL....")
                NativeUtil.launchHaptikChatBot("", jsonObject.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        const val TAG = "WVFullScreenRouter"
    }
}
