/*
 * Declares what the core app hands the module, with no implementation here. Most state comes in
 * pairs, a val or get-function to read it and a set-function to write it, such as userId and
 * setUserId or getSPString and setSPString. The other members send analytics or events, build
 * metadata strings, or trigger actions and return nothing. How a value moves between the two sides
 * of a pair is left to the implementation.
 */
package com.bralanor.coregame.common.communication.dynamicModule.interfaces

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.bralanor.coregame.common.model.payload.MobMandatoryRegMetadata
import com.bralanor.coregame.common.model.webview.ConfigABValue
import com.bralanor.coregame.unitymodule.model.config.UpgradeReminderData
import com.bralanor.pgeventbus.PGEventBus
import org.json.JSONObject

/**
 * What the core app offers the onboarding/login module (handed to it by reflection in
 * NativeUtil.launchSplashScreen): its preferences, attribution, A/B config and upgrade checks.
 */
interface CoreAppDataHelper {
    fun checkUserAndClearSprefUserSessionData(userId: String, minWithdrawal: Double)
    fun checkWhatsAppInstalledStatus()
    fun clearSharedPreference()
    fun createNotificationChannel()
    fun fetchAppsflyerData(): JSONObject
    fun fireAppUpgradeEvent()
    fun fireUtmEvents(userId: String?, ssid: String?, isAutoLogin: Boolean)
    fun geAPICallMetaData(startTime: Long, source: String): String
    fun getABConfigRequestBody(): String
    fun getABConfigValue(): ConfigABValue?
    val aBExperimentConfigUrl: String
    fun getAnalyticsMetadata(channelId: String?, payload: String?): String?
    val appContext: Context
    val autoAssignUserName: String
    val bafRefCodeFromUTMParams: String
    val baseUrl: String
    val browserUrlForUpdate: String
    val buildFlavor: String
    val channelId: String
    /**
     * checkLoginSPData may be null, while setCheckLoginData takes a non-null String, so a reader
     * must handle the null before use.
     */
    val checkLoginSPData: String?
    val checkLoginUrl: String
    val configData: String?
    val confirmedEighteenPlus: Boolean
    val connectionStatus: Boolean
    val deviceId: String
    val edsNtgThreshold: Long
    val geoLocationData: String
    /**
     * Some metadata builders, like this one, return String? and may yield no metadata, while
     * others return String; callers of the nullable ones must handle null.
     */
    fun getGooglePickerAnalyticsMetaData( source: Int, profileEnabled: Boolean, profileApiAvailable: Boolean ): String?
    val hasUserEighteenConfirmed: Boolean
    fun getIsLaunchedFromSplashScreen(): Boolean
    val isTrueCallerUsable: Boolean
    val isOEMStore: Boolean
    val isOtpFilledWhileLogin: Boolean
    val lastInputTypeWhileLogin: Int
    /**
     * Nullable, unlike userId, so a caller must handle there being no last user, although
     * setLastLoggedInUserId takes a plain Long.
     */
    val lastLoggedInUserId: Long?
    val lastReasonCodeWhileLogin: Int
    val latitude: String
    fun getLoadingScreenMetaData(loadDuration: Long): String?
    val loggedInMedium: Int
    val longitude: String
    val minWithdrawUrl: String
    fun getMobRegMetadataExtra(regRevampMetaData: String, source: MobMandatoryRegMetadata.Source?): String
    val mobileNumber: String
    val mrcUrl: String
    /**
     * Nullable, so a caller must handle there being no Bundle at all.
     */
    val naeParams: Bundle?
    val onlinePlayerCount: String
    val pGEventBus: PGEventBus
    fun getParentWidth(): Int
    /**
     * Seven positional parameters, five nullable Strings and then two Ints, so a call without
     * named arguments must keep this order.
     */
    fun getRegRevampMetaData( initiationPoint: String?, position: String?, registrationStatus: String?, errorDetails: String?, loginMethod: String?, otpResendAttempts: Int, flowStateAtInitiation: Int ): String
    fun getRegistrationPageMetadata( initiationPoint: String, inviteCode: String, attempt: String? ): String
    val rememberMe: Boolean
    /**
     * Returns Int? even though it takes a default, so a caller still has to handle null;
     * getSPString may also return null, and its default may itself be null.
     */
    fun getSPInt(spName: String, key: String, defValue: Int): Int?
    fun getSPString(spName: String, key: String, defValue: String?): String?
    fun getStringRTData(key: String, value: String): String
    val syncPlayerUrl: String
    /**
     * A String here, while saveOtpTransactionId takes a Long, so the id is written and read as
     * different types.
     */
    val transactionId: String
    val upgradeDataUrl: String
    /**
     * Nullable, and setUpgradeReminderData takes a String instead, so reads and writes use
     * different types and a reader must handle null.
     */
    val upgradeReminderData: UpgradeReminderData?
    val userId: Long
    val userName: String
    val userNameForDisplay: String
    val zKConfigUrl: String
    fun initializeEdsNotifier()
    fun installApk(apkPath: String)
    fun launchSplashScreen()
    fun loadLobbyForRc(bundle: Bundle)
    fun processABConfig(data: String)
    fun removeNaeParam(key: String)
    fun resetLoginSharedPrefs()
    fun saveOtpTransactionId(transactionId: Long)
    fun sendAnalytics(eventData: String)
    /**
     * The values of eventValue may be of any non-null type.
     */
    fun sendAppsFlyerEvent(eventName: String, eventValue: HashMap<String, Any>)
    fun setActiveFlavorToRC()
    fun setAppsFlyerSessionId(session: String)
    fun setAppsFlyerUserId(userId: Long)
    fun setAutoAssignUsername(userName: String)
    fun setBafRefCodeFromUTMParams(bafRef: String)
    fun setCheckLoginData(data: String)
    fun setCurrentActivity(activity: Activity)
    fun setEnvironment()
    fun setFilledOtpWhileLogin(isFilledOtp: Boolean)
    fun setFirstLogin(omegaLogAfterLogin: Boolean)
    fun setHasUserConfirmedUserEighteen(hasUserEighteenConfirmed: Boolean)
    fun setLastInputTypeWhileLogin(code: Int)
    fun setLastLoggedInUserId(userId: Long)
    fun setLastReasonCodeWhileLogin(code: Int)
    fun setLoggedInMedium(loggedInMedium: Int)
    fun setLoggedInOnce(data: String)
    fun setLoggedInStatus(isLoggedIn: Boolean)
    fun setLoginChallenge(challenge: String)
    fun setLoginId(userName: String)
    fun setLoginStatus(isLoggedIn: Boolean)
    fun setMobileNumber(number: String)
    fun setNaeParam(key: String, value: String)
    fun setParentWidth(width: Int)
    fun setPassword(password: String)
    fun setPersistentParam(key: String, value: String)
    fun setRememberMe(isChecked: Boolean)
    fun setRuntimeVar(key: String, value: Any)
    /**
     * setSPBoolean has no matching getter here, unlike setSPInt and setSPString.
     */
    fun setSPBoolean(spName: String, key: String, value: Boolean)
    fun setSPInt(spName: String, key: String, value: Int)
    fun setSPString(spName: String, key: String, value: String)
    fun setSSID(ssid: String)
    fun setUpgradeReminderData(upgradeData: String)
    fun setUserAgent()
    fun setUserId(userId: Long)
    fun setUserIdInCrashlytics(uId: String)
    fun setUserName(name: String)
    fun setUserNameForDisplay(userName: String)
    fun setUsername(userName: String)
    fun shouldBlockForUpgradeOnSplash(): Boolean
    fun shouldUpgradeBeforeLogin(): Boolean
    fun trackEvents(eventName: String, eventId: String, eventUrl: String, meta: String?)
    fun trackTutorialFailedEvent()
    fun trackTutorialShownEvent(end: String)
    fun updateZKData(data: String)
    fun getTutorialLoadMetaData( loadDuration: Long, completionType: String?, method: String? ): String?
    fun getTutorialUrl(startScreen: String?, endScreen: String?, loginSource: String?): String
    val appVersion: String
    val channelIdKey: String
    val splashLaunchRuntimeDataKey: String}
