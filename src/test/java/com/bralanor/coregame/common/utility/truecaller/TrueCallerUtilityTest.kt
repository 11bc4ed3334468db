package com.bralanor.coregame.common.utility.truecaller

import androidx.fragment.app.FragmentActivity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.truecaller.android.sdk.TrueError
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrueCallerUtilityTest {
    private val rn = CallerModule("DYNAMIC_RN")

    @Before
    fun setUp() {
        KrakenTestSupport.start()
        KrakenApplication.eventBus.register(rn)
    }

    @After
    fun tearDown() {
        TrueCallerUtility.clear()
        PGEventBus().unregisterAllModules()
    }

    @Test
    fun aLoginWithoutTheTruecallerAppSendsRNTheError() {
        // As the RN router does on INITIALIZE_TRUE_CALLER_EVENT, IS_TRUE_CALLER_USABLE_EVENT and START_TRUE_CALLER_LOGIN.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TrueCallerUtility.initializeTrueCaller(activity)
        assertFalse(TrueCallerUtility.isUsable())
        TrueCallerUtility.getTrueCallerSdk().getUserProfile(activity)

        val toRN = JSONObject(JSONObject(rn.replies.single().payloadInfo).getString("payload"))
        assertEquals("trueCallerData", toRN.getString("methodName"))
        val message = JSONObject(toRN.getString("message"))
        assertEquals("truecaller_profile", message.getString("key"))
        val profile = JSONObject(message.getString("payload"))
        assertEquals("error", profile.getString("status"))
        assertEquals(TrueError.ERROR_TYPE_TC_NOT_INSTALLED, profile.getInt("data"))
    }
}
