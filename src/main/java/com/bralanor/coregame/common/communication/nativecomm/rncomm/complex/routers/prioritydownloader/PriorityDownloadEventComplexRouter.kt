/*
 * Dispatches a PGEvent to RNPriorityDownloadHandler according to the event's name, and passes the
 * payload info through unchanged. The payload is logged at error level before dispatch. A name
 * that matches none of the three branches does nothing.
 */
package com.bralanor.coregame.common.communication.nativecomm.rncomm.complex.routers.prioritydownloader

import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.reverie.prioritydownloader.handler.RNPriorityDownloadHandler
import com.bralanor.pgeventbus.event.PGEvent

class PriorityDownloadEventComplexRouter: ComplexEventRouter {
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.e(TAG, "PriorityDownloadComplexRouter :: Payload is :: ${pgEvent.getPayloadInfo()}")
        // Keep these branch names in step with supportedEvents, which lists the same three
        // strings.
        when (pgEvent.eventData.name) {
            "ADD_ASSETS_TO_DOWNLOAD_QUEUE" -> RNPriorityDownloadHandler.addAssetsToDownloadQueue(pgEvent.getPayloadInfo())
            "DELETE_ASSETS_OVER_TTL" -> RNPriorityDownloadHandler.deleteAssetsOverTTL(pgEvent.getPayloadInfo())
            "CLEAN_LEGO_CACHE" -> RNPriorityDownloadHandler.deleteAssetFolders(pgEvent.getPayloadInfo())
        }
    }

    companion object {
        const val TAG = "PriorityDownloadComplexRouter"

        val supportedEvents: List<String> = listOf("ADD_ASSETS_TO_DOWNLOAD_QUEUE", "DELETE_ASSETS_OVER_TTL", "CLEAN_LEGO_CACHE")
    }
}
