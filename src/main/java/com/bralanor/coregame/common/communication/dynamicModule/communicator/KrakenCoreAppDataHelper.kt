/*
 * Implements the CoreAppDataHelper contract by forwarding each call to application-wide
 * singletons. KrakenApplication supplies the context, the current activity and runtime variables;
 * PreferenceManager and named SharedPreferences files hold persisted user and login state;
 * NativeUtil supplies device and analytics metadata; and the NAE, AppsFlyer, Firebase and
 * Crashlytics helpers receive attribution events. The class keeps no state of its own, so every
 * getter re-reads its source on each access and every setter writes straight through, mostly with
 * asynchronous apply(). Only a few members carry real logic: fireAppUpgradeEvent detects a version
 * change, fireUtmEvents picks a login or register event from the stored login medium, and
 * processABConfig and getABConfigValue write and read the same config_data entry.
 * shouldBlockForUpgradeOnSplash combines deep-link, preference and runtime-variable checks into
 * one blocking decision.
 */
package com.bralanor.coregame.common.communication.dynamicModule.communicator

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.dynamicModule.interfaces.CoreAppDataHelper
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRouteType
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.OEMUtils
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.MobMandatoryRegMetadata
import com.bralanor.coregame.common.model.unity.UpdateConfigModel
import com.bralanor.coregame.common.model.webview.ConfigABValue
import com.bralanor.coregame.common.utility.Constants.AttributionConstants.LOGGED_IN_VIA_FB
import com.bralanor.coregame.common.utility.Constants.AttributionConstants.LOGGED_IN_VIA_RC
import com.bralanor.coregame.common.utility.Constants.AttributionConstants.REGISTER_VIA_FB
import com.bralanor.coregame.common.utility.Constants.AttributionConstants.REGISTER_VIA_RC
import com.bralanor.coregame.common.utility.ApkInstaller
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.device.DeviceUtility
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.coregame.unitymodule.model.config.RummyEnums
import com.bralanor.coregame.unitymodule.model.config.UpgradeReminderData
import com.bralanor.nae.NativeAttributionModule.Attribution.NativeAppAttribution
import com.bralanor.pgeventbus.PGEventBus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A value written by one setter reaches the matching getter only through the shared preference or
 * runtime-variable store both of them use, since nothing is cached in this class.
 */
class KrakenCoreAppDataHelper : CoreAppDataHelper {
    /* 
    Gives dynamic modules access to core app data, preferences and native utilities.
    */
    private fun addPushTokenToNAE(attributionController: AttributionController) {
        //setting GCM token to be used for NAE
        val gcmId: String = PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).unitySharedPref
            .getString("registration_id_2", "") ?: ""
        // A missing key yields the empty default, and blank ids are skipped, so an empty gcmId
        // parameter is never set.
        if (!gcmId.isBlank()) {
            attributionController.setParam("gcmId", gcmId)
        }
    }

    /**
     * Uri.Builder appends raven, v1 and getNativeAbConfig as separate path segments and inserts
     * the slashes itself. A base whose path is /api therefore ends with the path
     * /api/raven/v1/getNativeAbConfig.
     */
    private fun createABExperimentConfigUrl(baseUrl: String?): String {
        val baseUri = Uri.parse(baseUrl)
        return baseUri.buildUpon().appendPath("raven").appendPath("v1").appendPath("getNativeAbConfig").build()
            .toString()
    }

    // checks the package install permission and then calls method to install app
    private fun startInstall(fileLocation: String?) {
        Logger.d(TAG, "startInstall")
        // When no activity is current, nothing happens and no installer is started.
        if (KrakenApplication.getCurrentActivity() != null) {
            var result = false
            // canRequestPackageInstalls exists only from API 26, so on older releases result stays
            // false and the else branch runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                result = KrakenApplication.getCurrentActivity()?.getPackageManager()
                    ?.canRequestPackageInstalls() == true
            }
            // Both branches end in ApkInstaller.launchInstallerIntent. The check only decides
            // whether the call goes through startInstallerIntent with KrakenApplication's context
            // or is made directly with the current activity's application context.
            if (result) {
                startInstallerIntent(fileLocation)
            } else {
                ApkInstaller.launchInstallerIntent(
                    KrakenApplication.getCurrentActivity()!!.getApplicationContext(),
                    fileLocation
                )
            }
        }
    }

    // starts the package install activity
    private fun startInstallerIntent(fileLocation: String?) {
        Logger.d(TAG, "startInstallerIntent")
        // The shared current-activity slot is read again here, independently of the check in
        // startInstall.
        if (KrakenApplication.getCurrentActivity() != null) {
            ApkInstaller.launchInstallerIntent(KrakenApplication.getApplicationContext(), fileLocation)
        }
    }

    /**
     * Limits the sprefUserSessionData file to the given user. When that user has no entry, the
     * whole file is cleared first, dropping every other user's data; then minWithdrawalAmount is
     * merged into the user's JSON entry. Example: the file holds an entry for user 42, userId is 7
     * and minWithdrawal is 100.0, so the file is emptied and 7 maps to
     * {"minWithdrawalAmount":100.0}.
     */
    override fun checkUserAndClearSprefUserSessionData(userId: String, minWithdrawal: Double) {
        val sessionData: SharedPreferences = KrakenApplication.getApplicationContext().getSharedPreferences("sprefUserSessionData", 0)
        if (sessionData.getString(userId, null) == null) {
            // apply() updates the in-memory map at once, so the read below already sees the
            // emptied file.
            sessionData.edit().clear().apply()
        }
        val sessionDataEditor = sessionData.edit()
        // An existing entry must be valid JSON text, or the JSONObject constructor throws
        // JSONException out of this method. Keys already present in the entry are kept alongside
        // the new amount.
        val userSessionData = JSONObject(
            sessionData.getString(
                userId,
                "{}"
            )
        )
        userSessionData.put("minWithdrawalAmount", minWithdrawal)
        sessionDataEditor.putString(userId, userSessionData.toString())
        sessionDataEditor.apply()
    }

    override fun checkWhatsAppInstalledStatus() {
        NativeUtil.checkWhatsAppInstalledStatus()
    }

    /**
     * Only the NetworkCookies preference file is wiped; login and user preference files are left
     * as they are.
     */
    override fun clearSharedPreference() {
        KrakenApplication.getApplicationContext().getSharedPreferences("NetworkCookies", 0).edit().clear().apply()
    }

    override fun createNotificationChannel() {
        // The channel is always created with this fixed name; no channel id or importance is
        // chosen here.
        NativeUtil.createNotificationChannel("RummyCircle")
    }

    override fun fetchAppsflyerData(): JSONObject {
        return NAEUtilityController.getAppsFlyerDataSync()
    }

    /**
     * Detects an app update by comparing the version recorded in a private preference file with
     * the hard-coded current version, and reports each change once.
     */
    override fun fireAppUpgradeEvent() {
        try {
            val pref: SharedPreferences = KrakenApplication.getApplicationContext().getSharedPreferences(
                "com.rummycircle.branch.preference",
                Activity.MODE_PRIVATE
            )
            val currentVersionName = pref.getString("app_version", "")
            // The hard-coded current version equals appVersion at the end of the class, which the
            // forced-update checks below compare against.
            val latestVersionName = "400.28"
            val editor = pref.edit()
            // A missing or blank stored version is treated as a fresh install: the version is
            // recorded and no event is sent.
            if (currentVersionName.isNullOrBlank()) {
                // First installation
                editor.putString("app_version", latestVersionName)
                editor.apply()
            } else if (latestVersionName != currentVersionName) {
                editor.putString("app_version", latestVersionName)
                editor.apply()
                val bundle = Bundle()
                bundle.putString("previousVersion", currentVersionName)
                bundle.putString("nextVersion", latestVersionName)
                bundle.putString(
                    "userId", PreferenceManager.getInstance().lastLoggedInUserId.toString()
                )
                bundle.putString(
                    "is_on_app_launch", if (NativeUtil.shouldUpgradeBeforeLogin()) "true" else "false"
                )
                // This is the upgrade config JSON saved under upgrade_config_response_key. When it
                // is absent, Gson gets a null string and returns null, and the forced flag below
                // falls back to false.
                val upgradeResJson = PreferenceManager.getInstance().getString(
                    KrakenApplication.getApplicationContext(),
                    "sprefLoggedInOnce",
                    "upgrade_config_response_key",
                    null
                )
                val updateConfigModel: UpdateConfigModel? =
                    Gson().fromJson<UpdateConfigModel>(upgradeResJson, object : TypeToken<UpdateConfigModel>() {}.type)
                // The flag is true only when the saved config lists the current version in
                // forceUpdateVersions; a null model or a null list gives false through the safe
                // calls.
                if (updateConfigModel?.forceUpdateVersions?.contains(appVersion) == true) {
                    bundle.putString("is_forced_update", "true")
                } else {
                    bundle.putString("is_forced_update", "false")
                }
                // Connection type and languages are refreshed on the attribution module right
                // before the NAE upgrade event is sent.
                NativeAppAttribution.getInstance(KrakenApplication.getApplicationContext()).setPersistantParam(
                    "connection_type",
                    RouterUtility.getNetworkType(
                        KrakenApplication.getApplicationContext()
                    )
                )
                NativeAppAttribution.getInstance(KrakenApplication.getApplicationContext()).setParam(
                    "primary_language",
                    RouterUtility.getPrimaryLanguage()
                )
                NativeAppAttribution.getInstance(KrakenApplication.getApplicationContext()).setParam(
                    "secondary_language",
                    RouterUtility.getSecondLanguages()
                )
                // The NAE event is named upgrade; AppsFlyer gets the same fields in a separately
                // built bundle under af_upgrade.
                NAEUtilityController.sendEventWithBundle("upgrade", bundle)
                val paramsUpdateDataAf = Bundle()
                paramsUpdateDataAf.putString("previousVersion", currentVersionName)
                paramsUpdateDataAf.putString("nextVersion", latestVersionName)
                paramsUpdateDataAf.putString(
                    "userId", PreferenceManager.getInstance().lastLoggedInUserId.toString()
                )
                paramsUpdateDataAf.putString(
                    "is_on_app_launch", if (NativeUtil.shouldUpgradeBeforeLogin()) "true" else "false"
                )
                if (updateConfigModel?.forceUpdateVersions?.contains(appVersion) == true) {
                    paramsUpdateDataAf.putString("is_forced_update", "true")
                } else {
                    paramsUpdateDataAf.putString("is_forced_update", "false")
                }
                AppsFlyerUtilityController.sendEventWithBundle(
                    "af_upgrade",
                    paramsUpdateDataAf
                )
            }
        } catch (e: Exception) {
            // Any failure is printed and recorded with Crashlytics as a non-fatal exception rather
            // than propagating to the caller.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Pushes the logged-in user's identity to the attribution providers and, based on the stored
     * login medium, sends a login or register event. A null or blank userId returns before
     * anything is set.
     */
    override fun fireUtmEvents(userId: String?, ssid: String?, isAutoLogin: Boolean) {
        if (userId.isNullOrBlank()) return

        //set login info through utm params i.e. userId, sessionId, channelId.
        val nativeAttributionProvider: AttributionController =
            AttributionProviderFactory.createInstance(
                KrakenApplication.getApplicationContext(),
                "nae"
            )
        nativeAttributionProvider.setPersistantParam(
            "userId",
            userId
        )
        // A null ssid skips the NAE session parameter, setSSID and the AppsFlyer session id. The
        // user id, channel and connection type are still set.
        if (ssid != null) {
            nativeAttributionProvider.setParam(
                "sessionId",
                ssid
            )
            setSSID(ssid)
            AppsFlyerUtilityController.setSessionId(ssid)
        }
        // The channel parameter is the fixed value 3 on this path, whatever the caller passed.
        nativeAttributionProvider.setParam("channelId", "3")
        nativeAttributionProvider.setPersistantParam(
            "connection_type",
            RouterUtility.getNetworkType(
                KrakenApplication.getApplicationContext()
            )
        )
        // userId must parse as a decimal long. A non-numeric id throws NumberFormatException here,
        // after the NAE parameters above have already been set.
        AppsFlyerUtilityController.setUserId(userId.toLong())
        // The medium is read from the sprefLoggedInOnce file, with -1 when absent. -1, or any
        // value other than the four constants, matches neither branch, so no event is sent.
        val loggedInMedium: Int? =
            PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).getInt(
                KrakenApplication.getApplicationContext(),
                "sprefLoggedInOnce",
                "loggedInMedium",
                -1
            )
        val bundle = Bundle()

        //fire login or register event based on user action.
        if (loggedInMedium == LOGGED_IN_VIA_RC || loggedInMedium == LOGGED_IN_VIA_FB) {
            // login_method is form for LOGGED_IN_VIA_RC and fb for LOGGED_IN_VIA_FB.
            if (loggedInMedium == LOGGED_IN_VIA_RC) {
                bundle.putString(
                    "login_method",
                    "form"
                )
            } else {
                bundle.putString(
                    "login_method",
                    "fb"
                )
            }
            // The push token is attached even for automatic logins, although those send no event
            // below.
            addPushTokenToNAE(nativeAttributionProvider)
            // Automatic logins only set parameters, so only logins the user performs produce a
            // login event.
            if (!isAutoLogin) {
                nativeAttributionProvider.sendEventWithBundle(
                    "login",
                    bundle
                )
            }
        } else if (loggedInMedium == REGISTER_VIA_RC || loggedInMedium == REGISTER_VIA_FB) {
            // The registration branch always sends the register event regardless of isAutoLogin,
            // then logs a Firebase sign-up.
            addPushTokenToNAE(nativeAttributionProvider)
            if (loggedInMedium == REGISTER_VIA_RC) {
                bundle.putString(
                    "registration_method",
                    "form"
                )
            } else {
                bundle.putString(
                    "registration_method",
                    "fb"
                )
            }
            nativeAttributionProvider.sendEventWithBundle(
                "register",
                bundle
            )
            // The sign-up method is Email unless the medium is REGISTER_VIA_FB, which gives
            // Facebook.
            var signupMethod = "Email"
            if (loggedInMedium == REGISTER_VIA_FB) {
                signupMethod = "Facebook"
            }
            FirebaseAnalyticsUtility.logEventSignUp(signupMethod)
        }
    }

    override fun geAPICallMetaData(startTime: Long, source: String): String {
        return NativeUtil.geAPICallMetaData(startTime, source)
    }

    /**
     * Builds the AB config request body. deviceId is always included; state, latitude and
     * longitude are added only when non-empty; requestMap holds the hard-coded app version; and
     * featureList holds every ABExpFeatureList constant name. Example with nothing stored for
     * location: {"deviceId":…,"requestMap":{"app_version":"400.28"},"featureList":[…]}.
     */
    override fun getABConfigRequestBody(): String {
        val buildABJsonObject = JSONObject()
        val deviceId = NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext())
        var currentState = PreferenceManager.getInstance().currentState
        // Null state and coordinates are turned into empty strings so the TextUtils.isEmpty checks
        // below can leave the keys out.
        if (currentState == null) {
            currentState = ""
        }
        var latitude = PreferenceManager.getInstance().unitySharedPref.getString(
            "latitude",
            ""
        )
        if (latitude == null) {
            latitude = ""
        }
        var longitude = PreferenceManager.getInstance().unitySharedPref.getString(
            "longitude",
            ""
        )
        if (longitude == null) {
            longitude = ""
        }
        buildABJsonObject.put("deviceId", deviceId)
        if (!TextUtils.isEmpty(currentState)) {
            buildABJsonObject.put("state", currentState)
        }
        if (!TextUtils.isEmpty(latitude)) {
            buildABJsonObject.put("latitude", latitude)
        }
        if (!TextUtils.isEmpty(longitude)) {
            buildABJsonObject.put("longitude", longitude)
        }

        // Request map
        val requestMap = JSONObject()
        requestMap.put("app_version", "400.28")
        buildABJsonObject.put("requestMap", requestMap)

        // Feature list
        val featureList = JSONArray()
        // values() returns the constants in declaration order, so adding an enum constant adds a
        // requested feature without changes here.
        val featureNamesList: Array<RummyEnums.ABExpFeatureList> = RummyEnums.ABExpFeatureList.values()
        for (featureName in featureNamesList) {
            featureList.put(featureName.name)
        }
        buildABJsonObject.put("featureList", featureList)
        Log.d("buildABExp", "buildABJsonObject(): $buildABJsonObject")
        return buildABJsonObject.toString()
    }

    /**
     * Returns the AB config that processABConfig last stored under config_data, or a built-in
     * default when nothing usable is stored. Returns null when parsing throws, after logging the
     * exception to Crashlytics.
     */
    override fun getABConfigValue(): ConfigABValue? {
        var configValue: ConfigABValue? = null
        try {
            var configData: String? = PreferenceManager.getInstance().getString(
                KrakenApplication.getApplicationContext(),
                "sprefLoggedInOnce",
                "config_data",
                ""
            )
            // Null or blank covers both a key that was never written and the empty string
            // processABConfig stores when a payload could not be parsed.
            if (configData.isNullOrBlank()) {
                // This default JSON is parsed exactly like stored data, so editing it changes what
                // every device without a stored config receives.
                configData = """{
  "testimonial": [
    {
      "header": "Ravi Rao",
      "title": "Andhra Pradesh",
      "imageUrl": "https://images.example/testimonials/1.jpg",
      "content": "I have won ₹25,000 in Depositor's Delight Tournament. Fabulous bonus offers! They always have something for everyone."
    },
    {
      "header": "Meena Joshi",
      "title": "Maharashtra",
      "imageUrl": "https://images.example/testimonials/2.jpg",
      "content": "I won ₹60,000 in last week. The best part is, you always find a table with 6 players & the gaming experience is exciting."
    },
    {
      "header": "Suresh Iyer",
      "title": "Tamilnadu",
      "imageUrl": "https://images.example/testimonials/3.jpg",
      "content": "Anytime I login, I find thousands of players online so I can start playing any game option immediately."
    }
  ],
  "registrationMode": "REGISTER",
  "isMobileFieldVisible": true,
  "isBREVisible": true,
  "isPaymentLogoVisibile": true,
  "bonusText1": "",
  "bonusText2": "Cash Bonus inside*",
  "bonusAmount": 0,
  "mobile_mandatory_ab_path": "TEST_PATH_2",
  "animation_validation_ab_path": "CONTROL_PATH",
  "paj2_baf_ab_path": "CONTROL_PATH",
  "paj2_registration_fields_order": "CONTROL_PATH"
}"""
            }
            val serializer = Gson()
            // Gson maps JSON keys onto ConfigABValue fields and ignores keys that have no matching
            // field.
            configValue = serializer.fromJson(configData, object : TypeToken<ConfigABValue>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
        return configValue
    }

    /**
     * Built from baseUrl, which reads UrlUtility.mrcUrl, so changing that value also moves the AB
     * config endpoint.
     */
    override val aBExperimentConfigUrl: String
        get() {
            Log.d(TAG, "getABExperimentConfigUrl")
            val mRCUrl: String = baseUrl
            return createABExperimentConfigUrl(mRCUrl)
        }

    override fun getAnalyticsMetadata(channelId: String?, payload: String?): String? {
        return NativeUtil.getAnalyticsMetadata(KrakenApplication.getApplicationContext(), channelId, payload)
    }

    override val appContext: Context
        get() = KrakenApplication.getApplicationContext()

    override val autoAssignUserName: String
        get() = PreferenceManager.getInstance().userSharedPreference
            .getString("autoAssignUsername", "")
            .toString()

    override val bafRefCodeFromUTMParams: String
        get() {
            // The runtime variable is read twice, once for this log line and once for the result.
            // loadLobbyForRc resets it to the empty string.
            Log.e(TAG, "getBafRefCodeFromUTMParams :: Invite Code is :: " + RunTimeVarsUtility.getStringRunTimeVar(
                    "bafRefCodeFromUTMParams",
                    ""
                ))
            return RunTimeVarsUtility.getStringRunTimeVar("bafRefCodeFromUTMParams", "")
        }

    override val baseUrl: String
        get() = UrlUtility.mrcUrl

    /**
     * No separator is inserted, so the runtime value must continue the path from the end of
     * mrcUrl.
     */
    override val browserUrlForUpdate: String
        get() = UrlUtility.mrcUrl + RunTimeVarsUtility.getStringRunTimeVar("upgradeCrashInstructionUrl")

    override val buildFlavor: String
        get() = FlavorManager.getBuildFlavor()

    override val channelId: String
        get() = NativeUtil.getChannelId()

    override val checkLoginSPData: String?
        get() = PreferenceManager.getInstance().checkLoginData

    /**
     * The path is appended directly, so the result is only well-formed when mrcUrl ends with a
     * slash.
     */
    override val checkLoginUrl: String
        get() = UrlUtility.mrcUrl + "signup/checkLogin?toJson=true"

    override val configData: String?
        get() = PreferenceManager.getInstance().configData

    override val confirmedEighteenPlus: Boolean
        get() = PreferenceManager.getInstance().userSharedPreference
            .getBoolean("CONFIRMED_EIGHTEEN_PLUS", false)

    override val connectionStatus: Boolean
        get() {
            return DeviceUtility.isConnected()
        }

    override val deviceId: String
        get() = NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext()).toString()

    override val edsNtgThreshold: Long
        get() {
            // The threshold arrives as a string runtime variable that defaults to 500; a
            // non-numeric value makes toLong throw NumberFormatException.
            return RunTimeVarsUtility.getStringRunTimeVar("edsNgtWaitThresholdPostAuth", "500").toLong()
        }

    /**
     * Returns the cached geolocation state only while it is fresh, meaning the time since
     * geolocation_last_fetched_time is below the configured interval; otherwise it returns the
     * empty string.
     */
    override val geoLocationData: String
        get() {
            val lastFetchedTime: Long = PreferenceManager.getInstance().unitySharedPref.getLong(
                "geolocation_last_fetched_time",
                0
            )
            val interval: Int = RunTimeVarsUtility.getIntRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS")
            // Example: a fetch 2,000 ms ago with an interval of 60,000 returns the stored state. A
            // never-stored time of 0 makes the difference the full epoch milliseconds, far above
            // any Int interval, so the result is empty.
            return if (System.currentTimeMillis() - lastFetchedTime < interval) {
                PreferenceManager.getInstance().unitySharedPref.getString(
                    "geolocation_state",
                    ""
                ).toString()
            } else {
                ""
            }
        }

    override fun getGooglePickerAnalyticsMetaData(
        source: Int,
        profileEnabled: Boolean,
        profileApiAvailable: Boolean
    ): String? {
        return NativeUtil.getGooglePickerAnalyticsMetaData(KrakenApplication.getApplicationContext(), source, profileEnabled, profileApiAvailable)
    }

    /**
     * Reads the same CONFIRMED_EIGHTEEN_PLUS key as confirmedEighteenPlus; within this class, only
     * setHasUserConfirmedUserEighteen writes it.
     */
    override val hasUserEighteenConfirmed: Boolean
        get() = PreferenceManager.getInstance().userSharedPreference
            .getBoolean("CONFIRMED_EIGHTEEN_PLUS", false)

    override fun getIsLaunchedFromSplashScreen(): Boolean {
        // Defaults to true when the runtime variable was never set; the key matches
        // splashLaunchRuntimeDataKey.
        return RunTimeVarsUtility.getBooleanRunTimeVar("isLaunchedFromSplashScreen", true)
    }

    /**
     * Always reports false; no preference or runtime variable is consulted.
     */
    override val isTrueCallerUsable: Boolean
        get() = false

    override val isOEMStore: Boolean
        get() = OEMUtils.isOemStore()

    /**
     * Unlike the other login flags, this one defaults to true when never stored.
     */
    override val isOtpFilledWhileLogin: Boolean
        get() = PreferenceManager.getInstance().userSharedPreference
            .getBoolean("filled_otp_while_login", true)

    override val lastInputTypeWhileLogin: Int
        get() = PreferenceManager.getInstance().userSharedPreference
            .getInt("last_input_type_while_login", 0)

    /**
     * Gives 0L when no user has been stored; the nullable type passes through whatever
     * PreferenceManager returns.
     */
    override val lastLoggedInUserId: Long?
        get() = PreferenceManager.getInstance().getLong(
            KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce",
            "LAST_LOGGED_IN_USER_ID",
            0L
        )

    override val lastReasonCodeWhileLogin: Int
        get() = PreferenceManager.getInstance().userSharedPreference
            .getInt("last_reason_code_while_login", 0)

    override val latitude: String
        get() = PreferenceManager.getInstance().unitySharedPref.getString("latitude", "")
            .toString()

    override fun getLoadingScreenMetaData(loadDuration: Long): String? {
        return NativeUtil.getLoadingScreenMetaData(loadDuration)
    }

    /**
     * Reads the user preference file with -1 when unset. setLoggedInMedium writes this key, while
     * fireUtmEvents reads loggedInMedium through the sprefLoggedInOnce file.
     */
    override val loggedInMedium: Int
        get() = PreferenceManager.getInstance().userSharedPreference
            .getInt("loggedInMedium", -1)

    override val longitude: String
        get() = PreferenceManager.getInstance().unitySharedPref.getString("longitude", "")
            .toString()

    override val minWithdrawUrl: String
        get() = RunTimeVarsUtility.getStringRunTimeVar("minWithdrawAmtUrl", "")

    override fun getMobRegMetadataExtra(regRevampMetaData: String, source: MobMandatoryRegMetadata.Source?): String {
        return MobMandatoryRegMetadata.getMetadataExtra(regRevampMetaData, source)
    }

    override val mobileNumber: String
        get() = PreferenceManager.getInstance().userSharedPreference
            .getString("mobile", "")
            .toString()

    override val mrcUrl: String
        get() = UrlUtility.mrcUrl

    override val naeParams: Bundle?
        get() = NAEUtilityController.getParamsSync()

    /**
     * Falls back to the text 80 when no online-user count has been stored.
     */
    override val onlinePlayerCount: String
        get() = PreferenceManager.getInstance().userSharedPreference
            .getString("onlineUsers", "80")
            .toString()

    override val pGEventBus: PGEventBus
        get() = KrakenApplication.getEventBus()

    override fun getParentWidth(): Int {
        return PreferenceManager.getInstance().userSharedPreference
            .getInt("PARENT_WIDTH", 0)
    }

    override fun getRegRevampMetaData(
        initiationPoint: String?, position: String?, registrationStatus: String?,
        errorDetails: String?, loginMethod: String?, otpResendAttempts: Int, flowStateAtInitiation: Int
    ): String {
        return NativeUtil.getRegRevampMetaData(
            initiationPoint,
            position,
            registrationStatus,
            errorDetails,
            loginMethod,
            otpResendAttempts,
            flowStateAtInitiation
        )
    }

    override fun getRegistrationPageMetadata(
        initiationPoint: String,
        inviteCode: String,
        attempt: String?
    ): String {
        return NativeUtil.getRegistrationPageMetadata(initiationPoint, inviteCode, attempt)
    }

    /**
     * Defaults to true both when the key is missing and when PreferenceManager returns null.
     */
    override val rememberMe: Boolean
        get() = PreferenceManager.getInstance().getBoolean(
            KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce", "rememberMe", true
        ) ?: true

    /**
     * spName selects the preference file, which lets callers reach the same sprefLoggedInOnce
     * store this class uses for login data.
     */
    override fun getSPInt(spName: String, key: String, defValue: Int): Int? {
        return PreferenceManager.getInstance().getInt(KrakenApplication.getApplicationContext(), spName, key, defValue)
    }

    override fun getSPString(spName: String, key: String, defValue: String?): String? {
        return PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), spName, key, defValue)
    }

    override fun getStringRTData(key: String, value: String): String {
        return RunTimeVarsUtility.getStringRunTimeVar(key, value)
    }

    override val syncPlayerUrl: String
        get() = UrlUtility.mrcUrl + "player/getOnlineUsers"

    override val transactionId: String
        get() = PreferenceManager.getInstance().userSharedPreference
            .getString("transactionId", "")
            .toString()

    /**
     * Appends a fresh Math.random() value as the cache parameter, so every read yields a distinct
     * URL and no cached response is reused. It also appends the hard-coded version, build and
     * device architecture flags, the SDK level and the device model.
     */
    override val upgradeDataUrl: String
        get() {
            val url = UrlUtility.updateUrl
            val random = Math.random()
            return url + "?cache=" + random + "&verserion_no=400.28" + "&is32BitBuild=" + NativeUtil.is32BitBuild() + "&is64BitArchDevice=" + NativeUtil.is64BitDevice() + "&os_version=" + Build.VERSION.SDK_INT + "&device_model=" + Build.MODEL
        }

    override val upgradeReminderData: UpgradeReminderData?
        get() {
            return NativeUtil.getUpgradeReminderData()
        }

    override val userId: Long
        get() = PreferenceManager.getInstance().userId

    override val userName: String
        get() = PreferenceManager.getInstance().userName.toString()

    override val userNameForDisplay: String
        get() = PreferenceManager.getInstance().userSharedPreference
            .getString("PREF_KEY_USERNAME_FOR_DISPLAY", "")
            .toString()

    /**
     * Uses the same random cache parameter and version query as upgradeDataUrl, but on the config
     * base URL.
     */
    override val zKConfigUrl: String
        get() = UrlUtility.configUrl + "?cache=" + Math.random() + "&verserion_no=400.28"

    override fun initializeEdsNotifier() {
        EDSUtility.initiateEDSSocket()
    }

    override fun installApk(apkPath: String) {
        // Does nothing when no activity is current, because startInstall checks the shared
        // current-activity slot first.
        startInstall(apkPath)
    }

    override fun launchSplashScreen() {
        NativeUtil.launchSplashScreen(KrakenApplication.getApplicationContext())
    }

    /**
     * Prepares and starts the lobby. It clears the stored invite code, records the start time both
     * as a plain runtime variable and in a JSON meta object tagged rc_splash, and fills the
     * caller's bundle with check-login data, a logged-in flag and the AB config before launching.
     */
    override fun loadLobbyForRc(bundle: Bundle) {
        val lobbyStartTime = System.currentTimeMillis()
        // Clearing the invite code here makes bafRefCodeFromUTMParams read empty once the lobby
        // has started.
        KrakenApplication.updateRuntimeVar("bafRefCodeFromUTMParams", "")
        KrakenApplication.updateRuntimeVar("lobbyStartTime", lobbyStartTime)
        val data = JSONObject()
        data.put("lobbyStartTime", lobbyStartTime)
        data.put("initiationPoint", "rc_splash")
        KrakenApplication.updateRuntimeVar("lobbyStartTimeMeta", data)
        // The caller's bundle is changed in place, and any existing value, loggedIn and
        // abConfigData entries are overwritten.
        bundle.putString("value", PreferenceManager.getInstance().checkLoginData)
        bundle.putBoolean("loggedIn", true)
        bundle.putString("abConfigData", PreferenceManager.getInstance().configABData)
        bundle.putString("value", PreferenceManager.getInstance().checkLoginData)
        // The load-start mark is recorded before the launch call, so a measured load time includes
        // starting the activity.
        NativeUtil.trackUnityLoadPerformance("unity_load_started")
        NativeUtil.launchUnityActivity(bundle)
    }

    /**
     * Extracts the AB config from the Contact_Permission experiment and stores it under
     * config_data for getABConfigValue. The path runs Contact_Permission, then configMap, then
     * payload, where payload is a string that itself holds JSON. Example:
     * {"Contact_Permission":{"experimentId":"e1","configMap":{"payload":"{\"registrationMode\":\"REGISTER\"}"}}}
     * stores the serialized config and sets fallback_ab_config to false.
     */
    override fun processABConfig(data: String) {
        val objectSerializer = Gson()
        var jsonObject: JSONObject? = null
        try {
            // Malformed input only prints a stack trace; jsonObject stays null and the finally
            // block marks the config as a fallback.
            jsonObject = JSONObject(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var configValue: ConfigABValue? = null
        var crModel: JSONObject? = null
        try {
            if (jsonObject != null && jsonObject.has("Contact_Permission")) {
                try {
                    crModel = jsonObject.getJSONObject("Contact_Permission")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (crModel != null && crModel.has("configMap")) {
                    // A missing experimentId marks the config as a fallback even when a usable
                    // payload follows.
                    val isFallback = !crModel.has("experimentId")
                    PreferenceManager.getInstance().setBoolean(
                        KrakenApplication.getApplicationContext(),
                        "sprefLoggedInOnce",
                        "fallback_ab_config",
                        isFallback
                    )
                    var crModelConfigMap: JSONObject? = null
                    try {
                        crModelConfigMap = crModel.getJSONObject("configMap")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (crModelConfigMap != null && crModelConfigMap.has("payload")) {
                        var crPayload: JSONObject? = null
                        try {
                            crPayload = JSONObject(crModelConfigMap.getString("payload"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        if (crPayload != null) {
                            // Gson exceptions here are not caught; the finally block still sets
                            // the fallback flag before the exception leaves the method.
                            configValue = objectSerializer.fromJson(crPayload.toString(), ConfigABValue::class.java)
                        }
                        // Written whenever the payload key exists. A payload that is not valid
                        // JSON stores the empty string, which getABConfigValue treats as no config
                        // and replaces with its built-in default.
                        PreferenceManager.getInstance().setString(
                            KrakenApplication.getApplicationContext(),
                            "sprefLoggedInOnce",
                            "config_data",
                            configValue?.let { objectSerializer.toJson(it) } ?: ""
                        )
                    }
                }
            }
        } finally {
            // Every path that ends without a parsed config sets fallback_ab_config to true,
            // including missing keys and malformed data. In those cases config_data keeps its
            // previous value unless the payload key was present.
            if (configValue == null) {
                PreferenceManager.getInstance().setBoolean(
                    KrakenApplication.getApplicationContext(),
                    "sprefLoggedInOnce",
                    "fallback_ab_config",
                    true
                )
            }
        }
    }

    override fun removeNaeParam(key: String) {
        NAEUtilityController.removeParam(key)
    }

    override fun resetLoginSharedPrefs() {
        PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).clearLoginSharedPrefs()
    }

    override fun saveOtpTransactionId(transactionId: Long) {
        // The id is stored as text, so the Long is converted here and the transactionId getter
        // reads it back as a string.
        PreferenceManager.getInstance()
            .userSharedPrefEditor
            .putString("transactionId", transactionId.toString())
            .apply()
    }

    override fun sendAnalytics(eventData: String) {
        // eventData is wrapped by createAnalyticsPayload and always sent under the clickStreamData
        // event name.
        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData", AnalyticsUtil.createAnalyticsPayload(eventData)
        )
    }

    override fun sendAppsFlyerEvent(eventName: String, eventValue: HashMap<String, Any>) {
        AppsFlyerUtilityController.sendEvent(eventName, eventValue)
    }

    override fun setActiveFlavorToRC() {
        Logger.d(TAG, "Setting Active flavor to distribution(PS/NonPS) specific RC")
        NativeUtil.setActiveFlavorToRC()
    }

    override fun setAppsFlyerSessionId(session: String) {
        AppsFlyerUtilityController.setSessionId(session)
    }

    override fun setAppsFlyerUserId(userId: Long) {
        AppsFlyerUtilityController.setUserId(userId)
    }

    override fun setAutoAssignUsername(userName: String) {
        Log.e(TAG, "setAutoAssignUsername :: Saving Auto assign username :: Username :: $userName")
        PreferenceManager.getInstance().userSharedPrefEditor
            .putString("autoAssignUsername", userName).apply()
    }

    override fun setBafRefCodeFromUTMParams(bafRef: String) {
        Log.e(TAG, "setBafRefCodeFromUTMParams :: Setting Invite code as :: $bafRef")
        KrakenApplication.updateRuntimeVar("bafRefCodeFromUTMParams", bafRef)
    }

    override fun setCheckLoginData(data: String) {
        PreferenceManager.getInstance().setCheckLoginData(data)
    }

    override fun setCurrentActivity(activity: Activity) {
        // The activity set here is the one that startInstall, startInstallerIntent and
        // setEnvironment read from KrakenApplication.
        KrakenApplication.setCurrentActivity(activity)
    }

    override fun setEnvironment() {
        val currentActivity = KrakenApplication.getCurrentActivity()
        // When no activity is current, the environment is silently left unset.
        if (currentActivity != null) {
            NativeUtil.setEnvironment(currentActivity)
        }
    }

    override fun setFilledOtpWhileLogin(isFilledOtp: Boolean) {
        PreferenceManager.getInstance()
            .userSharedPrefEditor
            .putBoolean("filled_otp_while_login", isFilledOtp)
            .apply()
    }

    override fun setFirstLogin(omegaLogAfterLogin: Boolean) {
        // The argument is stored under the firstLogin runtime variable.
        KrakenApplication.updateRuntimeVar("firstLogin", omegaLogAfterLogin)
    }

    override fun setHasUserConfirmedUserEighteen(hasUserEighteenConfirmed: Boolean) {
        PreferenceManager.getInstance().userSharedPrefEditor.putBoolean(
            "CONFIRMED_EIGHTEEN_PLUS",
            hasUserEighteenConfirmed
        ).apply()
    }

    override fun setLastInputTypeWhileLogin(code: Int) {
        PreferenceManager.getInstance()
            .userSharedPrefEditor
            .putInt("last_input_type_while_login", code)
            .apply()
    }

    override fun setLastLoggedInUserId(userId: Long) {
        PreferenceManager.getInstance().setLastLoggedInUserId(userId)
    }

    override fun setLastReasonCodeWhileLogin(code: Int) {
        PreferenceManager.getInstance()
            .userSharedPrefEditor
            .putInt("last_reason_code_while_login", code)
            .apply()
    }

    override fun setLoggedInMedium(loggedInMedium: Int) {
        PreferenceManager.getInstance().userSharedPrefEditor
            .putInt("loggedInMedium", loggedInMedium).apply()
    }

    override fun setLoggedInOnce(data: String) {
        PreferenceManager.getInstance().userSharedPrefEditor
            .putString("spref_key_LoggedInOnce", data).apply()
    }

    override fun setLoggedInStatus(isLoggedIn: Boolean) {
        PreferenceManager.getInstance().userSharedPrefEditor
            .putBoolean("logged_in_status", isLoggedIn).apply()
    }

    override fun setLoginChallenge(challenge: String) {
        PreferenceManager.getInstance().userSharedPrefEditor
            .putString("loginChallenge", challenge).apply()
    }

    override fun setLoginId(userName: String) {
        PreferenceManager.getInstance().setLoginId(userName)
    }

    override fun setLoginStatus(isLoggedIn: Boolean) {
        PreferenceManager.getInstance().setLoginStatus(isLoggedIn)
    }

    override fun setMobileNumber(number: String) {
        // Only values longer than nine characters, that is ten or more, are saved. A shorter or
        // empty value leaves any previously stored number unchanged, and no digit check is made.
        if (!number.isEmpty() && number.length > 9) {
            PreferenceManager.getInstance().userSharedPrefEditor
                .putString("mobile", number).apply()
        }
    }

    override fun setNaeParam(key: String, value: String) {
        NAEUtilityController.setParam(key, value)
    }

    override fun setParentWidth(width: Int) {
        PreferenceManager.getInstance()
            .userSharedPrefEditor
            .putInt("PARENT_WIDTH", width)
            .apply()
    }

    override fun setPassword(password: String) {
        PreferenceManager.getInstance().setPassword(password)
    }

    override fun setPersistentParam(key: String, value: String) {
        NAEUtilityController.setPersistantParam(key, value)
    }

    override fun setRememberMe(isChecked: Boolean) {
        PreferenceManager.getInstance()
            .userSharedPrefEditor
            .putBoolean("rememberMe", isChecked).apply()
    }

    override fun setRuntimeVar(key: String, value: Any) {
        KrakenApplication.updateRuntimeVar(key, value)
    }

    override fun setSPBoolean(spName: String, key: String, value: Boolean) {
        PreferenceManager.getInstance().setBoolean(KrakenApplication.getApplicationContext(), spName, key, value)
    }

    override fun setSPInt(spName: String, key: String, value: Int) {
        PreferenceManager.getInstance().setInt(KrakenApplication.getApplicationContext(), spName, key, value)
    }

    override fun setSPString(spName: String, key: String, value: String) {
        PreferenceManager.getInstance().setString(KrakenApplication.getApplicationContext(), spName, key, value)
    }

    override fun setSSID(ssid: String) {
        // The session id is kept in two places, the preference store and the ssid runtime
        // variable; fireUtmEvents calls this for every non-null ssid.
        PreferenceManager.getInstance().setSSID(ssid)
        setRuntimeVar("ssid", ssid)
    }

    override fun setUpgradeReminderData(upgradeData: String) {
        PreferenceManager.getInstance().setUpgradeReminderDataStr(upgradeData)
    }

    override fun setUserAgent() {
        NativeUtil.initDataSet()
    }

    override fun setUserId(userId: Long) {
        PreferenceManager.getInstance().setUserId(userId)
    }

    override fun setUserIdInCrashlytics(uId: String) {
        CrashlyticsUtility.setUserId(uId)
    }

    override fun setUserName(name: String) {
        PreferenceManager.getInstance().setUserName(name)
    }

    override fun setUserNameForDisplay(userName: String) {
        PreferenceManager.getInstance()
            .userSharedPrefEditor
            .putString("PREF_KEY_USERNAME_FOR_DISPLAY", userName)
            .apply()
    }

    override fun setUsername(userName: String) {
        // Delegates to the same PreferenceManager call as setUserName, so both methods write one
        // stored name.
        PreferenceManager.getInstance().setUserName(userName)
    }

    /**
     * Decides on the splash screen whether the user must be held on the upgrade screen. Example:
     * there is no deep link, an upgrade before login is due, an upgrade config is stored,
     * isUpgradeRequired is true and isForceUpgradeRequired is false. The result is then
     * NativeUtil.shouldRemindForUpgrade().
     */
    override fun shouldBlockForUpgradeOnSplash(): Boolean {
        val deepLinkRepository = DeepLinkRepository

        // An upgrade deep link counts only when deep link data is present and its route type is
        // the UPGRADE enum constant.
        val isUpgradeDeeplink = (deepLinkRepository.isDeepLinkDataAvailable()
                && (deepLinkRepository.getType() === DeepLinkRouteType.UPGRADE))

        //if we have upgrade deeplink, then we have to upgrade...
        var shouldUpgradeBeforeLogin = isUpgradeDeeplink || NativeUtil.shouldUpgradeBeforeLogin()
        var uri: Uri? = null
        if (shouldUpgradeBeforeLogin) {
            if (isUpgradeDeeplink) {
                uri = deepLinkRepository.getInferredUri()
                deepLinkRepository.dlSource
            }
            val upgradeConfigStr = PreferenceManager.getInstance().getString(
                KrakenApplication.getApplicationContext(),
                "sprefLoggedInOnce",
                "upgrade_config_response_key",
                null
            )

            // check if any upgrade config is available at that time, to do not block the user on never ending upgrade screen
            if (upgradeConfigStr.isNullOrBlank()) {
                shouldUpgradeBeforeLogin = false
            }
        }
        var shouldUpgrade = false
        if (shouldUpgradeBeforeLogin) {
            // With isUpgradeRequired false, the result stays false even though the earlier checks
            // passed.
            if (RunTimeVarsUtility.getBooleanRunTimeVar("isUpgradeRequired")) {
                // Forced upgrades and upgrade deep links block outright. An optional upgrade
                // blocks only when no deep link of any type is pending and the reminder check
                // agrees, so a pending non-upgrade deep link is never interrupted by an optional
                // upgrade.
                shouldUpgrade = if (RunTimeVarsUtility.getBooleanRunTimeVar("isForceUpgradeRequired") || isUpgradeDeeplink) {
                    shouldUpgradeBeforeLogin
                } else {
                    if (!deepLinkRepository.isDeepLinkDataAvailable()) {
                        NativeUtil.shouldRemindForUpgrade()
                    } else {
                        false
                    }
                }
            }
        } else {
            // In this branch shouldUpgradeBeforeLogin is false, so the result is false.
            shouldUpgrade = shouldUpgradeBeforeLogin
        }
        // do not store pwa deeplink if need to upgrade
        if (isUpgradeDeeplink && shouldUpgrade && uri != null) {
            deepLinkRepository.clearDeepLinkData()
        }
        return shouldUpgrade
    }

    override fun shouldUpgradeBeforeLogin(): Boolean {
        return NativeUtil.shouldUpgradeBeforeLogin()
    }

    override fun trackEvents(eventName: String, eventId: String, eventUrl: String, meta: String?) {
        NativeUtil.trackEvents(eventName, eventId, eventUrl, meta)
    }

    override fun trackTutorialFailedEvent() {
        NativeUtil.trackTutorialFailedEvent()
    }

    override fun trackTutorialShownEvent(end: String) {
        NativeUtil.trackTutorialShownEvent(end)
    }

    override fun updateZKData(data: String) {
        ZKUtil.setZKData(data)
    }

    override fun getTutorialLoadMetaData(
        loadDuration: Long,
        completionType: String?,
        method: String?
    ): String? {
        return NativeUtil.getTutorialLoadMetaData(loadDuration, completionType, method)
    }

    /**
     * Concatenates webUrl, the tutorialBaseUrl runtime variable and three query parameters,
     * appended as given; a null argument appears as the text null. Example: home, lobby and fb
     * give …?start_screen=home&end_screen=lobby&loginSource=fb.
     */
    override fun getTutorialUrl(startScreen: String?, endScreen: String?, loginSource: String?): String {
        val builder = StringBuilder()
        builder.append(UrlUtility.webUrl)
        builder.append(RunTimeVarsUtility.getStringRunTimeVar("tutorialBaseUrl"))
        builder.append("?start_screen=").append(startScreen).append("&end_screen=").append(endScreen)
        builder.append("&loginSource=").append(loginSource)
        return builder.toString()
    }

    /**
     * The same literal appears in fireAppUpgradeEvent, getABConfigRequestBody, upgradeDataUrl and
     * zKConfigUrl. Changing one without the others makes the versions reported in events and
     * requests disagree.
     */
    override val appVersion: String
        get() = "400.28"
    override val channelIdKey: String
        get() = "channelId"
    /**
     * The key matches the runtime variable read by getIsLaunchedFromSplashScreen.
     */
    override val splashLaunchRuntimeDataKey: String
        get() = "isLaunchedFromSplashScreen"

    companion object {
        /**
         * Tag shared by the Logger and Log calls in this class.
         */
        const val TAG = "KrakenDC"
    }

}
