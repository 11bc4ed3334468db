package com.bralanor.coregame.common

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.pgeventbus.event.PGEvent

/** A router of a complex layer: handles the events it supports and replies through the layer. */
interface ComplexEventRouter {
    fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent)
}
