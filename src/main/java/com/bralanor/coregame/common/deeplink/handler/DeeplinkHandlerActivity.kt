package com.bralanor.coregame.common.deeplink.handler

import android.net.Uri

/** An activity that takes a link while it runs (KrakenApplication.handleUrl). */
interface DeeplinkHandlerActivity {
    val isRunning: Boolean

    fun canHandleUrl(uri: Uri): Boolean
}
