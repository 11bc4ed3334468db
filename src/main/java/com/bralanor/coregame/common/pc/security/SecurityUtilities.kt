/*
 * Screens the device for root, enabled developer options and enabled accessibility services, gated
 * by a BotConfigData read from the application's runtime variables. Both entry points run the same
 * ordered checks (root, then developer options, then accessibility) and return on the first hit as
 * a Pair of a pass flag and a reason code. The practice variant uses practice-specific flags for
 * the last two checks but shares the root flag. With no config, or with detection disabled, both
 * report (true, "NONE").
 */
package com.bralanor.coregame.common.pc.security

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import com.bralanor.coregame.KrakenApplication
import java.io.File

object SecurityUtilities {
    /**
     * Read once, when the object is first accessed. A missing entry or a value of another type
     * leaves it null for the life of the process, and then every check passes.
     */
    private val botConfigData: BotConfigData? = KrakenApplication.runtimeVars["BOT_CONFIG_HASHMAP"] as? BotConfigData

    private fun isEmulator(context: Context): Boolean {
        val android_id =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null ANDROID_ID is also treated as an emulator.
        return Build.PRODUCT == "sdk" || Build.PRODUCT == "google_sdk" || android_id == null
    }

    fun chkBatteryPercentage(context: Context): Int {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Remaining charge as an integer percentage.
        val level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        return level
    }

    fun computeDataBasedOnConfig(gameId: String): Pair<Boolean, String> {
        // A result of (true, "NONE") means pass; false comes with a code naming the setting that
        // failed.
        if (botConfigData == null) {
            return Pair(true, "NONE")
        } else {
            if (!botConfigData.isBotDetectionEnabled) {
                return Pair(true, "NONE")
            }
            if (botConfigData.isDeviceRootedCheckEnabled) {
                if (isRooted(KrakenApplication.applicationContext)) {
                    return Pair(false, "ROOT_ENABLED")
                }
            }
            if (botConfigData.isDeveloperOptionCheckEnabled) {
                if (isdevOptionsEnabled(KrakenApplication.applicationContext)) {
                    return Pair(false, "OPEN_DEVELOPER_OPTIONS_SETTINGS")
                }
            }
            if (botConfigData.isAccessibilityServiceCheckEnabled) {
                if (isAccessibilitySettingsOn(KrakenApplication.applicationContext)) {
                    return Pair(false, "OPEN_ACCESSIBILITY_SETTINGS")
                }
            }
            return Pair(true, "NONE")
        }
    }

    fun computeDataBasedOnConfigPracticeGame(gameId: String): Pair<Boolean, String> {
        if (botConfigData == null) {
            return Pair(true, "NONE")
        }
        if (!botConfigData.isBotDetectionEnabled) {
            return Pair(true, "NONE")
        }
        if (botConfigData.isDeviceRootedCheckEnabled) {
            if (isRooted(KrakenApplication.applicationContext)) {
                return Pair(false, "ROOT_ENABLED")
            }
        }
        // Unlike the root check, these two checks use the practice-game flags.
        if (botConfigData.isDeveloperOptionCheckEnabledForPracticeGames) {
            if (isdevOptionsEnabled(KrakenApplication.applicationContext)) {
                return Pair(false, "OPEN_DEVELOPER_OPTIONS_SETTINGS")
            }
        }
        if (botConfigData.isAccessibilityServiceCheckEnabledForPracticeGames) {
            if (isAccessibilitySettingsOn(KrakenApplication.applicationContext)) {
                return Pair(false, "OPEN_ACCESSIBILITY_SETTINGS")
            }
        }
        return Pair(true, "NONE")
    }
    fun getBotConfigData(): BotConfigData? {
        return botConfigData
    }

    // Rooted when build tags contain test-keys (not on emulator), Superuser.apk exists, or su exists (not on emulator)
    fun isRooted(context: Context): Boolean {
        val isEmulator = isEmulator(context)
        val buildTags = Build.TAGS
        // Returns false only when neither test-keys (on real hardware), Superuser.apk nor su (on
        // real hardware) is found. For example, an emulator with test-keys and no Superuser.apk
        // still yields false.
        if ((isEmulator || !buildTags.contains("test-keys")) && !File("/system/app/Superuser.apk").exists()) {
            val file = File("/system/xbin/su")
            if (isEmulator || !file.exists()) {
                return false
            }
        }
        return true
    }

    fun isdevOptionsEnabled(context: Context): Boolean {
        // A missing setting defaults to 0, so an absent value reads as disabled.
        return Settings.Secure.getInt(
            context.contentResolver,
            "development_settings_enabled",
            0
        ) != 0
    }

    fun isAccessibilitySettingsOn(mContext: Context): Boolean {
        val accessibilityManager = mContext.getSystemService(
            Context.ACCESSIBILITY_SERVICE
        ) as AccessibilityManager
        val runningServices =
            accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK)
        // True as soon as one accessibility service is enabled, whatever that service is.
        return runningServices.map { it.id }.isNotEmpty()
    }
}
