package com.bralanor.coregame.common.deeplink.router

import android.content.Context
import android.net.Uri
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import java.lang.ref.WeakReference

/** Takes a stored deep link to its destination (RouterFactory picks the router by route type). */
abstract class Router {
    /** Where the link came from (EXTERNAL, PN, ...), as RoutingManager hands it on. */
    protected var dlSource: String = ""

    fun setDLSource(source: String?) {
        dlSource = source ?: ""
    }

    abstract fun route(uri: Uri?, context: WeakReference<Context>?)

    /** Without a connection the link is dropped and the drop is tracked. */
    open fun handleInternetDisconnected(context: WeakReference<Context>?) {
        internetConnectionFailureDLEvent()
        DeepLinkRepository.clearDeepLinkData()
    }

    open fun internetConnectionFailureDLEvent() {
        val uri = DeepLinkRepository.getInferredUri() ?: return
        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData", "action_failed", "deepLinking/deepLinkDiscarded", "",
            "deepLink no internet connection", "INTERNET_CONNECTION_ERROR", uri.toString(),
            dlSource, uri.getQueryParameter("campaign_info")
        )
    }
}
