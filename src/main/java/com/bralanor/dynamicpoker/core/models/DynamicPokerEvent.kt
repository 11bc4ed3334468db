/*
 * Empty PGEvent subclass that tags events for the poker subscriber.
 */
package com.bralanor.dynamicpoker.core.models

import com.bralanor.pgeventbus.event.PGEvent

class DynamicPokerEvent constructor(): PGEvent() {
}
