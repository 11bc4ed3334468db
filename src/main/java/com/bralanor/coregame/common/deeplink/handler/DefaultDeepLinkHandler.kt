/*
 * A singleton registry of DeepLinkProcessor instances. handle runs the first matching processor
 * and returns whether one ran; removeAllProcessors empties the registry.
 */
package com.bralanor.coregame.common.deeplink.handler

import android.net.Uri

import com.bralanor.coregame.common.deeplink.processor.dlProcessor.DeepLinkProcessor
import com.bralanor.coregame.common.utility.log.Logger

import java.util.HashSet

object DefaultDeepLinkHandler: DeepLinkHandler {
    /**
     * Iteration order is not fixed, so overlapping matchers make the chosen processor
     * unpredictable.
     */
    private val deepLinkProcessors = HashSet<DeepLinkProcessor>()
    const val TAG = "DefaultDLHandler"

    fun addProcessor(processor: DeepLinkProcessor){
        deepLinkProcessors.add(processor)
    }

    override fun handle(uri: Uri,currentLdb:String?): Boolean {
        for (processor in deepLinkProcessors) {
            if (processor.matches(uri)) {
                Logger.i(TAG, "handle :: $uri")
                processor.process(uri,currentLdb)
                return true
            }
        }
        return false
    }

    /**
     * After this call, handle returns false until addProcessor is called again.
     */
    fun removeAllProcessors() {
        deepLinkProcessors.clear()
    }
}
