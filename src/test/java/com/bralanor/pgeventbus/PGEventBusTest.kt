/*
 * Checks how PGEventBus routes events using one module defined in the test. An event whose
 * eventData type is echo reaches the registered module whose getType() matches. It is first passed
 * through that module's convert() and then handed to the module's @Subscribe method. postEventSync
 * instead returns what processSyncRequest builds, addressed back to the callback. An event for a
 * type nobody registered reaches no module, and postEventSync gives null for it. A module that is
 * unregistered before the post gets nothing.
 */
package com.bralanor.pgeventbus

import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PGEventBusTest {

    /**
     * The module's own event class. The subscriber method is matched on this parameter type, so
     * only converted events reach it.
     */
    class EchoEvent(val text: String) : PGEvent()

    /** A module as the pg* modules are written: convert() parses the payload into its own event class. */
    class EchoModule : PGModuleInterface {
        /**
         * Holds every EchoEvent delivered to this module, in arrival order, for the tests to count
         * and read.
         */
        val received = mutableListOf<EchoEvent>()
        override fun getType() = "echo"
        /**
         * Builds the module's event from the raw one, with the payload upper-cased (hello becomes
         * HELLO). clone(pgEvent) runs on the new event, and the first test expects the caller's
         * callbackData to survive this step.
         */
        override fun convert(pgEvent: PGEvent): PGEvent? =
            EchoEvent(pgEvent.payloadInfo.uppercase()).also { it.clone(pgEvent) }
        /**
         * The cast holds only because the module receives the converted event: the second test's
         * hi comes back as sync:HI. The test expects convertToResponse() to swap the addresses, so
         * the answer's eventData type is caller and its callbackData type is echo.
         */
        override fun processSyncRequest(pgEvent: PGEvent): PGEvent? =
            PGEvent(pgEvent.eventData, "sync:" + (pgEvent as EchoEvent).text, pgEvent.callbackData).convertToResponse()

        /**
         * Delivery goes through this greenrobot subscription, so the raw PGEvent never arrives
         * here, only what convert() returned.
         */
        @Subscribe
        fun onEcho(event: EchoEvent) {
            received.add(event)
        }
    }

    private val bus = PGEventBus()

    @After
    fun tearDown() = bus.unregisterAllModules()

    @Test
    fun postedEventReachesTheModuleOfItsTypeConverted() {
        val module = EchoModule().also { bus.register(it) }

        // The first EventInfo addresses the event (type echo). The second is the callback that
        // says where an answer goes (type caller).
        bus.postEvent(PGEvent(EventInfo("say", "echo"), "hello", EventInfo("heard", "caller")))

        assertEquals(1, module.received.size)
        assertEquals("HELLO", module.received[0].text)
        // The callback must outlive conversion, or the module could not tell whom to answer.
        assertEquals("caller", module.received[0].callbackData?.type)
    }

    @Test
    fun postEventSyncReturnsTheModulesAnswerAddressedToTheCaller() {
        bus.register(EchoModule())

        val answer = bus.postEventSync(PGEvent(EventInfo("say", "echo"), "hi", EventInfo("heard", "caller")))!!

        assertEquals("sync:HI", answer.payloadInfo)
        assertEquals("caller", answer.eventData.type)
        assertEquals("echo", answer.callbackData?.type)
        // Without callbackData there is nobody to answer. The answer still comes back non-null,
        // but its eventData type is the empty string.
        assertEquals("", bus.postEventSync(PGEvent(EventInfo("say", "echo"), "hi"))!!.eventData.type)
    }

    @Test
    fun eventForAnUnregisteredTypeReachesNoModule() {
        val module = EchoModule().also { bus.register(it) }
        // A second registered module checks that an unmatched event does not fall through to some
        // other module.
        val other = CallerModule("other").also { bus.register(it) }

        bus.postEvent(PGEvent(EventInfo("say", "nobody"), "hello"))

        assertTrue(module.received.isEmpty())
        assertTrue(other.replies.isEmpty())
        // The synchronous path returns null when no module owns the type.
        assertNull(bus.postEventSync(PGEvent(EventInfo("say", "nobody"), "hello")))
    }

    @Test
    fun unregisteredModuleGetsNothingMore() {
        val module = EchoModule().also { bus.register(it) }
        // Unregistering straight after registering must leave no subscription behind.
        bus.unregister(module)

        bus.postEvent(PGEvent(EventInfo("say", "echo"), "hello"))

        assertTrue(module.received.isEmpty())
    }
}
