package com.bralanor.coregame.common.deeplink.handler

import android.net.Uri

/** Hands an attribution link to the first of its processors that takes it; false when none does. */
interface DLAttributionHandler {
    fun handle(uri: Uri, currentLdb: String? = null): Boolean
}
