package com.bralanor.coregame.common.deeplink.handler

import android.net.Uri

/** Hands a link to the first of its processors that takes it; false when none does. */
interface DeepLinkHandler {
    fun handle(uri: Uri, currentLdb: String? = null): Boolean
}
