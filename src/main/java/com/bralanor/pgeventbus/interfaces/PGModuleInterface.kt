package com.bralanor.pgeventbus.interfaces

import com.bralanor.pgeventbus.event.PGEvent

/**
 * A module on the PGEventBus: registered under its type, it turns the generic events addressed to
 * that type into its own event classes and answers synchronous requests.
 */
interface PGModuleInterface {
    fun getType(): String

    fun convert(pgEvent: PGEvent): PGEvent?

    fun processSyncRequest(pgEvent: PGEvent): PGEvent?
}
