package com.bralanor.coregame.common.deeplink.processor.dlUriAttributionProcessor

import android.net.Uri

/** A processor of attribution links (tracking domains, web links): classifies and forwards them. */
interface DeepLinkAttributionProcessor {
    fun matches(uri: Uri): Boolean

    fun process(deeplinkUri: Uri, dlIntent: String?)
}
