/*
 * Accepts links on three fixed hosts and their subdomains, and records each one in click-stream
 * analytics with its source and campaign_info. It also logs a notification click when the
 * launching intent carries one. It then sends reset-password URLs to KrakenApplication and
 * finishes the activity, and passes every other URL to the listener.
 */
package com.bralanor.coregame.common.deeplink.processor.dlUriAttributionProcessor

import android.content.Context
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.listener.DeeplinkCallbackListener
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.log.Logger

internal class PlayGamesUriProcessor(val context: Context, val deeplinkCallbackListener: DeeplinkCallbackListener) : DeepLinkAttributionProcessor {

    private val TAG = "PGUriPro"
    private val clickStreamEvent = "clickStreamData"

    override fun matches(uri: Uri): Boolean {
        Logger.d(TAG, "matches")
        val host = uri.host
        // The host must equal one of these names or be a subdomain of one of them.
        return host != null && listOf("cardroom.example", "fantasyleague.example", "tablegames.example").any { host == it || host.endsWith(".$it") }
    }

    override fun process(deeplinkUri: Uri, dlIntent: String?) {
        Logger.d(TAG, "process")
        // A null dlIntent becomes the string "null" here rather than failing.
        val dlSource = dlIntent.toString()
        val campaignInfo = NativeUtil.getUriQueryParameter(deeplinkUri, "campaign_info")
        AnalyticsUtil.trackEventWithMetaData(clickStreamEvent, "action_succeeded", "deepLinking/pgDeepLinkReceived",
                "", null, null, deeplinkUri.toString(), dlSource, campaignInfo)
        sendPNClickTrackData()
        val uriStr = deeplinkUri.toString()

        if (NativeUtil.isResetPasswordUrl(uriStr)) {
            KrakenApplication.handleUrl(deeplinkUri)
            deeplinkCallbackListener.finishActivity()
        } else {
            deeplinkCallbackListener.handleDeeplink(deeplinkUri, null)
        }
    }

    private fun sendPNClickTrackData() {
        val intent = deeplinkCallbackListener.deepLinkIntent
        val pnId = intent.getStringExtra("notification_id")
        // The click event is sent only when the intent has a notification_id extra.
        if(pnId != null){
            val landingURL = intent.getStringExtra("pn_landing_url")
            val campaignInfo = intent.getStringExtra("pn_campaign_info")
            val dlSource = intent.getStringExtra("dl_source_of_invocation")
            val notificationId = intent.getStringExtra("notification_id")
            // Missing integer extras are reported as -1.
            val category = intent.getIntExtra("pn_category", -1)
            val priority = intent.getIntExtra("pn_priority", -1)
            val override = intent.getIntExtra("pn_override", -1)
            val productType = intent.getStringExtra("pn_product_type")

            AnalyticsUtil.trackEventWithPNMetaData(clickStreamEvent, "clicked", "pushNotification/clicked",
                    "", landingURL, campaignInfo, dlSource, notificationId, category, priority, override, productType)
        }
    }

}
