package com.bralanor.coregame.common.pc

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.pgeventbus.event.PGEvent

/** Receives a game's asset-download result and reports it to the host. */
interface AssetsDownloadStatusCallback {
    fun sendAssetsStatus(pgEvent: PGEvent, commInterface: ComplexLayerCommInterface)
}
