package com.bralanor.coregame.common.deeplink.processor.dlProcessor

import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository

/**
 * A processor of the brand links: matches(uri) tells whether it takes the link, process(uri) hands
 * the link to the repository (which infers its route) and starts the processor's flow.
 */
abstract class DeepLinkProcessor {
    abstract fun matches(uri: Uri): Boolean

    abstract fun initiateFlow()

    open fun process(uri: Uri, currentLdb: String?) {
        DeepLinkRepository.emitNewUri(uri)
        initiateFlow()
    }

    /** Cold start: the launcher screen opens the app, and the stored link waits for the lobby. */
    protected fun launchAppFromSplash() {
        (KrakenApplication.deepLinkActivity as? DeepLinkActivity)?.launchApp()
    }
}
