package com.bralanor.pgeventbus

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import org.greenrobot.eventbus.Subscribe

/** A caller on the bus, as the host controllers are: it collects the replies addressed to its type. */
class CallerModule(private val moduleType: String = "caller") : PGModuleInterface {
    /** Synchronized: modules that answer from their own threads add to it while a test reads it. */
    val replies: MutableList<PGEvent> = java.util.Collections.synchronizedList(mutableListOf())

    override fun getType() = moduleType
    override fun convert(pgEvent: PGEvent): PGEvent? = pgEvent
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? = null

    @Subscribe
    fun onEvent(event: PGEvent) {
        if (event.eventData.type == moduleType) replies.add(event)
    }
}
