package com.bralanor.coregame.common.pc.security

import android.app.Activity
import android.provider.Settings
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.dynamic_rn.communications.complex.routers.pc.PCGameRouter
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityUtilitiesTest {
    private val toRN = mutableListOf<PGEvent>()
    private val complexLayer = object : ComplexLayerCommInterface {
        override fun onRouterResponse(pgEvent: PGEvent, routable: Boolean, forceCallback: Boolean) { toRN.add(pgEvent) }
        override fun setConfig(moduleName: String, eventName: String, config: Any?) = Unit
        override fun loadLazyModules(userId: String, activity: Activity?) = Unit
    }

    /** RN's SECURITY_VALIDATION as the RN complex layer hands it to PCGameRouter; the verdict RN gets back. */
    private fun validate(practice: Boolean): JSONObject {
        val app = KrakenApplication.getApplicationContext()
        PCGameRouter().route(complexLayer, PGEvent(EventInfo("SECURITY_VALIDATION", "rn_native_callback"),
            """{"gameId":4,"isPracticeGame":$practice}""", EventInfo("SECURITY_VALIDATION", "rn_native_callback")), app)
        return JSONObject(JSONObject(toRN.removeAt(0).payloadInfo).getString("result"))
    }

    @Test
    fun developerOptionsFailTheRealGameCheckButNotThePracticeOne() {
        val app = KrakenTestSupport.start()
        // The bot config as ZKUtil stores it from the ZK "bot_config".
        KrakenApplication.updateRuntimeVar("BOT_CONFIG_HASHMAP", Gson().fromJson("""{"isBotDetectionEnabled":true,
            "isDeviceRootedCheckEnabled":true,"isDeveloperOptionCheckEnabled":true,"isDeveloperOptionCheckEnabledForPracticeGames":false,
            "isAccessibilityServiceCheckEnabled":true,"isAccessibilityServiceCheckEnabledForPracticeGames":false,"max_no_of_events":5,
            "listOfApps":[]}""", BotConfigData::class.java))
        Settings.Secure.putInt(app.contentResolver, "development_settings_enabled", 1)

        val real = validate(practice = false)
        assertEquals(false, real.getBoolean("valid"))
        assertEquals("OPEN_DEVELOPER_OPTIONS_SETTINGS", real.getString("action"))
        assertEquals(true, validate(practice = true).getBoolean("valid"))

        Settings.Secure.putInt(app.contentResolver, "development_settings_enabled", 0)
        assertEquals("NONE", validate(practice = false).getString("action"))
    }
}
