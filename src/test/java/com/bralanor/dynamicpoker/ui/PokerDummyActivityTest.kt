package com.bralanor.dynamicpoker.ui

import android.widget.Button
import com.bralanor.coregame.dynamicPoker.R
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** P3: the test exit screen's button sends POKER_EXIT_CODE towards React Native and closes the screen. */
@RunWith(RobolectricTestRunner::class)
class PokerDummyActivityTest {
    @After
    fun tearDown() = PGEventBus().unregisterAllModules()

    @Test
    fun buttonSendsExitCodeAndFinishes() {
        val rn = CallerModule("DYNAMIC_RN").also { PGEventBus().register(it) }
        val activity = Robolectric.buildActivity(PokerDummyActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.button)!!.performClick()

        val message = JSONObject(JSONObject(rn.replies.single().payloadInfo).getString("payload"))
        assertEquals("NativeToJSHandlerPoker", message.getString("methodName"))
        assertEquals("POKER_EXIT_CODE", JSONObject(message.getString("message")).getString("key"))
        assertTrue(activity.isFinishing)
    }
}
