/*
 * Parses the remote configuration JSON held in zkConfigJson and copies its values into app-wide
 * state, mostly the runtime-variable map on KrakenApplication, plus shared preferences,
 * UrlUtility, LocationCommunicationManager, deep-link settings and analytics events on the event
 * bus. setZKData is the entry point: it parses the text, replaces both stored copies and caches
 * the raw string, then reads every key into a local up front and applies each one, falling back to
 * a built-in default when the key is missing or will not parse. The small getters return "", -1,
 * NaN or null instead of throwing, so each missing key becomes a fallback branch. Some steps
 * depend on order: defaults are written before their overrides, and setLocationConfig runs only
 * after the location keys are in the runtime vars.
 */
package com.bralanor.coregame.common.utility.zk

import android.text.TextUtils
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.repository.DeepLinkConfiguration
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.MecPrimaryAssets
import com.bralanor.coregame.common.model.zk.WithdrawEtaAB
import com.bralanor.coregame.common.pc.models.UnityAssetDownloadConfig
import com.bralanor.coregame.common.pc.models.UnityAssetDownloadRetryPolicy
import com.bralanor.coregame.common.pc.security.BotConfigData
import com.bralanor.coregame.common.utility.analytics.models.ProfilePLOAnalyticsMetadata
import com.bralanor.coregame.common.utility.analytics.models.SinglePathUserAB
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.json.MrcHandling
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.unitymodule.model.config.OemAppUrls
import com.bralanor.coregame.unitymodule.model.config.UpgradeBeforeLoginABModel
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One process-wide singleton, so every caller sees the config most recently applied by setZKData.
 */
object ZKUtil {
    const val TAG: String = "ZKUtil"

    /**
     * Starts as an empty object, so before the first successful setZKData every lookup through the
     * getters below takes its "missing key" path.
     */
    var zkConfigJson: JSONObject = JSONObject()
    /**
     * Raw text of the last config that parsed, kept next to the parsed zkConfigJson; both are
     * replaced together and only when parsing succeeds.
     */
    var zkConfig: String = ""

    /**
     * Despite the name this returns the parsed object, or null when JSONObject rejects the text
     * (empty, malformed, or a JSON array at the top level), which is how setZKData tells good
     * input from bad.
     */
    private fun isValidJson(input: String): JSONObject? {
        return try {
            JSONObject(input)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads disableAppsflyerAddCashEvents from the nested fantasyAppConfig object rather than from
     * the top level; optString yields "" when the key is missing, and takeIf drops blank values so
     * the runtime var is only written when something was configured.
     */
    private fun parseDisableAppsflyerAddCashEventFlag() {
        try {
            val fantasyAppConfig = zkConfigJson.optJSONObject("fantasyAppConfig")
            fantasyAppConfig?.optString("disableAppsflyerAddCashEvents")
                ?.takeIf { !it.isNullOrBlank() }
                ?.apply {
                    // String.toBoolean is true only for "true" in any letter case, so a value such
                    // as "yes" or "1" stores false.
                    KrakenApplication.updateRuntimeVar("disableAppsflyerAddCashEvents",
                        toBoolean())
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The splash and login URLs come from top-level keys through getZkValue, while the logo URL
     * comes from inside fantasyAppConfig; setZKData calls this only when that nested object has
     * mecLogoUrl.
     */
    private fun saveImageUrls() {
        val fantasyAppConfig = zkConfigJson.optJSONObject("fantasyAppConfig")
        KrakenApplication.getRuntimeVars()
            .put("SPLASH_IMAGE_URL", getZkValue("splashImageUrl"))
        KrakenApplication.getRuntimeVars()
            .put("LOGIN_IMAGE_URL", getZkValue("loginImageUrl"))
        KrakenApplication.getRuntimeVars().put("MEC_LOGO_IMAGE_URL",
            fantasyAppConfig?.optString("mecLogoUrl") ?: "")
    }

    /**
     * Builds a map from each key of the asset config to its list of UnityAssetDownloadConfig
     * entries, each entry turned from its JSON text into the model by Gson; retry_policy and any
     * key whose value is not an array map to an empty list.
     */
    @Throws(JSONException::class)
    private fun saveUnityConfigAssets(assetConfig: JSONObject?) {
        assetConfig?.let { config ->
            val versionList: MutableMap<String, ArrayList<UnityAssetDownloadConfig>> = HashMap()
            for (key in config.keys()) {
                val assetConfigArray = ArrayList<UnityAssetDownloadConfig>()
                if (key != "retry_policy" && config.get(key) is JSONArray) {
                    val configArray = config.getJSONArray(key)
                    val length = configArray.length()
                    for (i in 0 until length) {
                        // getJSONObject throws JSONException when an array element is not an
                        // object, and that exception leaves this method through its declared
                        // throws.
                        assetConfigArray.add(Gson().fromJson(configArray.getJSONObject(i).toString(), UnityAssetDownloadConfig::class.java))
                    }
                }
                versionList[key] = assetConfigArray
            }

            KrakenApplication.updateRuntimeVar("UNITY_ASSET_DOWNLOAD_CONFIG",
                versionList)
        }
    }

    /**
     * Writes the raw, unparsed config into the named preference file under configJsonCache; the
     * string stored is exactly what setZKData accepted.
     */
    private fun saveZKDataToSP(data: String) {
        PreferenceManager.getInstance(KrakenApplication.getApplicationContext())
            .setString(KrakenApplication.getApplicationContext(),
                "com.rummycircle.xml",
                "configJsonCache",
                data)
    }

    /**
     * Hands a config string to the analytics side through the event bus as a SET_CONFIG event
     * addressed to "analytics"; the receiver is whatever subscribes to that event.
     */
    private fun setAnalyticsConfig(configJsonCache: String) {
        Logger.d(TAG, "setAnalyticsConfig:: ".plus(configJsonCache))
        KrakenApplication.getEventBus().postEvent(PGEvent(EventInfo("SET_CONFIG", "analytics"),
            configJsonCache,
            EventInfo("na", "na")))
    }

    /**
     * Gson turns the text into a DeepLinkConfiguration; the repository must receive it before
     * inferDeepLinkBasedOnConfiguration runs, since that step works from the stored configuration.
     */
    private fun setDeepLinkConfigData(data: String) {
        try {
            val deepLinkConfiguration: DeepLinkConfiguration = Gson().fromJson(data,
                object : TypeToken<DeepLinkConfiguration>() {}.type)
            DeepLinkRepository.setConfiguration(deepLinkConfiguration)
            DeepLinkRepository.inferDeepLinkBasedOnConfiguration()
        } catch (e: Exception) {
            // A parse or repository failure is printed and sent to Crashlytics, and setZKData
            // carries on with the next setting.
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Copies location settings from the runtime vars into LocationCommunicationManager, so it must
     * run after setZKData has written those vars; the two server URLs are relative paths appended
     * to UrlUtility.mrcUrl.
     */
    private fun setLocationConfig() {
        LocationCommunicationManager.serverUrlToFetchAddress = UrlUtility.mrcUrl.plus(
            RunTimeVarsUtility.getStringRunTimeVar("getServerUrlForLocationAddress"))
        LocationCommunicationManager.serverUrlToUpdateGeoLoc =
            UrlUtility.mrcUrl.plus("signup/setGeoState")
        // 7200000 ms is 2 hours, the interval used when the runtime var holds nothing usable.
        LocationCommunicationManager.locationFetchInterval = RunTimeVarsUtility.getLongRunTimeVar(
            "INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS",
            7200000L)
        LocationCommunicationManager.allowMockLocation = RunTimeVarsUtility.getBooleanRunTimeVar(
            "allowMockLocations",
            false)
        LocationCommunicationManager.fetchAddressFromServer = RunTimeVarsUtility.getBooleanRunTimeVar(
            "fetchAddressFromServer",
            true)
        Logger.d(TAG,
            StringBuilder("setLocationConfig:: serverUrlToFetchAddress = ").append(LocationCommunicationManager.serverUrlToFetchAddress)
                .append(", locationFetchInterval = ")
                .append(LocationCommunicationManager.locationFetchInterval)
                .append(", allowMockLocation = ")
                .append(LocationCommunicationManager.allowMockLocation)
                .append(", fetchAddressFromServer = ")
                .append(LocationCommunicationManager.fetchAddressFromServer).toString())
    }

    /**
     * Stores the parsed MecPrimaryAssets model directly in the runtime vars; on a parse failure
     * the key is left untouched and the error is reported.
     */
    private fun setMecAssetData(data: String) {
        try {
            KrakenApplication.getRuntimeVars().put("mecPrimaryAssets",
                Gson().fromJson<MecPrimaryAssets>(data,
                    object : TypeToken<MecPrimaryAssets>() {}.type))
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Returns null both when the key is absent and when its value is not an array; in the second
     * case getJSONArray throws, which is printed and sent to Crashlytics.
     */
    fun getArray(item: JSONObject, strKey: String): JSONArray? {
        try {
            if (item.has(strKey)) return item.getJSONArray(strKey)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
        return null
    }

    /**
     * optDouble returns NaN when the key is missing or not numeric, so callers must test isNaN, as
     * setZKData does for minWithdrawalAmount.
     */
    fun getDoubleValue(key: String): Double {
        return zkConfigJson.optDouble(key)
    }

    /**
     * Same contract as getArray but for nested objects, and a type mismatch here is only printed,
     * not sent to Crashlytics.
     */
    fun getObject(item: JSONObject, strKey: String?): JSONObject? {
        try {
            if (item.has(strKey)) return item.getJSONObject(strKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Android's org.json getString returns non-string values in their text form, so a nested
     * object or number comes back as JSON text; a missing key yields "".
     */
    fun getValue(item: JSONObject, strKey: String): String {
        var str = ""
        try {
            if (item.has(strKey)) str = item.getString(strKey)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
        return str
    }

    /**
     * Top-level string lookup used for almost every key in setZKData: "" means missing or
     * unreadable, and nested objects come back as JSON text that later steps parse again with
     * Gson.
     */
    fun getZkValue(strKey: String): String {
        return try {
            if (zkConfigJson.has(strKey)) zkConfigJson.getString(strKey) else ""
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
            ""
        }
    }

    /**
     * -1 marks a missing or non-integer key; getInt also accepts numeric strings, so "25" gives
     * 25, and setZKData treats -1 as "not configured".
     */
    fun getZkValueInt(strKey: String): Int {
        return try {
            if (zkConfigJson.has(strKey)) zkConfigJson.getInt(strKey) else -1
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
            -1
        }
    }

    /**
     * Builds a product-to-URL map and posts it as analytics config; the two arguments are added
     * only when non-null, and the new adapter URL is keyed by the current build flavor.
     */
    @Throws(JSONException::class)
    fun setAnalyticsUrl(newAdapterAnalyticsUrl: String?, tpgAnalyticsUrl: String?) {
        Logger.d(TAG,
            "setAnalyticsUrl:: ".plus("newAnalyticsUrl:: ").plus(newAdapterAnalyticsUrl)
                .plus(" :: ").plus("tpgAnalyticsUrl:: ").plus(tpgAnalyticsUrl).plus("  :: ")
                .plus("tpgpokerAnalyticsUrl:: ").plus(UrlUtility.tpgAnalyticsPoker)
                .plus(":: ").plus("tpgLudoAnalyticsUrl:: ")
                .plus(UrlUtility.tpgAnalyticsLudo))
        val urlMap = JSONObject().apply {
            put("tpg_poker", UrlUtility.tpgAnalyticsPoker)
            put("tpg_ludo", UrlUtility.tpgAnalyticsLudo)
            // The key for the bot analytics URL is not fixed here but read from the bot_events
            // runtime var, which must already hold a String.
            put(KrakenApplication.getRuntimeVars()["bot_events"] as String,
                UrlUtility.botAnalyticsUrl)
            newAdapterAnalyticsUrl?.let {
                put(FlavorManager.getBuildFlavor(), it)
            }
            tpgAnalyticsUrl?.let { put("tpg", it) }
        }

        // The map is stored as a string, not a nested object, so the payload is double-encoded,
        // e.g. {"urlProductMap":"{\"tpg\":\"...\"}"}, and the receiver must parse it twice.
        val urlMapJson = JSONObject().also {
            it.put("urlProductMap", urlMap.toString())
        }.toString()

        setAnalyticsConfig(urlMapJson)
    }

    /**
     * Applies a full config pass; every call re-derives all runtime vars from the new text, so
     * values not present in it either fall back to defaults or keep whatever a previous pass
     * stored, depending on the key.
     */
    fun setZKData(data: String) {
        val zkDataJsonObject: JSONObject =
            isValidJson(data) ?: return Logger.d(TAG, "Returning because data is empty")

        // Assigned before any getter runs, because getZkValue, getZkValueInt and getDoubleValue
        // all read zkConfigJson rather than taking the new object.
        zkConfigJson = zkDataJsonObject
        zkConfig = data

        // Cache the raw config in shared preferences
        saveZKDataToSP(data)

        // All keys are read into locals first; each is "" when missing, so the blocks below choose
        // between value and default on emptiness, blankness or null.
        val serverUrls: JSONObject? = zkConfigJson.optJSONObject("serverUrls")
        val deepLinkConfigWithSPA = getZkValue("deepLinkConfigWithSPA")
        val mecAssetData = getZkValue("mec_primary_assets")
        val loggerEnabledInBuild = getZkValue("enableLogDump")
        val loggerFileSizeLimitInKB = getZkValue("loggerFileSizeLimitInKB")
        val rapLogPostUrl = getZkValue("rapLogPostUrl")
        val rapScreenShotQuality = getZkValue("rapScreenshotQuality")
        val rapScreenshotEnabled = getZkValue("rapScreenshotEnabled")
        val getServerUrlForLocationAddress =
            getZkValue("getServerUrlForLocationAddress")
        val intervalBetweenLocationFetchInMins =
            getZkValue("intervalBetweenLocationFetchInMins")
        val allowMockLocations = getZkValue("allowMockLocations")
        val fetchAddressFromServer = getZkValue("fetchAddressFromServer")
        // Null here leaves the blocked-state lists from any earlier pass in place, since they are
        // only rebuilt when a non-empty array arrives.
        val blockedArray: JSONArray? = getArray(zkConfigJson, "blockedStates")
        val acrMicroAppUrl = getZkValue("acrMicroAppUrl")
        val acrGtMicroAppUrl = getZkValue("acrGtMicroAppUrl")
        val onlineUserCountInterval =
            getZkValue("onlineUserCountInterval_s")
        val shouldDoGeoLocationCheck = getZkValue("shouldDoGeoLocationCheck")
        val tutorialDefaultPath = getZkValue("tutorialDefaultPath")
        val minWithdrawalAmount = getDoubleValue("minWithdrawalAmount")
        val practicePlayerResultZoneAB = getZkValue("practicePlayerResultZoneAB")
        val profileGreenDotAB = getZkValue("profileGreenDotAB")
        val curatedJourneyUrl = getZkValue("curatedJourneyPage")
        val lobbyConnectionRequestTimeout =
            getZkValue("lobbyConnectionRequestTimeout_ms")
        val lobbyHeartBeatTimer = getZkValue("lobbyHeartBeatTimer")
        val lobbySocketMsgConstant = getZkValue("lobbysocketMsgConstant")
        val mrcHandlingArray: JSONArray? = getArray(zkConfigJson, "MRChandling")
        val postLoginOverlayUrl = getZkValue("postLoginOverlayPage")
        val bafUrl = getZkValue("bafUrl")
        val addCashConfig = getZkValue("addcashZkData")
        val addCashRevampAB = getZkValue("addcash_revamp_ab")
        val tutorialBaseUrl = getZkValue("tutorialBaseUrl")
        val overlayFrameWorkHeader = getZkValue("overlayFrameWorkHeader")
        val overlayFrameWorkFooter = getZkValue("overlayFrameWorkFooter")
        val overlayFrameWorkBAFTitle = getZkValue("overlayFrameWorkBAFTitle")
        val kycUrl = getZkValue("kycUrl")
        val cricketWidgetUrl = getZkValue("cricketWidgetUrl")
        val maxPongInterval = getZkValue("max_pong_interval")
        val heartBeatTimerForLifeAlive = getZkValue("heart_beat_timer")
        val reverieAttributionUrl = getZkValue("reverieAttributionUrl")
        // -1 when absent, which the block near the end uses to skip writing the runtime var.
        val dynamicWorkerBatchSize = getZkValueInt("dynamicWorkerBatchSize")
        val oemAttribution = getZkValue("attributionEnabled")
        val fileAttributionUrl = getZkValue("attributionUrl")
        val rcFilePrefix = getZkValue("attributionPrefix")
        val fileSuffix = getZkValue("attributionSuffix")
        val rcDirectoryPrefix = getZkValue("attributionDirectoryPrefix")
        val directorySuffix = getZkValue("attributionDirectorySuffix")
        val fileIgnoreSuffix = getZkValue("ATTRIBUTION_FILE_FINGERPRINT_IGNORE_STRING")
        val directoryIgnoreSuffix = getZkValue("ATTRIBUTION_DIRECTORY_FINGERPRINT_IGNORE_STRING")
        val upgradeBeforeLoginABConfig = getZkValue("upgrade_before_login_ab")
        val reminderCount = getZkValue("reminderCount")
        val reminderInterval = getZkValue("reminderInterval")
        val enableTrueCallerXunity =
            getZkValue("enableTrueCaller")
        val minWithdrawAmtUrl = getZkValue("minWithdrawAmtUrl")
        val edsNgtWaitThresholdPostAuth =
            getZkValue("edsNgtWaitThresholdPostAuth")
        val panUrl = getZkValue("panUrl")
        val threadMode = getZkValue("threadMode")
        val soLoaderMode = getZkValue("soLoaderMode")
        val forceSingleThreadedRendering =
            getZkValue("force_single_threaded_rendering")
        val whatsappChatBot = getZkValue("whatsapp_chatbot_url")
        val chatWithUs = getZkValue("chat_with_us_url")
        val oemAppStoreUrls = getObject(zkConfigJson, "OEMStoreURLs")
        // fantasyAppConfig is a nested object, so this yields its JSON text, which is stored as a
        // string while later steps re-read the object form from zkConfigJson.
        val fantasyAppConfig = getZkValue("fantasyAppConfig")
        val rgpUrl = getZkValue("rgp_url")
        val my11cVibPattern = getArray(zkConfigJson, "my11C_vibration_pattern")
        val rcVibPattern = getArray(zkConfigJson, "rC_vibration_pattern")
        val staleDays = getZkValue("client_max_staleness_days")
        val staleFlag = getZkValue("ignore_client_staleness")
        val updateType = getZkValue("update_type")
        val attributionwaitTime = getZkValue("attribution_wait_time")
        val updateConfigCheckRequired =
            getZkValue("iUnity_alive_check_required")
        val isTaxonomyEnabled = getZkValue("isTaxonomyEnabled")
        val isMecToRcBackSupported = getZkValue("isMecToRcBackSupported")
        val switchClickValidityForSharedLogin =
            getZkValue("switchClickValidityForSharedLogin")
        val enableSharedLoginForRC =
            getZkValue("enableSharedLoginForRC")
        val enableSharedLoginForMEC =
            getZkValue("enableSharedLoginForMEC")
        val enableSharedLoginForMECLudo =
            getZkValue("enableSharedLoginForMECLudo")
        val isDynamicSplashRequired = getZkValue("isDynamicSplashRequired")
        val dyamicSplashAssetUrl = getZkValue("dyamicSplashAssetUrl")
        // The splash URL preference is only overwritten with a non-empty value, so a missing key
        // keeps the last stored URL.
        if (dyamicSplashAssetUrl.isNotEmpty()) {
            PreferenceManager.getInstance().setDynamicSplashImageUrl(dyamicSplashAssetUrl)
        }
        // Unlike the URL, the splash toggle is reset to false whenever the key is missing.
        if (isDynamicSplashRequired.isNotEmpty()) {
            try {
                PreferenceManager.getInstance().setConfigurableSplashEnabled(
                    isDynamicSplashRequired.toBoolean())
            } catch (e: Exception) {
                PreferenceManager.getInstance().setConfigurableSplashEnabled(false)
            }
        } else
            PreferenceManager.getInstance().setConfigurableSplashEnabled(false)
        // Each shared-login flag is written only when configured; a missing key keeps the last
        // stored preference rather than resetting it.
        if (enableSharedLoginForRC.isNotBlank()) {
            try {
                PreferenceManager.getInstance()
                    .setSharedLoginEnableForRC(enableSharedLoginForRC.toBoolean())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        if (enableSharedLoginForMEC.isNotBlank()) {
            try {
                PreferenceManager.getInstance()
                    .setSharedLoginEnableForMEC(enableSharedLoginForMEC.toBoolean())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        if (enableSharedLoginForMECLudo.isNotBlank()) {
            try {
                PreferenceManager.getInstance()
                    .setSharedLoginEnableForMECLudo(enableSharedLoginForMECLudo.toBoolean())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Hours are multiplied out to milliseconds: "24" gives 24 × 60 × 60 × 1000 = 86400000, and
        // "0.5" gives 1800000; text that is not a number falls back to 86400000, which is 24
        // hours.
        if (switchClickValidityForSharedLogin.isNotBlank()) {
            try {
                // Configured in hours, stored in milliseconds
                PreferenceManager.getInstance()
                    .setSwitchClickValidityForSharedLogin(switchClickValidityForSharedLogin.toFloat()
                        .times(60)
                        .times(60)
                        .times(1000)
                        .toLong())
            } catch (e: Exception) {
                e.printStackTrace()
                PreferenceManager.getInstance()
                    .setSwitchClickValidityForSharedLogin(86400000L)
            }
        }
        // Defaults to true when missing, but a present value other than "true" in any letter case
        // stores false.
        if (isTaxonomyEnabled.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("isTaxonomyEnabled",
                    isTaxonomyEnabled.toBoolean())
            } catch (e: Exception) {
                CrashlyticsUtility.logException(e)
                KrakenApplication.updateRuntimeVar("isTaxonomyEnabled", true)
            }
        } else {
            KrakenApplication.updateRuntimeVar("isTaxonomyEnabled", true)
        }
        // When the key is missing nothing is written, so the runtime var keeps any value from an
        // earlier pass.
        if (updateConfigCheckRequired.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("iUnity_alive_check_required",
                    updateConfigCheckRequired.toBoolean())
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsUtility.logException(e)
                KrakenApplication.updateRuntimeVar("iUnity_alive_check_required", false)
            }
        }
        // Only a positive number replaces the stored wait; "0" or "-5" leave the existing value,
        // while non-numeric text or a missing key store 20000.
        if (attributionwaitTime.isNotEmpty()) {
            try {
                if (attributionwaitTime.toLong() > 0) {
                    KrakenApplication.updateRuntimeVar("attribution_wait_time",
                        attributionwaitTime.toLong())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                KrakenApplication.updateRuntimeVar("attribution_wait_time", 20000)
            }
        } else {
            KrakenApplication.updateRuntimeVar("attribution_wait_time", 20000)
        }
        if (updateType.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("update_type", updateType)
        } else {
            KrakenApplication.updateRuntimeVar("update_type", "flexible")
        }
        // Whole days are expected; "3.5" fails toInt and falls back to 7, the same as a missing
        // key.
        if (staleDays.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("client_max_staleness_days", staleDays.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsUtility.logException(e)
                KrakenApplication.updateRuntimeVar("client_max_staleness_days", 7)
            }
        } else {
            KrakenApplication.updateRuntimeVar("client_max_staleness_days", 7)
        }
        if (staleFlag.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("ignore_client_staleness", staleFlag.toBoolean())
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsUtility.logException(e)
                KrakenApplication.updateRuntimeVar("ignore_client_staleness", false)
            }
        } else {
            KrakenApplication.updateRuntimeVar("ignore_client_staleness", false)
        }
        // Vibration patterns are stored as the JSON text of the array, e.g. "[0,200,100]", and
        // only when the key holds an array.
        if (rcVibPattern != null) {
            PreferenceManager.getInstance().setRcVibPattern(rcVibPattern.toString())
        }
        if (my11cVibPattern != null) {
            PreferenceManager.getInstance().setMy11cVibPattern(my11cVibPattern.toString())
        }
        // From here the URL keys follow one pattern: the configured value when non-empty,
        // otherwise a built-in relative path or address.
        if (rgpUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("rgp_url", rgpUrl)
        } else {
            KrakenApplication.updateRuntimeVar("rgp_url", "player/rgpoverlay.html")
        }
        // Stored as a string, not a number, both when configured and in the "500" default.
        if (edsNgtWaitThresholdPostAuth.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("edsNgtWaitThresholdPostAuth",
                edsNgtWaitThresholdPostAuth)
        } else {
            KrakenApplication.updateRuntimeVar("edsNgtWaitThresholdPostAuth", "500")
        }

        if (panUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("panUrl", panUrl)
        } else {
            KrakenApplication.updateRuntimeVar("panUrl",
                "rcspa/pan?isBgTransparent=true&initiationPoint=")
        }

        if (whatsappChatBot.isNotBlank()) {
            KrakenApplication.updateRuntimeVar("whatsapp_chatbot_url", whatsappChatBot)
        } else {
            KrakenApplication.updateRuntimeVar("whatsapp_chatbot_url", "https://wa.me/910000000000")
        }
        if (chatWithUs.isNotBlank()) {
            KrakenApplication.updateRuntimeVar("chat_with_us_url", chatWithUs)
        } else {
            KrakenApplication.updateRuntimeVar("chat_with_us_url", "chat-with-us.html")
        }
        if (minWithdrawAmtUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("minWithdrawAmtUrl", minWithdrawAmtUrl)
        } else {
            KrakenApplication.updateRuntimeVar("minWithdrawAmtUrl",
                "api/fl/withdraw/v1/getMinWithdrawalAmount")
        }

        // Any present value other than "true" in any letter case disables the feature, the same as
        // a missing key.
        if (enableTrueCallerXunity.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("enableTrueCaller", enableTrueCallerXunity.toBoolean())
        } else {
            KrakenApplication.updateRuntimeVar("enableTrueCaller", false)
        }

        // Attribution and reminder defaults, overridden below when configured
        KrakenApplication.updateRuntimeVar("IS_ATTRIBUTION_ENABLED", 1)
        KrakenApplication.updateRuntimeVar("ATTRIBUTION_URL", "https://attribution.example/hook/")

        // Defaults for the reminder settings, replaced below only when the configured text parses.
        KrakenApplication.updateRuntimeVar("reminderCount", 3)
        KrakenApplication.updateRuntimeVar("reminderInterval", 0.1f)

        // TextUtils.isEmpty covers both null and "", so the runtime var keeps any earlier value
        // when the key is absent.
        if (!TextUtils.isEmpty(fantasyAppConfig)) {
            KrakenApplication.updateRuntimeVar("fantasyAppConfig", fantasyAppConfig)
            Logger.d(TAG, "NativeUtil.reverieConfig:: ".plus(fantasyAppConfig))
        }

        // setAnalyticsUrl reads UrlUtility's analytics fields, so calling it after
        // setUrlsWithConfiguration means it sees whatever that call set.
        if (serverUrls != null) {
            val newUrlConfiguration: UrlUtility.ServerUrlConfiguration =
                Gson().fromJson(serverUrls.toString(),
                    object : TypeToken<UrlUtility.ServerUrlConfiguration>() {}.type)
            UrlUtility.setUrlsWithConfiguration(newUrlConfiguration)
            setAnalyticsUrl(newUrlConfiguration.newAnalyticsUrl,
                newUrlConfiguration.tpgAnalyticsUrl)
        }

        // A value that does not parse is only printed, leaving the default written above in place,
        // e.g. "three" keeps 3 and "0.5" for the interval stores 0.5.
        if (reminderCount.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("reminderCount", reminderCount.toInt())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        if (reminderInterval.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("reminderInterval", reminderInterval.toFloat())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // Parsed into the model and stored as an object; a malformed value is recorded in
        // Crashlytics and leaves the runtime var as it was.
        if (upgradeBeforeLoginABConfig.isNotBlank()) {
            try {
                val upgradeBeforeLoginABModel: UpgradeBeforeLoginABModel =
                    Gson().fromJson(upgradeBeforeLoginABConfig,
                        object : TypeToken<UpgradeBeforeLoginABModel>() {}.type)
                KrakenApplication.updateRuntimeVar("upgradeBeforeLoginABConfig", upgradeBeforeLoginABModel)
            } catch (exception: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }
        // Expects an integer flag; "0" stores 0 and non-numeric text falls back to 1, the default
        // written earlier.
        if (oemAttribution.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("IS_ATTRIBUTION_ENABLED", oemAttribution.toInt())
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("IS_ATTRIBUTION_ENABLED", 1)
            }
        }
        if (fileAttributionUrl.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_URL", fileAttributionUrl)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_URL", "https://attribution.example/hook/")
            }
        }
        // The file and directory naming keys below are written only when non-blank, with no
        // default when missing.
        if (rcFilePrefix.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("RC_ATTRIBUTION_FILE_PREFIX", rcFilePrefix)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("RC_ATTRIBUTION_FILE_PREFIX", "RummyCircle_")
            }
        }
        if (fileSuffix.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_FILE_SUFFIX", fileSuffix)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_FILE_SUFFIX", "_v.apk")
            }
        }
        if (rcDirectoryPrefix.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("RC_ATTRIBUTION_DIRECTORY_PREFIX", rcDirectoryPrefix)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("RC_ATTRIBUTION_DIRECTORY_PREFIX", "rc-")
            }
        }
        if (directorySuffix.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_DIRECTORY_SUFFIX", directorySuffix)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("RC_ATTRIBUTION_DIRECTORY_PREFIX", "")
            }
        }
        if (fileIgnoreSuffix.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_FILE_FINGERPRINT_IGNORE_STRING",
                    fileIgnoreSuffix)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_FILE_FINGERPRINT_IGNORE_STRING", "")
            }
        }
        if (directoryIgnoreSuffix.isNotBlank()) {
            try {
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_DIRECTORY_FINGERPRINT_IGNORE_STRING",
                    directoryIgnoreSuffix)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.updateRuntimeVar("ATTRIBUTION_DIRECTORY_FINGERPRINT_IGNORE_STRING",
                    "2a85c4f122ebcc8164f7de0e5f2f237cf6ae1b13")
            }
        }

        // Only one of the two URL sets is used: mycOemUrls on any MEC flavor, rcOemUrls otherwise;
        // getValue returns a nested object as JSON text, which Gson then turns into OemAppUrls.
        if (oemAppStoreUrls != null && (oemAppStoreUrls.has("mycOemUrls") || oemAppStoreUrls.has("rcOemUrls"))) {
            val oemStoreUrlString =
                if (FlavorManager.isAnyMECFlavor()) getValue(oemAppStoreUrls, "mycOemUrls")
                else getValue(oemAppStoreUrls, "rcOemUrls")
            if (!oemStoreUrlString.isBlank()) {
                try {
                    KrakenApplication.updateRuntimeVar("oemAppUrls",
                        Gson().fromJson<OemAppUrls>(oemStoreUrlString,
                            object : TypeToken<OemAppUrls>() {}.type))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        // A second SET_CONFIG event, separate from the URL map sent by setAnalyticsUrl, carrying
        // the whole pg_analytics_config object as text.
        val pgAnalyticsConfig =
            zkConfigJson.optJSONObject("pg_analytics_config")
        if (pgAnalyticsConfig != null) {
            setAnalyticsConfig(pgAnalyticsConfig.toString())
        }
        if (reverieAttributionUrl.isNotBlank()) {
            UrlUtility.reverieAttributionUrl = reverieAttributionUrl
        }
        // getValue stores a nested object as its JSON text, so PC_CONFIG holds a string for later
        // parsing.
        if (zkConfigJson.has("pcConfig")) {
            Logger.d(TAG, "assets zk data")
            KrakenApplication.updateRuntimeVar("PC_CONFIG", getValue(zkConfigJson, "pcConfig"))
        }

        if (zkConfigJson.has("carromConfig_v2")) {
            KrakenApplication.updateRuntimeVar("carromConfig_v2",
                getValue(zkConfigJson, "carromConfig_v2"))
        }

        // Same shape as saveUnityConfigAssets, except retry_policy is also parsed into its own
        // runtime var; e.g. {"v1":[a,b],"retry_policy":{...}} yields v1 with two entries,
        // retry_policy with an empty list, plus the separate policy object.
        if (zkConfigJson.has("unityAssetDownloadConfig")) {
            val assetConfig =
                getObject(zkConfigJson, "unityAssetDownloadConfig")
            assetConfig?.let { config ->
                val versionList: MutableMap<String, ArrayList<UnityAssetDownloadConfig>> = HashMap()
                for (key in config.keys()) {
                    val assetConfigArray = ArrayList<UnityAssetDownloadConfig>()
                    if (key == "retry_policy") {
                        val unityRetryPolicy = Gson().fromJson(config.getJSONObject(key).toString(), UnityAssetDownloadRetryPolicy::class.java)
                        KrakenApplication.updateRuntimeVar("UNITY_ASSET_DOWNLOAD_RETRY_POLICY",
                            unityRetryPolicy)
                    } else {
                        if (config.get(key) is JSONArray) {
                            val configArray = config.getJSONArray(key)
                            val length = configArray.length()
                            for (i in 0 until length) {
                                assetConfigArray.add(Gson().fromJson(configArray.getJSONObject(i).toString(), UnityAssetDownloadConfig::class.java))
                            }
                        }
                    }
                    versionList[key] = assetConfigArray
                }
                KrakenApplication.updateRuntimeVar("UNITY_ASSET_DOWNLOAD_CONFIG",
                    versionList)
            }
        }

        // Every key writes the same runtime var, so after the loop it holds the BotConfigData of
        // the last key iterated.
        if (zkConfigJson.has("bot_config")) {

            val botConfig = getObject(
                zkConfigJson, "bot_config"
            )

            botConfig?.apply {
                keys().forEach { key ->
                    KrakenApplication.updateRuntimeVar(
                        "BOT_CONFIG_HASHMAP",
                        Gson().fromJson(botConfig.getJSONObject(key).toString(), BotConfigData::class.java)
                    )
                }
            }
        }

        // Both timer values are whole numbers with 2000 used when the key is missing.
        if (heartBeatTimerForLifeAlive.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("heart_beat_timer", heartBeatTimerForLifeAlive.toInt())
        } else {
            KrakenApplication.updateRuntimeVar("heart_beat_timer", 2000)
        }
        if (maxPongInterval.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("max_pong_interval", maxPongInterval.toInt())
        } else {
            KrakenApplication.updateRuntimeVar("max_pong_interval", 2000)
        }

        // The cricket widget URL and the three overlay texts below have no default; a missing key
        // leaves any earlier value.
        if (cricketWidgetUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("cricketWidgetUrl", cricketWidgetUrl)
        }
        if (kycUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("kycUrl", kycUrl)
        } else {
            KrakenApplication.updateRuntimeVar("kycUrl",
                "rcspa/kyc?isBgTransparent=true&orientation=portrait&initiationPoint=")
        }
        if (overlayFrameWorkHeader.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("overlayFrameWorkHeader", overlayFrameWorkHeader)
        }
        if (overlayFrameWorkFooter.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("overlayFrameWorkFooter", overlayFrameWorkFooter)
        }
        if (overlayFrameWorkBAFTitle.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("overlayFrameWorkBAFTitle", overlayFrameWorkBAFTitle)
        }
        // -1 is the getter's missing-or-invalid marker, so only a real integer from the config is
        // stored.
        if (dynamicWorkerBatchSize != -1) {
            KrakenApplication.updateRuntimeVar("dynamicWorkerBatchSize", dynamicWorkerBatchSize)
        }
        if (threadMode.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("threadMode", threadMode)
        } else {
            KrakenApplication.updateRuntimeVar("threadMode", "main")
        }
        if (soLoaderMode.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("soLoaderMode", soLoaderMode)
        } else {
            KrakenApplication.updateRuntimeVar("soLoaderMode", "customLoc")
        }
        // Defaults to true only when missing; a present value other than "true" in any letter case
        // stores false.
        if (isMecToRcBackSupported.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("isMecToRcBackSupported",
                    isMecToRcBackSupported.toBoolean())
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            KrakenApplication.updateRuntimeVar("isMecToRcBackSupported", true)
        }
        if (forceSingleThreadedRendering.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("force_single_threaded_rendering",
                forceSingleThreadedRendering.toBoolean())
        } else {
            KrakenApplication.updateRuntimeVar("force_single_threaded_rendering", false)
        }
        if (tutorialBaseUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("tutorialBaseUrl", tutorialBaseUrl)
        } else {
            KrakenApplication.updateRuntimeVar("tutorialBaseUrl",
                "/fusionassets/widgets/geo_tutorial/index.html")
        }
        // Add cash revamp AB configuration
        if (addCashRevampAB.isNotEmpty()) {

            // Expects addcash_revamp_ab to be JSON text or a nested object, since getZkValue turns
            // objects into text that is parsed again here.
            val mainObject = JSONObject(addCashRevampAB)
            try {
                // optInt returns 0 for a missing or non-numeric field, so each of these six values
                // is 0 rather than absent when not configured.
                KrakenApplication.updateRuntimeVar("min_user_id", mainObject.optInt("min_user_id"))
                KrakenApplication.updateRuntimeVar("max_user_id", mainObject.optInt("max_user_id"))
                KrakenApplication.updateRuntimeVar("winning_path_old_users",
                    mainObject.optInt("winning_path_old_users"))
                KrakenApplication.updateRuntimeVar("winning_path_new_users",
                    mainObject.optInt("winning_path_new_users"))
                KrakenApplication.updateRuntimeVar("mod_value_old_user", mainObject.optInt("mod_value_old_user"))
                KrakenApplication.updateRuntimeVar("mod_value_new_user", mainObject.optInt("mod_value_new_user"))

                // Each path list is an array of integer arrays, e.g. [[1,2],[3]] becomes a list of
                // two lists; a missing array throws inside this try, after the six integers above
                // are already stored.
                val type: Type =
                    object : TypeToken<List<List<Int>>>() {}.type
                val pathsForOldUsers = mainObject.getJSONArray("paths_for_old_users")
                val paths_for_old_users_List: List<List<Int>> =
                    Gson().fromJson(pathsForOldUsers.toString(), type)
                KrakenApplication.updateRuntimeVar("paths_for_old_users", paths_for_old_users_List)

                val pathsForNewUsers = mainObject.getJSONArray("paths_for_new_users")
                val paths_for_new_users_List: List<List<Int>> =
                    Gson().fromJson(pathsForNewUsers.toString(), type)
                KrakenApplication.updateRuntimeVar("paths_for_new_users", paths_for_new_users_List)

            } catch (exception: Exception) {
                CrashlyticsUtility.logException(exception)
                Logger.e(TAG,
                    "setZKData :: Exception while setting up the Add Cash Config Data... :: ${exception.printStackTrace()}")
            }
        }

        val demoRequiredForGamePlayPage = getZkValue("gameDemoPage")
        if (!TextUtils.isEmpty(demoRequiredForGamePlayPage)) {
            try {
                KrakenApplication.updateRuntimeVar("gameDemoPage", demoRequiredForGamePlayPage)
            } catch (exception: Exception) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)

            }
        } else {
            KrakenApplication.updateRuntimeVar("gameDemoPage", "interactive_demo/index.html?")
        }

        // Both branches store the configured text, so a missing key stores "" and clears any
        // earlier value.
        val upgradeCrashInstructionUrl = getZkValue("upgradeCrashInstructionUrl")
        if (upgradeCrashInstructionUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("upgradeCrashInstructionUrl", upgradeCrashInstructionUrl)
        } else {
            KrakenApplication.updateRuntimeVar("upgradeCrashInstructionUrl", "")
        }

        if (addCashConfig.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("addcashZkData", addCashConfig)
        }
        if (bafUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("bafUrl", bafUrl)
        } else {
            KrakenApplication.updateRuntimeVar("bafUrl", "/player/bring-friends/baf.html#friends")
        }
        if (postLoginOverlayUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("postLoginOverlayPage", postLoginOverlayUrl)
        } else {
            KrakenApplication.updateRuntimeVar("postLoginOverlayPage", "cocosClient/appoverlay.html")
        }
        // A missing key stores 85; a present value that is not an integer is only reported, and
        // the earlier value stays.
        val overlayDefaultHeight = getZkValue("overlayDefaultHeight")
        if (overlayDefaultHeight.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("overlayDefaultHeight", overlayDefaultHeight.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            KrakenApplication.updateRuntimeVar("overlayDefaultHeight", 85)
        }
        val overlayDefaultwidth = getZkValue("overlayDefaultWidth")
        if (overlayDefaultwidth.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("overlayDefaultWidth", overlayDefaultwidth.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            KrakenApplication.updateRuntimeVar("overlayDefaultWidth", 85)
        }

        // The list is replaced with a new empty one on every pass, and an entry is added only when
        // MrcHandling.parseJson accepts it; an element that is not an object is reported and
        // skipped.
        if (mrcHandlingArray != null) {
            KrakenApplication.getRuntimeVars()["MRChandling"] = ArrayList<MrcHandling>()
            for (i in 0 until mrcHandlingArray.length()) {
                val mrcHandling = MrcHandling()
                try {
                    val configJson = mrcHandlingArray.getJSONObject(i)
                    if (mrcHandling.parseJson(configJson)) {
                        (KrakenApplication.getRuntimeVars()["MRChandling"] as MutableList<MrcHandling>).add(
                            mrcHandling)
                    }
                } catch (e: Exception) {
                    CrashlyticsUtility.logException(e)
                }
            }
        } else {
            KrakenApplication.getRuntimeVars()["MRChandling"] = ArrayList<MrcHandling>()
        }

        // Both A/B configs are parsed from text into their models and stored as objects when the
        // key is present.
        val withdrawEtaABConfig = getZkValue("withdrawEtaABConfig")
        if (!TextUtils.isEmpty(withdrawEtaABConfig)) {
            KrakenApplication.updateRuntimeVar("withdrawEtaABConfig",
                Gson().fromJson<WithdrawEtaAB>(withdrawEtaABConfig,
                    object : TypeToken<WithdrawEtaAB>() {}.type))
        }
        val newProfileClickAB = getZkValue("newProfileClickAB")
        if (!TextUtils.isEmpty(newProfileClickAB)) {
            KrakenApplication.updateRuntimeVar("newProfileClickAB",
                Gson().fromJson<SinglePathUserAB>(newProfileClickAB,
                    object : TypeToken<SinglePathUserAB>() {}.type))
        }

        // When missing, a fixed text table of message names and codes is stored as the default.
        if (lobbySocketMsgConstant.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("lobbysocketMsgConstant", lobbySocketMsgConstant)
        } else {
            KrakenApplication.updateRuntimeVar("lobbysocketMsgConstant",
                "{INIT: 0,READY: 1, GAME_DATA: 2,DIFF: 4,MTT_JW_REQ: 22,MTT_JW_RES: 23,MTT_START: 28,MJG_REQ: 31,MJG_RES: 32,HEARTBEAT_REQ:33,HEARTBEAT_RES:34, MTT_TOURN_DETAIL_REQ: 37,MTT_TOURN_DETAIL_RES: 38,MTT_TOURN_ROUND_DETAILS_REQ: 14,MTT_TOURN_ROUND_DETAILS_RES: 15, LEADERBOARD_DATA: 80, LEADERBOARD_DATA_DIFF: 82, MY_JOINED_LEADERBOARD: 84, LEADERBOARD_OPTIN_REQ: 85, LEADERBOARD_OPTIN_RES: 86, LEADERBOARD_OPTOUT_REQ: 87, LEADERBOARD_OPTOUT_RES: 88, LEADERBOARD_FIRST_100_RANKS_REQ: 89, LEADERBOARD_FIRST_100_RANKS_RES: 90, LEADERBOARD_MY_RANKS_RES: 9}")
        }
        if (lobbyHeartBeatTimer.isNotEmpty()) {
            try {
                KrakenApplication.updateRuntimeVar("lobbyHeartBeatTimer", lobbyHeartBeatTimer.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsUtility.logException(e)
                KrakenApplication.updateRuntimeVar("lobbyHeartBeatTimer", 10)
            }
        } else {
            KrakenApplication.updateRuntimeVar("lobbyHeartBeatTimer", 10)
        }
        // A negative timeout is clamped to 0, e.g. "-5" stores 0; non-numeric text and a missing
        // key both store 500.
        if (lobbyConnectionRequestTimeout.isNotEmpty()) {
            try {
                val requestTimeout =
                    if (lobbyConnectionRequestTimeout.toInt() >= 0) lobbyConnectionRequestTimeout.toInt() else 0
                KrakenApplication.updateRuntimeVar("lobbyConnectionRequestTimeout_ms", requestTimeout)
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsUtility.logException(e)
                KrakenApplication.updateRuntimeVar("lobbyConnectionRequestTimeout_ms", 500)
            }
        } else {
            KrakenApplication.updateRuntimeVar("lobbyConnectionRequestTimeout_ms", 500)
        }
        if (curatedJourneyUrl.isNotEmpty()) {
            KrakenApplication.updateRuntimeVar("curatedJourneyPage", curatedJourneyUrl)
        } else {
            KrakenApplication.updateRuntimeVar("curatedJourneyPage", "/player/curatedJourney.html")
        }
        // UrlUtility fields are only overwritten when the key exists, even if its value is empty.
        if (zkConfigJson.has("kycDeeplinkUrls")) {
            UrlUtility.kycUrl = getZkValue("kycDeeplinkUrls")
        }
        if (zkConfigJson.has("pointsTournamentTutorialUrl")) {
            UrlUtility.pointsTournamentTutorialUrl = getZkValue("pointsTournamentTutorialUrl")
        }

        if (profileGreenDotAB.isNotEmpty()) {
            val singlePathUserAB = Gson().fromJson(profileGreenDotAB,
                SinglePathUserAB::class.java)
            KrakenApplication.updateRuntimeVar("profileGreenDotAB", singlePathUserAB)
        }
        // getDoubleValue gave NaN for a missing or non-numeric key, which selects the 100.0
        // default.
        if (minWithdrawalAmount.isNaN()) {
            KrakenApplication.updateRuntimeVar("minWithdrawalAmount", 100.0)
        } else {
            KrakenApplication.updateRuntimeVar("minWithdrawalAmount", minWithdrawalAmount)
        }
        // The same path fills both the default path and the user's current path, so each pass
        // resets USER_TUTORIAL_PATH.
        if (tutorialDefaultPath.isNotEmpty()) {
            KrakenApplication.getRuntimeVars()["tutorialDefaultPath"] = tutorialDefaultPath
            KrakenApplication.getRuntimeVars()["USER_TUTORIAL_PATH"] = tutorialDefaultPath
        } else {
            KrakenApplication.getRuntimeVars()["tutorialDefaultPath"] = "IGD"
            KrakenApplication.getRuntimeVars()["USER_TUTORIAL_PATH"] = "IGD"
        }
        if (shouldDoGeoLocationCheck.isNotEmpty()) {
            KrakenApplication.getRuntimeVars()["shouldDoGeoLocationCheck"] =
                shouldDoGeoLocationCheck.toBoolean()
        } else {
            KrakenApplication.getRuntimeVars()["shouldDoGeoLocationCheck"] = true
        }

        if (onlineUserCountInterval.isNotEmpty()) {
            try {
                KrakenApplication.getRuntimeVars()["onlineUserCountInterval_s"] =
                    onlineUserCountInterval.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                KrakenApplication.getRuntimeVars()["onlineUserCountInterval_s"] = 60
            }
        } else {
            KrakenApplication.getRuntimeVars()["onlineUserCountInterval_s"] = 60
        }
        if (acrGtMicroAppUrl.isNotEmpty()) {
            KrakenApplication.getRuntimeVars()["acrGtMicroAppUrl"] = acrGtMicroAppUrl
        } else {
            KrakenApplication.getRuntimeVars()["acrGtMicroAppUrl"] = "/rcspa/addcashgt"
        }
        if (acrMicroAppUrl.isNotEmpty()) {
            KrakenApplication.getRuntimeVars()["acrMicroAppUrl"] = acrMicroAppUrl
        } else {
            KrakenApplication.getRuntimeVars()["acrMicroAppUrl"] = "/rcspa/addcash"
        }
        // An empty or missing array leaves both the runtime list and NativeUtil.BLOCKED_STATES as
        // they were; a non-empty one clears and refills both with the same strings in array order.
        if (blockedArray != null && blockedArray.length() > 0) {
            KrakenApplication.getRuntimeVars()["blockedStates"] = ArrayList<Any>()
            NativeUtil.BLOCKED_STATES.clear()
            val blockedArrayList: MutableList<String> = ArrayList()
            for (counter in 0 until blockedArray.length()) {
                blockedArrayList.add(blockedArray.getString(counter))
                NativeUtil.BLOCKED_STATES.add(blockedArray.getString(counter))
            }
            KrakenApplication.getRuntimeVars()["blockedStates"] = blockedArrayList
        }
        // These two flags, the fetch interval and the address URL are read back by
        // setLocationConfig, which is why they are written before it runs.
        if (fetchAddressFromServer.isNotEmpty()) {
            KrakenApplication.getRuntimeVars()["fetchAddressFromServer"] =
                fetchAddressFromServer.toBoolean()
        } else {
            KrakenApplication.getRuntimeVars()["fetchAddressFromServer"] = true
        }
        if (allowMockLocations.isNotEmpty()) {
            KrakenApplication.getRuntimeVars()["allowMockLocations"] =
                allowMockLocations.toBoolean()
        } else {
            KrakenApplication.getRuntimeVars()["allowMockLocations"] = false
        }
        // Minutes become milliseconds: "30" gives 30 × 60 × 1000 = 1800000, stored as an Int,
        // while a bad number stores 7200000L (120 minutes) as a Long; a missing key leaves the
        // previous value.
        if (intervalBetweenLocationFetchInMins.isNotEmpty()) {
            try {
                KrakenApplication.getRuntimeVars()["INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS"] =
                    intervalBetweenLocationFetchInMins.toInt() * 60 * 1000
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                KrakenApplication.getRuntimeVars()["INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS"] =
                    7200000L
            }
        }
        if (getServerUrlForLocationAddress.isNotEmpty()) {
            KrakenApplication.getRuntimeVars()["getServerUrlForLocationAddress"] =
                getServerUrlForLocationAddress
        } else {
            KrakenApplication.getRuntimeVars()["getServerUrlForLocationAddress"] =
                "player/account/getStateFromGeoLoc"
        }
        // Runs only after every location-related runtime var above is written, since it reads them
        // back rather than taking parameters.
        setLocationConfig()
        // Both screenshot settings must be integers and have no default; bad values are reported
        // and leave the previous value.
        if (rapScreenshotEnabled.isNotEmpty()) {
            try {
                KrakenApplication.getRuntimeVars()["rapScreenshotEnabled"] = rapScreenshotEnabled.toInt()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                CrashlyticsUtility.logException(e)
            }
        }
        if (rapScreenShotQuality.isNotEmpty()) {
            try {
                KrakenApplication.getRuntimeVars()["rapScreenshotQuality"] = rapScreenShotQuality.toInt()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                CrashlyticsUtility.logException(e)
            }
        }
        // saveImageUrls runs only when the nested object has mecLogoUrl, even though two of the
        // URLs it stores come from top-level keys.
        if (zkConfigJson.has("fantasyAppConfig")) {
            val jsonObject = zkConfigJson.optJSONObject("fantasyAppConfig")
            if (jsonObject != null && jsonObject.has("mecLogoUrl")) {
                saveImageUrls()
            }
        }

        if (zkConfigJson.has("fantasyAppConfig")) {
            parseDisableAppsflyerAddCashEventFlag()
        }

        // Both values are JSON text, or nested objects returned as text, parsed by the private
        // helpers that catch and report their own failures.
        if (deepLinkConfigWithSPA.isNotBlank()) {
            setDeepLinkConfigData(data = deepLinkConfigWithSPA)
        }
        if (mecAssetData.isNotBlank()) {
            setMecAssetData(data = mecAssetData)
        }
        // The same carrom text is also stored as carromConfig_v2 earlier in this pass, so both
        // runtime keys hold identical values.
        if (zkConfigJson.has("carromConfig_v2")) {
            KrakenApplication.getRuntimeVars()["carromConfig"] = getZkValue("carromConfig_v2")
            Logger.i(TAG,
                "Carrom Config is ::".plus(KrakenApplication.getRuntimeVars()["carromConfig"]))
        }
        if (loggerEnabledInBuild.isNotEmpty()) {
            try {
                val enableLog = loggerEnabledInBuild.toBoolean()
                KrakenApplication.getRuntimeVars()["enableLogDump"] = enableLog
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // A value that is not an integer stores 10; a missing key writes nothing.
        if (loggerFileSizeLimitInKB.isNotEmpty()) {
            try {
                KrakenApplication.getRuntimeVars()["loggerFileSizeLimitInKB"] = loggerFileSizeLimitInKB.toInt()
            } catch (e: java.lang.Exception) {
                KrakenApplication.getRuntimeVars()["loggerFileSizeLimitInKB"] = 10
                e.printStackTrace()
            }
        }
        if (rapLogPostUrl.isNotEmpty()) {
            Logger.d(TAG, "rapLogPostUrl:: ".plus(rapLogPostUrl))
            KrakenApplication.getRuntimeVars()["rapLogPostUrl"] = rapLogPostUrl
        } else {
            Logger.d(TAG, "rapLogPostUrl is Empty:: ".plus(rapLogPostUrl))
            KrakenApplication.updateRuntimeVar("rapLogPostUrl", "player/uploadGameLog")
        }
        // These session-level values are reset on every pass: campaign info is cleared, a fresh
        // analytics metadata object and an empty session map replace the old ones, and the user
        // agent is set to a fixed string.
        KrakenApplication.updateRuntimeVar("campaign_info", "")
        KrakenApplication.updateRuntimeVar("profilePLOAnalyticsMetadata", ProfilePLOAnalyticsMetadata())
        KrakenApplication.updateRuntimeVar("userAgent",
            "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36")
        KrakenApplication.updateRuntimeVar("userSessionVars", HashMap<String, Any>())
    }
}
