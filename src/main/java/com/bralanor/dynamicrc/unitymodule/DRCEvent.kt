package com.bralanor.dynamicrc.unitymodule

import com.bralanor.pgeventbus.event.PGEvent

/**
 * An event addressed to the dynamic RC module (type DYNAMIC_RC), as the bus delivers it.
 */
class DRCEvent : PGEvent()
