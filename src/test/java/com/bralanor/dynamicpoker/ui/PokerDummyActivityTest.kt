/*
 * Checks, under Robolectric with the app's own application class, that pressing the poker exit
 * screen's button sends exactly one POKER_EXIT_CODE message to React Native and leaves the screen
 * finishing.
 */
package com.bralanor.dynamicpoker.ui

import android.widget.Button
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.dynamicPoker.R
import com.bralanor.dynamic_rn.RNHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P3: the test exit screen's button sends POKER_EXIT_CODE to the React Native lobby and closes the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class PokerDummyActivityTest {
    @After
    fun tearDown() = RNHost.tearDown()

    @Test
    fun buttonSendsExitCodeAndFinishes() {
        // The React Native lobby is launched before the screen is built, and tearDown undoes what
        // RNHost set up, so each run starts from its own launch.
        RNHost.launch()
        val activity = Robolectric.buildActivity(PokerDummyActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.button)!!.performClick()

        // single() also fails when the click emitted no message, or more than one, on this event
        // name.
        assertEquals("POKER_EXIT_CODE", JSONObject(RNHost.emitted("NativeToJSHandlerPoker").single()).getString("key"))
        assertTrue(activity.isFinishing)
    }
}
