package com.bralanor.coregame.common.deeplink.listener

import android.content.Intent
import android.net.Uri

/** The screen that received a link: the processors hand the link back to it. */
interface DeeplinkCallbackListener {
    val deepLinkUriFromIntent: Uri?
    val deepLinkIntent: Intent

    fun handleDeepLinkAttribution(deepLinkUri: Uri, campaignInfo: String?)
    fun handleDeeplink(deepLinkUri: Uri, campaignInfo: String?)
    fun launchApp()
    fun finishActivity()
}
