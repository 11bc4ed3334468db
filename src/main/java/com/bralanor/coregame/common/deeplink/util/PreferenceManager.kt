/*
 * Stores and reads app state in Android SharedPreferences, mostly as typed getter and setter pairs
 * over fixed keys. Most values live in the userSharedPref file; geolocation and dynamic asset
 * status use the Unity file, and other fields and editors are exposed directly for callers outside
 * the class. Strings are written through PreferencesHelper.putStringPref, while booleans, ints and
 * longs use edit().put…().apply() here. Some values are JSON built and parsed with Gson: the
 * dynamic asset map, the background download map, the A/B config and the cached upgrade config.
 * The class has no public constructor, so obtain it through getInstance(), which creates the
 * shared instance once.
 */
package com.bralanor.coregame.common.deeplink.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.model.unity.UpdateConfigModel
import com.bralanor.coregame.common.model.webview.ConfigABValue
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.nae.NativeAttributionModule.Attribution.NativeAppAttribution
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import app.tasks.PreferencesHelper

/**
 * Singleton that keeps the Context it was built with for its whole life; the preference files
 * below are opened once in the constructor and reused by every accessor.
 */
@SuppressLint("StaticFieldLeak")
class PreferenceManager private constructor(val context: Context) {

    /**
     * Main store: holds nearly every key in this class, and clearLoginSharedPrefs removes keys
     * only from this file.
     */
    private val userSharedPref: SharedPreferences = context.getSharedPreferences("sprefLoggedInOnce", Context.MODE_PRIVATE)
    private val curatedJourneySharedPref: SharedPreferences = context.getSharedPreferences("curatedJourneyData", Context.MODE_PRIVATE)
    private val curatedJourneyStateDataSharedPref: SharedPreferences = context.getSharedPreferences("curatedJourneyStateData", Context.MODE_PRIVATE)
    /**
     * Public so callers can read the Unity file directly; it also holds the dynamic asset map and
     * its count.
     */
    val unitySharedPref: SharedPreferences = context.getSharedPreferences("UnityActivity", Context.MODE_PRIVATE)
    /**
     * Exposed only through rcCookiesSharedPref; nothing in this class reads or writes its keys.
     */
    private val rummyCircleCookiesPref: SharedPreferences = context.getSharedPreferences("com.rummycircle.cookies", Context.MODE_PRIVATE)



    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so
     * isLoggedInStatus reflects the change right away.
     */
    fun setLoginStatus(boolean: Boolean) {
        userSharedPref.edit().putBoolean("logged_in_status",
            boolean
        ).apply()
    }

    /**
     * Each key is removed with its own apply(); keys not listed, such as login_id,
     * LAST_LOGGED_IN_USER_ID and user_id_for_otp, survive this call.
     */
    fun clearLoginSharedPrefs() {
        removeParamFromLoginPref("username")
        removeParamFromLoginPref("password")
        removeParamFromLoginPref("loginChallenge")
        removeParamFromLoginPref("logged_in_status")
        removeParamFromLoginPref("rememberMe")
        removeParamFromLoginPref("loggedInMedium")
        removeParamFromLoginPref("loggedInChannel")
        removeParamFromLoginPref("user_id")
        removeParamFromLoginPref("KEY_ADDRESS_CACHE")
        // Uses the application context from KrakenApplication rather than this instance's stored
        // context.
        NativeAppAttribution.getInstance(
            KrakenApplication.getApplicationContext()).clearParams()


    }

    /**
     * Removes one key from the main file only; the key is left nullable for callers.
     */
    fun removeParamFromLoginPref(param: String?) {
        userSharedPref.edit().remove(param).apply()
    }

    /**
     * Reads false until setLoginStatus(true) has run, and again after clearLoginSharedPrefs
     * removes the key.
     */
    val isLoggedInStatus: Boolean
        get() = userSharedPref.getBoolean("logged_in_status", false)

    fun setLoginId(userName: String) {
        PreferencesHelper.putStringPref(userSharedPref, "login_id", userName)
    }

    /**
     * Kotlin's toString on a null String gives the text "null", so a stored null reads as "null",
     * while a missing key reads as "".
     */
    val loginId: String
        get() = userSharedPref.getString("login_id", "").toString()


    /**
     * Read from unitySharedPref, not userSharedPref; empty when the key is absent.
     */
    val currentState: String?
        get() = unitySharedPref.getString("geolocation_state", "")

    val currentCity: String?
        get() = unitySharedPref.getString("geolocation_city", "")

    /**
     * False by default, so the configurable splash stays off until
     * setConfigurableSplashEnabled(true) is called.
     */
    fun isConfigurableSplashEnabled(): Boolean {
        return userSharedPref.getBoolean("isDynamicSplashRequired", false)
    }

    fun setConfigurableSplashEnabled(value: Boolean) {
        userSharedPref.edit().putBoolean("isDynamicSplashRequired", value).apply()
    }

    /**
     * Uses the key spelled "dyamicSplashAssetUrl", the same key that setDynamicSplashImageUrl
     * writes.
     */
    val dynamicSplashImageUrl: String
        get() = userSharedPref.getString("dyamicSplashAssetUrl", "").toString()

    fun setDynamicSplashImageUrl(dynamicSplashUrl: String) {
        PreferencesHelper.putStringPref(userSharedPref, "dyamicSplashAssetUrl", dynamicSplashUrl)
    }

    /**
     * The key is the hash's decimal text, so hash 12345 checks key "12345" and -7 checks "-7"; it
     * shares the main file's key space with every named key.
     */
    fun checkIfImageExistInGlideCache(imageHash: Int): Boolean {
        return userSharedPref.getBoolean(imageHash.toString(), false)
    }

    /**
     * Marks a hash as present by storing true under its decimal text, which
     * checkIfImageExistInGlideCache then reads.
     */
    fun saveDynamicImageHashCode(imageHash: Int) {
        userSharedPref.edit().putBoolean(imageHash.toString(), true).apply()
    }

    val loginChallenge: String
        get() = userSharedPref.getString("loginChallenge", "").toString()

    val lastCachedVersionName: String
        get() = userSharedPref.getString("version_name", "").toString()

    fun getSSID(): String {
        return userSharedPref.getString("NETWORK_SSID", "").toString()
    }

    /**
     * Same key that setQueryParams writes; empty when nothing has been stored.
     */
    val queryParamsDL: String
        get() = userSharedPref.getString("ADD_CASH_DL_QUERY_PARAMS", "").toString()


    fun setQueryParams(query: String?){
        PreferencesHelper.putStringPref(userSharedPref, "ADD_CASH_DL_QUERY_PARAMS", query)
    }

    fun setSSID(ssid: String) {
        PreferencesHelper.putStringPref(userSharedPref, "NETWORK_SSID", ssid)
    }

    fun getRCVibPattern(): String {
        return userSharedPref.getString("rC_vibration_pattern", "").toString()
    }

    fun setRcVibPattern(pattern: String) {
        PreferencesHelper.putStringPref(userSharedPref, "rC_vibration_pattern", pattern)
    }

    val my11cVibPattern: String
        get() = userSharedPref.getString("my11C_vibration_pattern", "").toString()

    fun setMy11cVibPattern(pattern: String) {
        PreferencesHelper.putStringPref(userSharedPref, "my11C_vibration_pattern", pattern)
    }

    val pokerSplashPath: String?
        get() = userSharedPref.getString("SPLASH_PATH_POKER", "")

    fun savePokerSplashPath(path: String) {
        PreferencesHelper.putStringPref(userSharedPref, "SPLASH_PATH_POKER", path)
    }

    /**
     * Raw stored text from saveUpdateDetails; it is not parsed here.
     */
    val updateDetails: String?
        get() = userSharedPref.getString("APP_UPDATE_DATA", "")

    fun saveUpdateDetails(value: String?) {
        PreferencesHelper.putStringPref(userSharedPref, "APP_UPDATE_DATA", value)
    }

    fun setUpgradeReminderDataStr(response: String) {
        PreferencesHelper.putStringPref(userSharedPref, "upgrade_reminder_data", response)
    }

    val upgradeReminderDataStr: String?
        get() = userSharedPref.getString("upgrade_reminder_data", "")

    /**
     * False when unset.
     */
    fun getIsPokerCall(): Boolean {
        return userSharedPref.getBoolean("IsPokerCall", false)
    }

    fun setIsPokerCall(boolean: Boolean) {
        userSharedPref.edit().putBoolean("IsPokerCall", boolean).apply()
    }

    val isWhatsAppInstalled: Boolean
        get() = userSharedPref.getBoolean("WHATS_APP_INSTALLED_STATUS", false)

    fun setWhatsAppInstalledStatus(value: Boolean) {
        userSharedPref.edit().putBoolean("WHATS_APP_INSTALLED_STATUS", value).apply()
    }

    fun setUserId(value: Long) {
        userSharedPref.edit().putLong("user_id", value).apply()
    }

    /**
     * 0L means no user id has been set or it was removed by clearLoginSharedPrefs.
     */
    val userId: Long
        get() = userSharedPref.getLong("user_id", 0L)

    /**
     * Separate key from user_id, so logout clearing does not reset it.
     */
    val lastLoggedInUserId: Long
        get() = userSharedPref.getLong("LAST_LOGGED_IN_USER_ID", 0L)

    fun setLastLoggedInUserId(value: Long) {
        userSharedPref.edit().putLong("LAST_LOGGED_IN_USER_ID", value).apply()
    }
    fun setUserIdForVerifyOtp(value: Long){
        userSharedPref.edit().putLong("user_id_for_otp", value).apply()
    }

    fun getUserIdForVerifyOtp(): Long{
        return userSharedPref.getLong("user_id_for_otp", 0L)
    }

    fun setPayableAmount(value: Int){
        userSharedPref.edit().putInt("PAYABLE_AMOUNT", value).apply()
    }

    /**
     * -1 is returned when no amount has been stored, so callers can tell an unset amount from 0.
     */
    fun getPayableAmount(): Int{
        return userSharedPref.getInt("PAYABLE_AMOUNT", -1)
    }

    val rationaleShown: Boolean
        get() = userSharedPref.getBoolean("RATIONALE_SHOWN", false)

    fun setRationaleShown(value: Boolean) {
        userSharedPref.edit().putBoolean("RATIONALE_SHOWN", value).apply()
    }

    /**
     * Exposes the main file itself, so callers can read or write any key in it.
     */
    val userSharedPreference: SharedPreferences
        get() = userSharedPref

    fun setPurchaseModel(purchaseModel: String) {
        PreferencesHelper.putStringPref(userSharedPref, "purchase_model", purchaseModel)
    }

    val purchaseModel: String?
        get() = userSharedPref.getString("purchase_model", "")

    fun setCheckLoginData(value: String) {
        PreferencesHelper.putStringPref(userSharedPref, "check_login_data", value)
    }

    val checkLoginData: String?
        get() = userSharedPref.getString("check_login_data", "")

    val kycUpdateData: String?
        get() = userSharedPref.getString("KYC_UPDATE_DATA", "")

    fun setKycUpdateData(value: String?) {
        PreferencesHelper.putStringPref(userSharedPref, "KYC_UPDATE_DATA", value)
    }

    val panStatus: String?
    get() = userSharedPref.getString("PAN_STATUS", "")

    fun setPanStatus(panStatus: String) {
        PreferencesHelper.putStringPref(userSharedPref, "PAN_STATUS", panStatus)
    }

    val kycStatus: String?
    get() = userSharedPref.getString("KYC_STATUS", "")

    fun setKycStatus(kycStatus: String) {
        PreferencesHelper.putStringPref(userSharedPref, "KYC_STATUS", kycStatus)
    }

    val source: String?
    get() = userSharedPref.getString("source", "")

    fun setAddCashSource(source: String) {
        PreferencesHelper.putStringPref(userSharedPref, "source", source)
    }

    val addCashItemId: String?
    get() = userSharedPref.getString("item_id", "")

    fun setAddCashItemId(itemId: String) {
        PreferencesHelper.putStringPref(userSharedPref, "item_id", itemId)
    }

    val addCashPromoCode: String?
        get() = userSharedPref.getString("promo_code", "")

    fun setAddCashPromoCode(promoCode: String) {
        PreferencesHelper.putStringPref(userSharedPref, "promo_code", promoCode)
    }

    /**
     * The caller passes the key itself; it is looked up in the main file with "" as the default.
     */
    fun getAssetStatus(soStatus: String): String? {
        return userSharedPref.getString(soStatus, "")
    }

    /**
     * Read-modify-write: loads the map, drops the entry, stores the JSON and then stores the new
     * size, so DYNAMIC_ASSET_DOWNLOAD_COUNT tracks the map's entry count; removing an absent name
     * still rewrites both values.
     */
    fun removeDynamicAssetFromMap(assetName: String) {
        val dynamicMap = dymaicAssetStatusMap
        dynamicMap.remove(assetName)
        val objectMapper = GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create()
        val jsonInString = objectMapper.toJson(dynamicMap, object : TypeToken<HashMap<Int?, Boolean?>?>() {}.type)
        unitySharedPref.edit().putString("DYNAMIC_ASSET_STATUS", jsonInString).apply()
        val assetDownloadCount = dynamicMap.size
        unitySharedPref.edit().putInt("DYNAMIC_ASSET_DOWNLOAD_COUNT", assetDownloadCount).apply()
    }

    /**
     * Adding or overwriting an entry follows the same path as removal; with stored {"a":"x"},
     * setting "b" stores two entries and a count of 2, while setting "a" again keeps the count at
     * 1.
     */
    fun setDynamicAssetStatus(assetName: String, assetMd5: String) {
        val dynamicMap = dymaicAssetStatusMap
        dynamicMap[assetName] = assetMd5
        val objectMapper = GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create()
        val jsonInString = objectMapper.toJson(dynamicMap, object : TypeToken<HashMap<Int?, Boolean?>?>() {}.type)
        Logger.d("Dynamic hashmap while setting", jsonInString.toString())
        unitySharedPref.edit().putString("DYNAMIC_ASSET_STATUS", jsonInString).apply()
        val assetDownloadCount: Int = dynamicMap.size
        unitySharedPref.edit().putInt("DYNAMIC_ASSET_DOWNLOAD_COUNT", assetDownloadCount).apply()
    }

    /**
     * 0 until an asset has been set or removed at least once.
     */
    val dynamicAssetDownloadCount: Int
        get() = unitySharedPref.getInt("DYNAMIC_ASSET_DOWNLOAD_COUNT", 0)

    /**
     * Each read parses a new map from the stored JSON, so changing the returned map changes
     * nothing stored until it is written back, as the two methods above do.
     */
    val dymaicAssetStatusMap: HashMap<String, String>
        get() {
            val preference = unitySharedPref.getString("DYNAMIC_ASSET_STATUS", "")
            val mapper = Gson()
            var map: HashMap<String, String>? = null
            // Gson returns null for an empty string, so a missing key falls through to the empty
            // map below; malformed JSON throws JsonSyntaxException, which is not caught here.
            map = mapper.fromJson(preference,object: TypeToken<HashMap<String, String>>(){}.type)
            Logger.d("Dynamic hashmap", preference.toString())
            if (map != null) {
                return map
            }
            return HashMap()
        }



    /**
     * Reads the same "username" key as loggedInUserName.
     */
    val userName: String?
        get() = userSharedPref.getString("username", "")

    fun setUserName(userName: String) {
        PreferencesHelper.putStringPref(userSharedPref, "username", userName)
    }

    val loggedInUserName: String?
        get() = userSharedPref.getString("username", "")

    fun setPassword(password: String) {
        PreferencesHelper.putStringPref(userSharedPref, "password", password)
    }

    /**
     * Raw JSON text of the A/B config; configABValue parses the same key.
     */
    val configData: String?
        get() = userSharedPref.getString("config_data", "")
    /**
     * Reads from any preference file by name; a missing key returns the caller's default, and any
     * exception, such as a ClassCastException when the key holds a non-int, is printed and returns
     * null.
     */
    fun getInt(context: Context, sharedPrefName: String, key: String, value: Int): Int? {
        return try {
            val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
            prefs.getInt(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * No try here, unlike getInt; it writes to the named file with apply().
     */
    fun setInt(context: Context, sharedPrefName: String, key: String, value: Int) {
        val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
        prefs.edit().putInt(key, value).apply()
    }

    /**
     * Long writer for any named file, the counterpart of getLong.
     */
    fun setLong(context: Context, sharedPrefName: String, key: String, value: Long) {
        val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
        prefs.edit().putLong(key, value).apply()
    }

    /**
     * Same pattern as getInt: the default when missing, null when the read throws.
     */
    fun getLong(context: Context, sharedPrefName: String, key: String, value: Long): Long? {
        return try {
            val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
            prefs.getLong(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun setFallbackAbConfig(value: Boolean) {
        userSharedPref.edit().putBoolean("fallback_ab_config", value).apply()
    }

    fun getFallbackAbConfig(): Boolean {
        return userSharedPref.getBoolean("fallback_ab_config", false)
    }

    /**
     * Same pattern as getInt for booleans: the default when missing, null when the read throws.
     */
    fun getBoolean(context: Context, sharedPrefName: String, key: String, value: Boolean): Boolean? {
        return try {
            val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
            prefs.getBoolean(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun setBoolean(context: Context, sharedPrefName: String, key: String, value: Boolean) {
        val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(key, value).apply()
    }

    fun setIsInstallment(value: Boolean){
        userSharedPref.edit().putBoolean("isInstallment", value).apply()
    }
    fun getIsInstallment(): Boolean {
        return userSharedPref.getBoolean("isInstallment", false)
    }

    /**
     * Same pattern as getInt; the default may itself be null, so null can mean either an unset key
     * with a null default or a failed read.
     */
    fun getString(context: Context, sharedPrefName: String, key: String, value: String?): String? {
        return try {
            val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
            prefs.getString(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * String writer for any named file; the value is non-null here.
     */
    fun setString(context: Context, sharedPrefName: String, key: String, value: String) {
        val prefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
        prefs.edit().putString(key, value).apply()
    }

    // Falls back to a built-in default A/B config when none has been cached
    val configABValue: ConfigABValue
        get() {
            // getString returns "" when the key is missing, so the !! below only throws if the
            // stored value itself reads back as null.
            val configData = userSharedPref.getString("config_data", "")
            val mapper = Gson()
            // An empty stored value selects the built-in JSON, so the caller always gets a parsed
            // ConfigABValue even before any config is cached.
            return if (configData!!.isEmpty()) {
                mapper.fromJson(
                    "{\n" +
                        "  \"testimonial\": [\n" +
                        "    {\n" +
                        "      \"header\": \"Player One\",\n" +
                        "      \"title\": \"Andhra Pradesh\",\n" +
                        "      \"imageUrl\": \"https://images.example/testimonials/1.jpg\",\n" +
                        "      \"content\": \"I have won ₹25,000 in Depositor's Delight Tournament. Fabulous bonus offers! They always have something for everyone.\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"header\": \"Player Two\",\n" +
                        "      \"title\": \"Maharashtra\",\n" +
                        "      \"imageUrl\": \"https://images.example/testimonials/2.jpg\",\n" +
                        "      \"content\": \"I won ₹60,000 in last week. The best part is, you always find a table with 6 players & the gaming experience is exciting.\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"header\": \"Player Three\",\n" +
                        "      \"title\": \"Tamilnadu\",\n" +
                        "      \"imageUrl\": \"https://images.example/testimonials/3.jpg\",\n" +
                        "      \"content\": \"Anytime I login, I find thousands of players online so I can start playing any game option immediately.\"\n" +
                        "    }\n" +
                        "  ],\n" +
                        "  \"registrationMode\": \"REGISTER\",\n" +
                        "  \"isMobileFieldVisible\": true,\n" +
                        "  \"isBREVisible\": true,\n" +
                        "  \"isPaymentLogoVisibile\": true,\n" +
                        "  \"bonusText1\": \"\",\n" +
                        "  \"bonusText2\": \"Cash Bonus inside*\",\n" +
                        "  \"bonusAmount\": 0,\n" +
                        "  \"mobile_mandatory_ab_path\": \"TEST_PATH_2\",\n" +
                        "  \"animation_validation_ab_path\": \"CONTROL_PATH\",\n" +
                        "  \"paj2_baf_ab_path\": \"CONTROL_PATH\",\n" +
                        "  \"paj2_registration_fields_order\": \"CONTROL_PATH\"\n" +
                        "}",
                    ConfigABValue::class.java
                )
            } else {
                // A non-empty stored value is parsed as is; malformed JSON throws from Gson and is
                // not caught here.
                mapper.fromJson(
                    configData,
                    ConfigABValue::class.java
                )
            }
        }

    /**
     * Returns null when nothing is stored or when the stored text is not valid JSON, which is
     * caught below.
     */
    fun getCachedUpgradeConfigResponse(): UpdateConfigModel? {
        // A stored null becomes the text "null", which passes the length check and makes Gson
        // return null.
        val response = userSharedPref.getString("upgrade_config_response_key", "").toString()
        val mapper = Gson()
        if (response.length > 0) {
            try {
                return mapper.fromJson(response, UpdateConfigModel::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }

    /**
     * Same key and result as configData.
     */
    val configABData: String?
        get() = userSharedPref.getString("config_data", "")

    fun setTicketAmount(value: Int){
        userSharedPref.edit().putInt("ticketAmount", value).apply()
    }

    /**
     * -1 when no ticket amount is stored.
     */
    fun getTicketAmount(): Int{
        return userSharedPref.getInt("ticketAmount", -1)
    }

    fun setTicketId(ticketId: String) {
        PreferencesHelper.putStringPref(userSharedPref, "ticketId", ticketId)
    }

    fun getTicketId(): String? {
        return userSharedPref.getString("ticketId", "")
    }

    /**
     * Resets the stored download status map of assets to an empty map
     */
    fun deleteTempStatusFromModule() {
        val downloaderPref = context.getSharedPreferences("DOWNLOADER_SP", Context.MODE_PRIVATE)
        val objectMapper = GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create()
        // An empty map serializes to "{}", so getBgDownloadStatusMap later parses it back to an
        // empty map instead of a missing value.
        val mapToDelete = objectMapper.toJson(HashMap<String, String>(), object : TypeToken<HashMap<String, String>>() {}.type)
        PreferencesHelper.putStringPref(downloaderPref, "DOWNLOADED_FILE_MAP", mapToDelete)
    }

    /**
     * The game id is appended to the key, so game "7" reads GAME_LOCAL_ASSETS_VERSION7; it returns
     * "0.0" when nothing is stored.
     */
    fun getLocalGameAssetsVersion(gameId: String): String? {
        return userSharedPref.getString("GAME_LOCAL_ASSETS_VERSION$gameId", "0.0")
    }

    /**
     * Writes the same per-game key that getLocalGameAssetsVersion reads.
     */
    fun saveLocalSnlAssetsVersion(version: String?, gameId: String) {
        userSharedPref.edit().putString("GAME_LOCAL_ASSETS_VERSION$gameId", version).apply()
    }

    /**
     * Per-game key as above; the default is the text "0".
     */
    fun getLocalGameAssetsConfig(gameId: String): String? {
        return userSharedPref.getString("GAME_ASSETS_CONFIG$gameId", "0")
    }

    fun saveLocalGameAssetsConfig(config: String?, gameId: String) {
        userSharedPref.edit().putString("GAME_ASSETS_CONFIG$gameId", config).apply()
    }


    /**
     * gameId is an Int here but a String in the getter; both build the same key, so 7 and "7" both
     * map to GAME_ASSETS_STATUS7.
     */
    fun saveLocalGameAssetsStatus(status: Int, gameId: Int) {
        userSharedPref.edit().putInt("GAME_ASSETS_STATUS$gameId", status).apply()
    }

    /**
     * -1 when no status has been stored for the game.
     */
    fun getLocalGameAssetsStatus(gameId: String): Int {
        return userSharedPref.getInt("GAME_ASSETS_STATUS$gameId", -1)
    }

    /**
     * 0 when no retry limit has been stored for the game.
     */
    fun getGameAssetsRetryMaxAttemptsVersion(gameId: String): Int {
        return userSharedPref.getInt("GAME_ASSETS_RETRY_MAX_ATTEMPTS$gameId", 0)
    }

    fun saveGameAssetsRetryMaxAttemptsVersion(retryMaxAttempts: Int, gameId: String) {
        userSharedPref.edit().putInt("GAME_ASSETS_RETRY_MAX_ATTEMPTS$gameId", retryMaxAttempts).apply()
    }

    /**
     * Read-only here: this class has no setter for this key, so it stays false unless the key is
     * written through userSharedPreference or userSharedPrefEditor.
     */
    val isAppsflyerAttributionRecievedOnce: Boolean
        get() = userSharedPref.getBoolean("KEY_APPSFLYER_ATTRIBUTION_RECEIVED", false)

    fun setBuildMode(buildMode: String?) {
        PreferencesHelper.putStringPref(userSharedPref, "build_mode", buildMode)
    }

    /**
     * The caller's bDefault is returned until a value has been stored.
     */
    fun getSharedLoginEnableForMEC(bDefault: Boolean): Boolean {
        return userSharedPref.getBoolean("enableSharedLoginForMEC", bDefault)
    }

    fun setSharedLoginEnableForMEC(enableSharedLoginForMEC: Boolean) {
        userSharedPref.edit().putBoolean("enableSharedLoginForMEC", enableSharedLoginForMEC).apply()
    }

    fun getSharedLoginEnableForRC(bDefault: Boolean): Boolean {
        return userSharedPref.getBoolean("enableSharedLoginForRC", bDefault)
    }

    fun setSharedLoginEnableForRC(enableSharedLoginForRC: Boolean) {
        userSharedPref.edit().putBoolean("enableSharedLoginForRC", enableSharedLoginForRC).apply()
    }

    fun setLastCachedVersionName(versionName: String?) {
        PreferencesHelper.putStringPref(userSharedPref, "version_name", versionName)
    }

    /**
     * When unset, the default depends on the build type: empty for a poker build, otherwise a
     * fixed lobby address; the elvis turns a null read into "".
     */
    val setup: String
        get() = userSharedPref.getString("setup", if (KrakenApplication.isPokerBuild) "" else "https://m.lobby.example/") ?: ""

    val chatBotData: String?
        get() = userSharedPref.getString("CHAT_BOT_DATA", "")

    fun setChatBotData(chatData: String?) {
        PreferencesHelper.putStringPref(userSharedPref, "CHAT_BOT_DATA", chatData)
    }

    fun setSetup(setup: String?) {
        PreferencesHelper.putStringPref(userSharedPref, "setup", setup)
    }

    /**
     * False when unset.
     */
    fun setIsOffline(value: Boolean) {
        userSharedPref.edit().putBoolean("IS_OFFLINE", value).apply()
    }

    fun getIsOffline(): Boolean {
        return userSharedPref.getBoolean("IS_OFFLINE", false)
    }

    /**
     * The key text carries the spelling "SHOWHN", shared with the setter below.
     */
    val isTurboRummyShownOnSplash: Boolean
        get() = userSharedPref.getBoolean("IS_TURBO_RUMMY_SHOWHN_ON_SPLASH", false)

    fun setIsTurboRummyShownOnSplash(value: Boolean) {
        userSharedPref.edit().putBoolean("IS_TURBO_RUMMY_SHOWHN_ON_SPLASH", value).apply()
    }

    /**
     * 0 when the dialog has never been recorded; the value is whatever long
     * saveLastUpdateDialogShownTime was given.
     */
    val lastUpdateDialogShownTime: Long
        get() = userSharedPref.getLong("UPDATE_DIALOG_LAST_SHOWN_DATE", 0)

    fun saveLastUpdateDialogShownTime(time: Long) {
        userSharedPref.edit().putLong("UPDATE_DIALOG_LAST_SHOWN_DATE", time).apply()
    }

    /**
     * Returns the stored download status map of assets, or an empty map if none is stored
     */

    fun getBgDownloadStatusMap(): HashMap<String, String> {

        // Reads the same DOWNLOADER_SP file and key that deleteTempStatusFromModule resets.
        val downloaderPref = context.getSharedPreferences("DOWNLOADER_SP", Context.MODE_PRIVATE)
        val currentDownloadedMapString = downloaderPref.getString("DOWNLOADED_FILE_MAP", "")
        val mapper = Gson()
        // A missing key gives "", which Gson parses to null, so the empty map below is returned.
        val downloaderMap: HashMap<String, String>? = mapper.fromJson(currentDownloadedMapString,object: TypeToken<HashMap<String, String>>(){}.type)
        if(null != downloaderMap)
            return downloaderMap
        else return HashMap()
    }

    /**
     * 0 when no switch click has been recorded.
     */
    fun getSwitchClickTime() = userSharedPref.getLong("SWITCH_CLICK_TIME_MILLIS", 0)

    fun setSwitchClickTime(time: Long) {
        userSharedPref.edit().putLong("SWITCH_CLICK_TIME_MILLIS", time).apply()
    }

    /**
     * The caller supplies the default, which is returned until
     * setSwitchClickValidityForSharedLogin stores a value.
     */
    fun getSwitchClickValidityForSharedLogin(defaultValue: Long) =
        userSharedPref.getLong("switchClickValidityForSharedLogin", defaultValue)

    fun setSwitchClickValidityForSharedLogin(value: Long) {
        userSharedPref.edit().putLong("switchClickValidityForSharedLogin", value).apply()
    }

    fun setSharedLoginEnableForMECLudo(enableSharedLoginForMECLudo: Boolean) {
        userSharedPref.edit().putBoolean("enableSharedLoginForMECLudo", enableSharedLoginForMECLudo).apply()
    }

    /**
     * Returns bDefault until a value is stored, like the MEC and RC variants.
     */
    fun getSharedLoginEnableForMECLudo(bDefault: Boolean) =
        userSharedPref.getBoolean("enableSharedLoginForMECLudo", bDefault)

    fun setDynamicRNDownloadStarted(started: Boolean) {
        userSharedPref.edit().putBoolean("DYNAMIC_RN_DOWNLOAD_STARTED", started).apply()
    }

    fun setDynamicRNDownloadCompleted(completed: Boolean) {
        userSharedPref.edit().putBoolean("DYNAMIC_RN_DOWNLOAD_COMPLETED", completed).apply()
    }

    /**
     * Both download flags default to false and are set independently, so completed can be read as
     * true while started is false.
     */
    fun getDynamicRNDownloadStartedStatus() = userSharedPref.getBoolean("DYNAMIC_RN_DOWNLOAD_STARTED", false)

    fun getDynamicRNDownloadCompletedStatus() = userSharedPref.getBoolean("DYNAMIC_RN_DOWNLOAD_COMPLETED", false)

    /**
     * Setter and getter share this exact key text, so any change to it must be made in both.
     */
    fun setConsentStatus(value: Boolean) {
        userSharedPref.edit().putBoolean("CONSENTLAST_LOGGED_IN_USER_ID_STATUS_CONTACTS_ACCESS", value).apply()
    }
    fun getConsentStatus(): Boolean{
        return userSharedPref.getBoolean("CONSENTLAST_LOGGED_IN_USER_ID_STATUS_CONTACTS_ACCESS", false)
    }

    /**
     * Cleared by clearLoginSharedPrefs along with the login keys; "" when unset.
     */
    fun getAddressFormCache() : String? {
        return userSharedPref.getString("KEY_ADDRESS_CACHE", "")
    }
    fun setAddressFormCache(cache: String) {
        PreferencesHelper.putStringPref(userSharedPref, "KEY_ADDRESS_CACHE", cache)
    }

    /**
     * Each read calls edit() again and gets a new Editor, so keep one in a variable and call
     * apply() on that same object, or the edits are lost.
     */
    val userSharedPrefEditor
        get() = userSharedPref.edit()

    /**
     * Direct access to the curated journey file; no keys of that file are read in this class.
     */
    val curatedSharedPref: SharedPreferences
        get() = curatedJourneySharedPref;

    val curatedStateDataSharedPref: SharedPreferences
        get() = curatedJourneyStateDataSharedPref

    /**
     * A new Editor on each read, as with userSharedPrefEditor.
     */
    val curatedSharedPrefEditor
        get() = curatedJourneySharedPref.edit()

    /**
     * A new Editor on each read, as with userSharedPrefEditor.
     */
    val curatedStateDataSharedPrefEditor
        get() = curatedJourneyStateDataSharedPref.edit()

    val rcCookiesSharedPref: SharedPreferences
        get() = rummyCircleCookiesPref

    /**
     * A new Editor on each read, as with userSharedPrefEditor.
     */
    val unitySharedPrefEditor
        get() = unitySharedPref.edit()


    /**
     * "" when unset; a stored null reads as the text "null" because of toString.
     */
    fun getFirebaseAppInstanceId():String = userSharedPref.getString("firebase_app_instance_id", "").toString()

    fun setFirebaseAppInstanceId(appInstanceId:String) {
        PreferencesHelper.putStringPref(userSharedPref, "firebase_app_instance_id", appInstanceId)
    }

    companion object {
        /**
         * Volatile so a thread outside the lock sees the instance once another thread has assigned
         * it.
         */
        @Volatile
        private var instance: PreferenceManager? = null
        /**
         * Gets the application context from KrakenApplication and delegates to
         * getInstance(context) while holding this lock; JVM monitors are reentrant, so taking the
         * same lock again inside the delegate does not block.
         */
        fun getInstance(): PreferenceManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {

                        getInstance(KrakenApplication.getApplicationContext())
                    }
                }
            }
            // The delegate has assigned instance by now, so the !! does not throw.
            return instance!!
        }

        /**
         * Double-checked locking: only the first call builds the instance, and that call's context
         * is kept; every later call returns it and ignores its argument.
         */
        fun getInstance(context: Context): PreferenceManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = PreferenceManager(context)
                    }
                }
            }
            return instance!!
        }
    }
}
