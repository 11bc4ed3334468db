package com.bralanor.coregame.common.pc.security

import android.provider.Settings
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.KrakenTestSupport
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityUtilitiesTest {
    @Test
    fun developerOptionsFailTheRealGameCheckButNotThePracticeOne() {
        val app = KrakenTestSupport.start()
        // The bot config as ZKUtil stores it from the ZK "bot_config".
        KrakenApplication.updateRuntimeVar("BOT_CONFIG_HASHMAP", Gson().fromJson("""{"isBotDetectionEnabled":true,
            "isDeviceRootedCheckEnabled":true,"isDeveloperOptionCheckEnabled":true,"isDeveloperOptionCheckEnabledForPracticeGames":false,
            "isAccessibilityServiceCheckEnabled":true,"isAccessibilityServiceCheckEnabledForPracticeGames":false,"max_no_of_events":5,
            "listOfApps":[]}""", BotConfigData::class.java))
        Settings.Secure.putInt(app.contentResolver, "development_settings_enabled", 1)

        // As the RN router calls it on SECURITY_VALIDATION.
        assertEquals(Pair(false, "OPEN_DEVELOPER_OPTIONS_SETTINGS"), SecurityUtilities.computeDataBasedOnConfig("snl"))
        assertEquals(Pair(true, "NONE"), SecurityUtilities.computeDataBasedOnConfigPracticeGame("snl"))

        Settings.Secure.putInt(app.contentResolver, "development_settings_enabled", 0)
        assertEquals(Pair(true, "NONE"), SecurityUtilities.computeDataBasedOnConfig("snl"))
    }
}
