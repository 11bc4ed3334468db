/*
 * A singleton registry of DeepLinkAttributionProcessor instances. handle runs the first processor
 * whose matches accepts the uri and returns whether any did.
 */
package com.bralanor.coregame.common.deeplink.handler

import android.net.Uri

import com.bralanor.coregame.common.deeplink.processor.dlUriAttributionProcessor.DeepLinkAttributionProcessor
import com.bralanor.coregame.common.utility.log.Logger

import java.util.HashSet

object DefaultDLAttributionHandler: DLAttributionHandler {
    /**
     * HashSet keeps no order, so when several processors match, which one runs is not fixed. Equal
     * processors are stored once.
     */
    private val deepLinkAttributionProcessors = HashSet<DeepLinkAttributionProcessor>()

    fun addProcessor(processor: DeepLinkAttributionProcessor){
        deepLinkAttributionProcessors.add(processor)
    }

    override fun handle(uri: Uri, currentLdb: String?):Boolean {
        Logger.d(TAG, "handle")
        for (processor in deepLinkAttributionProcessors) {
            if (processor.matches(uri)) {
                Logger.i(TAG, "matchFound: " + processor.javaClass.simpleName)
                processor.process(uri,currentLdb)
                return true
            }
        }
        // Also returned when no processor has been added.
        return false
        }
    const val TAG = "DefaultDLUriHandler"
}
