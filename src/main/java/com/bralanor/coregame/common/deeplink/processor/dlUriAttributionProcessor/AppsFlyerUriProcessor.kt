package com.bralanor.coregame.common.deeplink.processor.dlUriAttributionProcessor

import android.content.Context
import android.net.Uri
import com.appsflyer.AppsFlyerLib
import com.bralanor.coregame.common.deeplink.listener.DeeplinkCallbackListener
import com.bralanor.coregame.common.utility.log.Logger

/**
 * AppsFlyer OneLink links: AppsFlyer resolves them, and its deep-link callback reaches
 * DeepLinkAttributionListener, which hands the resolved link to the screen.
 */
internal class AppsFlyerUriProcessor(val context: Context, private val deeplinkCallbackListener: DeeplinkCallbackListener) : DeepLinkAttributionProcessor {
    private val TAG = "AFUriPro"

    override fun matches(uri: Uri): Boolean {
        val host = uri.host ?: return false
        return host == "onelink.me" || host.endsWith(".onelink.me")
    }

    override fun process(deeplinkUri: Uri, dlIntent: String?) {
        Logger.d(TAG, "process")
        AppsFlyerLib.getInstance().performOnDeepLinking(deeplinkCallbackListener.deepLinkIntent, context)
    }
}
