package com.bralanor.dynamicpoker.core.communication

import com.bralanor.coregame.KrakenApplication
import com.bralanor.dynamicpoker.ui.PokerWebViewActivity
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** P2: the table activity registers the communicator; the casual-games router posts the active tables to DYNAMIC_POKER. */
@RunWith(RobolectricTestRunner::class)
class PokerCoreCommunicatorTest {
    @After
    fun tearDown() {
        PGEventBus().unregisterAllModules()
        PokerWebViewActivity.activeTables.clear()
    }

    private fun post(name: String, payload: String) =
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo(name, "DYNAMIC_POKER"), payload, EventInfo("na", "na")))

    @Test
    fun activeTablesFollowTheBusEvent() {
        Robolectric.buildActivity(PokerWebViewActivity::class.java)
        post("UPDATE_ACTIVE_TABLES_DYNAMIC_POKER", "[12,34]")
        assertEquals(setOf(12L, 34L), PokerWebViewActivity.activeTables)

        post("OTHER_EVENT", "[5]")
        assertEquals(setOf(12L, 34L), PokerWebViewActivity.activeTables)

        post("UPDATE_ACTIVE_TABLES_DYNAMIC_POKER", "[]")
        assertEquals(emptySet<Long>(), PokerWebViewActivity.activeTables)
    }
}
