/*
 * Holds the native host app's shared helpers. They launch the RN, Unity, onboarding, store and
 * messaging screens, build JSON metadata strings for clickstream, NAE, AppsFlyer and Firebase
 * analytics, and run user-id modulo A/B rules that pick add-cash paths, withdraw menus, upgrade
 * timing and feature flags. Many of them read shared state from KrakenApplication runtime vars,
 * PreferenceManager and FlavorManager, so their answers depend on that state being filled before
 * the call. Most metadata builders fill a model from preferences and device data and serialise it
 * with Gson; some callers parse that JSON again to add keys before trackEvents or AnalyticsUtil
 * sends it. setEnvironment and initDataSet write the URLs and the user agent that later calls such
 * as getCustomUserAgent read back.
 */
package com.bralanor.coregame.common.deeplink.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.Fragment
import android.app.FragmentTransaction
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.facebook.soloader.SoLoader
import com.facebook.soloader.DirectorySoSource
import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.assetdelivery.AssetDeliveryManager
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.communication.DynamicFeatureManager
import com.bralanor.coregame.common.communication.dynamicModule.communicator.KrakenCoreAppDataHelper
import com.bralanor.coregame.common.communication.nativecomm.ModuleFactory
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.model.payload.ApiCallMetaData
import com.bralanor.coregame.common.model.payload.DLMetaData
import com.bralanor.coregame.common.model.payload.GooglePickerMetadata
import com.bralanor.coregame.common.model.payload.PNDLMetaData
import com.bralanor.coregame.common.model.payload.UpgradeMetaData
import com.bralanor.coregame.common.model.unity.UpdateConfigModel
import com.bralanor.coregame.common.model.webview.ConfigABValue
import com.bralanor.coregame.common.model.zk.WithdrawEtaAB
import com.bralanor.coregame.common.utility.Constants.AttributionConstants.LOGGED_IN_VIA_RC
import com.bralanor.coregame.common.utility.Constants.AttributionConstants.REGISTER_VIA_RC
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.bralanor.coregame.common.utility.analytics.models.EDSTutorialMessageAnalyticsMetaData
import com.bralanor.coregame.common.utility.analytics.models.LoadScreenMetaData
import com.bralanor.coregame.common.utility.analytics.models.LoadTutorialAnalyticsMetaData
import com.bralanor.coregame.common.utility.analytics.models.LudoAnalyticsMetadata
import com.bralanor.coregame.common.utility.analytics.models.PokerAnalyticsMetadata
import com.bralanor.coregame.common.utility.analytics.models.ProfilePLOAnalyticsMetadata
import com.bralanor.coregame.common.utility.analytics.models.SinglePathUserAB
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.eds.EdsMessageHandler
import com.bralanor.coregame.common.utility.flavor.Flavor
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.coregame.unitymodule.AddCashPermissionActivity
import com.bralanor.coregame.unitymodule.model.config.RummyEnums
import com.bralanor.coregame.unitymodule.model.config.UpgradeBeforeLoginABModel
import com.bralanor.coregame.unitymodule.model.config.UpgradeReminderData
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pglocation.communication.LocationCommunicationManager
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.juspay.JuspayConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.coroutineScope

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton initialised on first access. Its property initialisers call FirebasePerformance and
 * AttributionProviderFactory with the application context, so the first touch must come after
 * KrakenApplication can supply that context.
 */
object NativeUtil {
    /**
     * Set only through setRNLaunchStatus and read through getRNLaunchStatus; it lives in memory,
     * so every new process starts with false.
     */
    private var isRNViewLoaded = false

    private val TAG = "NativeUtil"

    /**
     * Substrings matched by isResetPasswordUrl for MEC flavours; a URL matches when it contains
     * any one entry anywhere, not only as a prefix.
     */
    private val FT_RESET_PASSWORD_URL_TYPES = arrayOf("/player/resetpassword.html", "fantasy-app.example/re")

    /**
     * RC counterpart of the list above, used by isResetPasswordUrl when an RC flavour is active.
     */
    private val RC_RESET_PASSWORD_URL_TYPES = arrayOf("/player/account/forgot-password/reset-password", "mails.rummy-app.example/re")

    @Suppress("SpellCheckingInspection")
    var analyticsTimeOut = 30

    /**
     * Held in lowercase; being a public MutableList, it can gain or lose entries at runtime, and
     * every reader sees the change.
     */
    @Suppress("SpellCheckingInspection")
    var BLOCKED_STATES: MutableList<String> =
        arrayListOf("assam", "odisha", "telangana")

    /**
     * Path fragments for the add-cash pages. getAddCashUrl returns acrMicroAppUrl, while
     * isAddCashURL reads runtime vars of the same names instead of these fields, so assigning a
     * field here does not change that check.
     */
    var acrMicroAppUrl = "/rcspa/addcash"
    var addressFormUrl = "/rcspa/addressform"
    var acrGtMicroAppUrl = "/rcspa/addcashgt"
    var addCashUrlGameTable = "/fusionassets/widgets/addcash/addcashnativeindex.html"
    var addCashUrlNew = "/player/addcash/showAddCashPage.html"

    /**
     * Created at object init. The lobby, Unity and websocket trackers replace each of them with a
     * new Trace on every start event, so these first instances matter only if a stop arrives
     * before any start.
     */
    private var mUnityLoadTrace: Trace = FirebasePerformance.getInstance().newTrace("UNITY_ACTIVITY_LOAD")
    private var mLobbyLoadTrace: Trace = FirebasePerformance.getInstance().newTrace("LOBBY_LOAD")
    private var mWebsocketLoadTrace: Trace = FirebasePerformance.getInstance().newTrace("WEBSOCKET_LOAD")

    /**
     * Built once with the application context and the provider key nae; sendMecStatusNaeEvent and
     * sendNAEEventForAppSwitch send through this instance, while the other methods call
     * NAEUtilityController statically.
     */
    val naeController: AttributionController =
        AttributionProviderFactory.createInstance(
            KrakenApplication.getApplicationContext(),
            "nae"
        )
    /**
     * Read-only list of URL path fragments exposed to callers; entries are plain substrings, some
     * with a leading slash and some without.
     */
    val excludeList: List<String> = listOf(
        "player/getOnlineUsers",
        "getNativeAbConfig",
        "mobileapp/update.json",
        "mobileapp/config.json",
        "sendRegId",
        "j_spring_security_logout",
        "/api/robin/v1/logout"
    )
    /**
     * Unlike the three traces above, these two are never replaced, so trackAppStartTrace and
     * trackRNCreateTrace always start and stop the instance created here.
     */
    private var appStartToWindowFocusTrace: Trace =
        FirebasePerformance.getInstance().newTrace("appCreateToRnWindowFocus")
    private var rnCreateToDisplayTrace: Trace =
        FirebasePerformance.getInstance().newTrace("rnCreateToDisplay")

    /**
     * Decides whether the RN bundle can be launched. Play Store dynamic-feature builds use
     * DynamicFeatureManager's download status, asset-delivery builds check that dynamicRNAssetPack
     * is installed, and every other build assumes the assets ship with the app. launchRN refuses
     * to start when this is false.
     */
    fun checkRNAssets(): Boolean {
        return if (BuildConfig.DYNAMIC_RN_PS_BUILD) {
            return DynamicFeatureManager.mecDownloadStatus
        } else if (BuildConfig.DYNAMIC_RN_ASSET_DELIVERY_PS_BUILD) {
            AssetDeliveryManager.isPackInstalled("dynamicRNAssetPack")
        } else {
            true
        }

    }

    /**
     * Starts the RN activity unless its assets are absent; in that case it shows a toast and
     * records a non-fatal instead. A supplied flag replaces the intent flags outright, and with no
     * flag FLAG_ACTIVITY_NEW_TASK is used, which Android requires when starting from a
     * non-activity context. A null context does nothing, and any exception is logged and recorded
     * rather than thrown.
     */
    fun launchRN(context: Context?, bundle: Bundle? = null, flag: Int? = null) {
        try {
            if (!checkRNAssets()) {
                Toast.makeText(
                    KrakenApplication.getApplicationContext(),
                    "FantasyApp is being downloaded. Please try later",
                    Toast.LENGTH_SHORT
                ).show()
                FirebaseCrashlytics.getInstance().recordException(Throwable("MEC  launched with missing assets"))
                return
            }

            val intent = DynamicFeatureCommunicator.RNIntent
            // putExtras merges, so the bundle's keys are added to the extras the intent already
            // holds rather than replacing them all.
            bundle?.let {
                intent.putExtras(it)
            }

            flag?.let {
                intent.flags = it
            } ?: run {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            if (context != null) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(
                TAG,
                "launchRN:: $e"
            )
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Opens LoginActivity by explicit class name inside com.pokercircle.android, so that component
     * must exist in the installed package. FLAG_ACTIVITY_NEW_TASK is the default, but a non-null
     * flag overwrites it rather than adding to it, so a caller passing a flag from a non-activity
     * context must include NEW_TASK itself.
     */
    fun launchOnboardingActivity(
        context: Context,
        animate: Boolean = false,
        bundle: Bundle? = null,
        flag: Int? = null
    ) {
        Logger.d(TAG, "launchOnboardingActivity")
        val intent = Intent()
            .setClassName("com.pokercircle.android", "com.bralanor.onboarding.login.ui.LoginActivity")

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        bundle?.let {
            intent.putExtras(it)
        }

        flag?.let {
            intent.flags = it
        }
        // Set before the start so the onboarding side can read it as soon as the new activity is
        // created.
        KrakenApplication.updateRuntimeVar(
            "IS_COMING_BACK_FROM_UNITY",
            true
        )
        context.startActivity(intent)

        // The slide animation applies only when the context is an Activity, because
        // overridePendingTransition exists only there.
        if (animate && context is Activity) {
            context.overridePendingTransition(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
        }
    }
    /**
     * Same steps as launchOnboardingActivity but typed to Activity, so the animation needs no type
     * check; change the target class, flags or runtime var in both together.
     */
    fun launchOnBoardingActivity(
        activity: Activity,
        animate: Boolean = false,
        bundle: Bundle? = null,
        flag: Int? = null
    ) {
        Logger.d(TAG, "launchOnboardingActivity")
        val intent = Intent()
            .setClassName("com.pokercircle.android", "com.bralanor.onboarding.login.ui.LoginActivity")

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        bundle?.let {
            intent.putExtras(it)
        }

        flag?.let {
            intent.flags = it
        }
        KrakenApplication.updateRuntimeVar(
            "IS_COMING_BACK_FROM_UNITY",
            true
        )
        activity.startActivity(intent)

        if (animate) {
            activity.overridePendingTransition(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
        }
    }

    /**
     * Starts PlaceholderActivity by explicit name. No default flag is set, so from a non-activity
     * context the caller must pass one that includes FLAG_ACTIVITY_NEW_TASK, or Android rejects
     * the start.
     */
    fun launchPlaceholderActivity(context: Context, bundle: Bundle? = null, flag: Int? = null) {
        Logger.d(TAG, "launchPlaceholderActivity")
        val intent = Intent()
            .setClassName(
                "com.pokercircle.android",
                "com.bralanor.onboarding.placeholder.ui.PlaceholderActivity"
            )

        bundle?.let {
            intent.putExtras(it)
        }

        flag?.let {
            intent.flags = it
        }

        context.startActivity(intent)
    }

    /**
     * Mirrors launchRN for the Unity activity, gated by checkRCAssets, with a Preparing game toast
     * when assets are absent. Unlike launchRN there is no default flag: when flag is null, the
     * intent keeps whatever flags unityIntent already carries. A Crashlytics breadcrumb is written
     * before starting, so crash reports show this launch path.
     */
    fun launchUnity(context: Context?, bundle: Bundle? = null, flag: Int? = null) {
        try {

            if (!checkRCAssets()) {
                Toast.makeText(
                    KrakenApplication.getApplicationContext(),
                    "Preparing game...",
                    Toast.LENGTH_SHORT
                ).show()
                FirebaseCrashlytics.getInstance().recordException(Throwable("Unity launched with missing assets"))
                return
            }
            val intent = DynamicFeatureCommunicator.unityIntent
            bundle?.let {
                intent.putExtras(it)
            }

            flag?.let {
                intent.flags = it
            }

            FirebaseCrashlytics.getInstance().log("Unity launched from Native Utils")
            if (context != null) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(
                TAG,
                "launchUnity:: $e"
            )
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Passes the bundle nested under KEY_UNITY_BUNDLE rather than as top-level extras, and adds
     * REORDER_TO_FRONT so an existing Unity activity is brought forward. It skips launchUnity's
     * asset check and does nothing when there is no current activity.
     */
    fun launchUnityActivity(bundle: Bundle) {
        val intent = DynamicFeatureCommunicator.unityIntent
        intent.putExtra("KEY_UNITY_BUNDLE", bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        KrakenApplication.getCurrentActivity()?.startActivity(intent)
    }

    /**
     * Builds a clickstream JSON string in which every field is present. Missing values are written
     * as JSON null through JSONObject.NULL, url defaults to the native lobby path, and timestamp
     * is the current epoch milliseconds as a string. If building fails, the exception is recorded
     * and an empty string is returned, so callers must handle that case.
     */
    fun newAnalyticsJson(
        id: String? = null,
        url: String? = null,
        event: String? = null,
        data: String? = null,
        response: String? = null,
        ajaxUrl: String? = null,
        formData: String? = null,
        metaData: String? = null,
        selection: String? = null
    ): String {
        val mUrl = url ?: "/player/nativelobby.html"
        var newClickStream = ""
        try {
            val clickStream = JSONObject()
            clickStream.put(
                "id",
                id ?: JSONObject.NULL
            )
            clickStream.put("url", mUrl)
            clickStream.put(
                "event",
                event ?: JSONObject.NULL
            )
            clickStream.put(
                "ajaxData",
                data ?: JSONObject.NULL
            )
            clickStream.put(
                "ajaxResponse",
                response ?: JSONObject.NULL
            )
            clickStream.put(
                "ajaxUrl",
                ajaxUrl ?: JSONObject.NULL
            )
            clickStream.put(
                "formData",
                formData ?: JSONObject.NULL
            )
            clickStream.put(
                "metadata",
                metaData ?: JSONObject.NULL
            )
            clickStream.put(
                "selectedItem",
                selection ?: JSONObject.NULL
            )
            clickStream.put(
                "timestamp",
                Date().time.toString()
            )
            Logger.i(
                "newAnalytics",
                "Firing new Analytics $clickStream"
            )
            newClickStream = clickStream.toString()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return newClickStream
    }

    /**
     * Unlike newAnalyticsJson, this passes plain null arguments to put, which on Android's
     * JSONObject removes the key, so absent values are left out rather than written as null.
     * metadata is written twice, under metadata and metadata_extra, and gameId is always the text
     * null.
     */
    fun getStringifyJson(
        event: String?,
        ajaxData: String? = null,
        ajaxResponse: String? = null,
        ajaxUrl: String? = null,
        formData: String? = null,
        id: String?,
        metadata: String? = null,
        selectedItem: String? = null,
        timestamp: String? = null,
        url: String? = null
    ): String {
        val analyticsObj = JSONObject()
        try {
            analyticsObj.put("event", event)
            analyticsObj.put("ajaxData", ajaxData)
            analyticsObj.put("ajaxResponse", ajaxResponse)
            analyticsObj.put("ajaxUrl", ajaxUrl)
            analyticsObj.put("formData", formData)
            analyticsObj.put("id", id)
            analyticsObj.put("metadata", metadata)
            analyticsObj.put("metadata_extra", metadata)
            analyticsObj.put("selectedItem", selectedItem)
            // A timestamp the caller gives stays a string, while the fallback Date().time is a
            // Long, so the JSON type of timestamp depends on whether it was passed.
            analyticsObj.put("timestamp", timestamp ?: Date().time)
            analyticsObj.put("url", url)
            analyticsObj.put("gameId", "null")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return analyticsObj.toString()
    }

    /**
     * Sends one clickstream event. It builds the payload with getStringifyJson, using the current
     * time as a string, the given id, url and metadata, and null for the ajax and form fields,
     * then hands it to AnalyticsUtil on the clickStreamData channel. Many of the metadata builders
     * below produce the metadata string passed here.
     */
    fun trackEvents(eventName: String, eventId: String, eventUrl: String, metadata: String?) {
        val baseJsonObj = JSONObject(
            getStringifyJson(
                eventName,
                null,
                null,
                null,
                null,
                eventId,
                metadata,
                null,
                System.currentTimeMillis().toString(),
                eventUrl
            )
        )
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(baseJsonObj.toString()))
    }

    /**
     * Posts to the UI thread and shows the disconnect toast only if the activity has window focus
     * at that moment, so an activity in the background or covered by a dialog shows nothing. A
     * null activity is ignored.
     */
    fun showDisconnectToast(activity: Activity?) {
        activity?.let {
            try {
                it.runOnUiThread {
                    if (it.hasWindowFocus()) {
                        Toast.makeText(
                            it, it.resources.getString(R.string.unity_disc_msg),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Fills a GooglePickerMetadata from the two picker choices, preferences, device id, IP, city
     * and current time, then serialises it with Gson. Any exception gives null rather than a
     * partial string.
     */
    fun getGooglePickerAnalyticsMetaData(
        context: Context,
        channelId: Int,
        nonePickedByUser: Boolean,
        suggestedPicked: Boolean
    ): String? {
        return try {
            val gson = Gson()
            val deviceId = getDeviceId1(context)
            val googlePickerMetadataModel: AnalyticsMetadata = GooglePickerMetadata.Builder()
                .setChoseNoneOfTheAbove(nonePickedByUser)
                .setChoseSuggestedOption(suggestedPicked)
                .build()
            googlePickerMetadataModel.username = (PreferenceManager.getInstance().loggedInUserName)
            googlePickerMetadataModel.userId = (PreferenceManager.getInstance().userId).toString()
            googlePickerMetadataModel.deviceId = (deviceId)
            googlePickerMetadataModel.channelId = (channelId.toString())
            googlePickerMetadataModel.ipAddress = (getIpAddress())
            googlePickerMetadataModel.location = (PreferenceManager.getInstance().currentCity ?: "")
            googlePickerMetadataModel.sessionId = (PreferenceManager.getInstance().getSSID())
            googlePickerMetadataModel.time = getCurrentTime()
            gson.toJson(googlePickerMetadataModel)
        } catch (ignored: java.lang.Exception) {
            null
        }
    }

    /**
     * Builds the WebView user agent: the stored USER_AGENT (written by setWebViewUserAgent,
     * otherwise a fixed default) followed by product tags. The poker branch applies when
     * isPokerMainApplication is set and either this is a poker build or
     * IS_POKER_ACTIVE_APPLICATION is set. Reverie flavours return early through
     * getReverieUserAgent and skip the suffix step below. For example, a non-lite poker Play Store
     * flavour gets " [PKRAndroid/400.28] [PKRPlayStoreAndroid/400.28]" before that step.
     */
    fun getCustomUserAgent(): String {
        var customUserAgent: String
        if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication") && (KrakenApplication.isPokerBuild || RunTimeVarsUtility.getBooleanRunTimeVar(
                "IS_POKER_ACTIVE_APPLICATION"
            ))) {
            val pokerLiteFlavor = FlavorManager.isPokerPSLiteFlavor()
            customUserAgent = if (pokerLiteFlavor) {
                " [PKRLiteAndroid/${getVersionName()}]"
            } else {
                var userAgent = " [PKRAndroid/${getVersionName()}]"
                if (FlavorManager.isPokerPSFlavor()) {
                    userAgent += " [PKRPlayStoreAndroid/${getVersionName()}]"
                }
                userAgent
            }
        } else {
            if (FlavorManager.isActiveFlavorReverie()) {
                return getReverieUserAgent()
            }
            // The RCPKR tag applies only when the main-application flag is set, the DL-journey
            // flag is not, and the flavour is RC primary. Otherwise the channel tag depends on
            // flavour: ftprimary for MEC, rcprimary for the rest.
            customUserAgent = if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication") && !RunTimeVarsUtility.getBooleanRunTimeVar("isPokerDLJourney") && FlavorManager.isRCPrimaryFlavor()) {
                " [RCPKRAndroid/${getVersionName()}]"
            } else {
                val channelId = if (FlavorManager.isAnyMECFlavor()) {
                    "ftprimary"
                } else {
                    "rcprimary"
                }
                " (/rcchannelid:" + getVersionName() + "/) (/$channelId:408/) [RCAndroid/${getVersionName()}]"
            }
        }

        // At most one suffix is added: the RC Play Store tag for a Play Store build of a non-poker
        // flavour, otherwise the RC lite tag when the lite flavour is active.
        if (KrakenApplication.isPlaystoreBuild && !FlavorManager.isAnyPokerFlavor()) {
            customUserAgent += " [RCPlayStoreAndroid/${getVersionName()}]"
        } else if (isRCLiteFlavour()) {
            customUserAgent += " [RCLiteAndroid/${getVersionName()}]"
        }
        val defaultUserAgent =
            "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
        val appBuildUserAgent =
            PreferenceManager.getInstance().unitySharedPref.getString(
                "USER_AGENT",
                defaultUserAgent
            )
        return appBuildUserAgent + customUserAgent
    }

    /**
     * Method to get reverie user agent
     */
    fun getReverieUserAgent(): String {
        // Uses the same stored-or-default base as getCustomUserAgent but appends an FT tag and, on
        // Play Store builds, the MEC Play Store tag; the channel fragment is ftprimary for MEC
        // flavours and rcprimary otherwise.
        Logger.d(
            TAG,
            "getReverieUserAgent"
        )
        val forwardAppendingString = if (FlavorManager.isAnyMECFlavor()) {
            "ftprimary"
        } else {
            "rcprimary"
        }
        var customUserAgent =
            " (/$forwardAppendingString:408/) [FTAndroid/${getVersionName()}]"
        if (KrakenApplication.isPlaystoreBuild) {
            customUserAgent += " [MECPlayStoreAndroid/${getVersionName()}]"
        }
        val defaultUserAgent =
            "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
        val appBuildUserAgent =
            PreferenceManager.getInstance().unitySharedPref.getString(
                "USER_AGENT",
                defaultUserAgent
            )
        return appBuildUserAgent + customUserAgent
    }

    /**
     * Unity dynamic-asset builds check the downloaded asset status, Play Store dynamic-feature
     * builds check the feature download status, and other builds report the assets present unless
     * the app is MEC-only. launchUnity, areRCLobbyAssetsAvailable and checkAndSendDLFailureEvent
     * depend on this answer.
     */
    private fun checkRCAssets(): Boolean {
        return if (BuildConfig.UNITY_DYNAMIC_ASSET_BUILD) {
            DynamicAssetUtility.getDownloadStatusSharedPrefs()
        } else if (BuildConfig.DYNAMIC_RC_PS_BUILD) {
            return DynamicFeatureManager.getDownloadStatusSharedPrefs()
        } else {
            !BuildConfig.IS_MEC_ONLY_APP
        }
    }

    /**
     * Non-MEC flavours always get true; only MEC flavours consult checkRCAssets, which runs once
     * for the log line and again for the result.
     */
    fun areRCLobbyAssetsAvailable(): Boolean {
        if (FlavorManager.isAnyMECFlavor()) {
            Logger.d(TAG, "areRCLobbyAssetsAvailable:: " + checkRCAssets())
            return checkRCAssets()
        }
        return true
    }

    /**
     * Maps an enum ordinal back to its constant. An ordinal outside the enum's range throws
     * ArrayIndexOutOfBoundsException, and reordering the enum changes the mapping.
     */
    fun assignMECOriginIdFromItsOrdinal(ordinal: Int): PermissionUtility.MEC_ORIGIN_IDS {
        return PermissionUtility.MEC_ORIGIN_IDS.values()[ordinal]
    }

    fun assignPermissionTypeFromItsOrdinal(ordinal: Int): PermissionUtility.PERMISSION_TYPE {
        return PermissionUtility.PERMISSION_TYPE.values()[ordinal]
    }

    // RC origin ids start at 100
    fun assignRCOriginIdFromItsOrdinal(originId: Int): PermissionUtility.RC_ORIGIN_IDS {
        // Subtracts the 100 offset before indexing, so 103 gives the constant at ordinal 3; an id
        // below 100, or one beyond the enum size, throws.
        return PermissionUtility.RC_ORIGIN_IDS.values()[originId - 100]
    }

    /**
     * Chooses the PS variant of the RC primary flavour on Play Store builds and the plain variant
     * otherwise. setActiveFlavorToMEC makes the same choice for reverie; poker has a single
     * variant.
     */
    fun setActiveFlavorToRC() {
        if (FlavorManager.isAnyPSBuild()) {
            FlavorManager.setActiveDynamicFlavor(Flavor.RC_PRIMARY_PS)
        } else {
            FlavorManager.setActiveDynamicFlavor(Flavor.RC_PRIMARY)
        }
    }

    fun setActiveFlavorToMEC() {
        if (FlavorManager.isAnyPSBuild()) {
            FlavorManager.setActiveDynamicFlavor(Flavor.REVERIE_PRIMARY_PS)
        } else {
            FlavorManager.setActiveDynamicFlavor(Flavor.REVERIE_PRIMARY)
        }
    }

    fun setActiveFlavorToPoker() {
        FlavorManager.setActiveDynamicFlavor(Flavor.POKER_PRIMARY)
    }

    /**
     * Reports 1 whatever the device or ABI.
     */
    fun is32BitBuild(): Int {
        return 1
    }

    /**
     * Returns 1 when getDeviceOsSupport contains 64Bit, which holds for both 32-64Bit and
     * 64BitOnly; a 32-bit-only device, or an empty result, gives 0.
     */
    fun is64BitDevice(): Int {
        Logger.d(
            TAG,
            "getDeviceOsSupport():: " + getDeviceOsSupport()
        )
        return if (getDeviceOsSupport().contains("64Bit")) 1 else 0
    }

    /**
     * Fallback that getCurrentGameIdentifier uses when no game_identifier runtime var is set.
     */
    fun getGameIdentifier(): Int = 1

    /**
     * Answers a PGEvent request with JSON whose result field is itself a JSON string holding
     * showNewWithdrawMenu. The flag is true only when withdrawEtaABConfig exists, the user id is
     * at least withdrawETAMinUserId, and userId modulo withdrawETAModValue is listed in
     * withdrawETARemainder. Every other path, including an exception, answers false. isSuccess is
     * true in all cases, and a missing callbackData becomes EventInfo("na", "na").
     */
    fun showNewWithdrawMenu(pgEvent: PGEvent): PGEvent {
        try {
            val userId = PreferenceManager.getInstance().userId
            // The nullable cast accepts an absent var, but a value of another type throws, and the
            // catch below turns that into false.
            val withdrawEtaAB = KrakenApplication.getRuntimeVars()["withdrawEtaABConfig"] as WithdrawEtaAB?
            if (withdrawEtaAB == null) {
                val callbackInfo = pgEvent.callbackData ?: EventInfo("na", "na")
                val resultJson = JSONObject().apply {
                    put("isSuccess", true)
                    put("result", JSONObject().apply { put("showNewWithdrawMenu", false) }.toString())
                }.toString()
                return PGEvent(
                    callbackInfo,
                    resultJson,
                    pgEvent.eventData
                )
            }
            // Example: min 1000, mod 10, remainders [3, 7]. User 1233 gives remainder 3 and sees
            // the new menu; user 1234 gives 4 and falls through to false.
            if (userId >= withdrawEtaAB.withdrawETAMinUserId.toString().toLong()) {
                val remainder = (userId % withdrawEtaAB.withdrawETAModValue).toInt()
                if (withdrawEtaAB.withdrawETARemainder?.contains(remainder) == true) {
                    val callbackInfo = pgEvent.callbackData ?: EventInfo("na", "na")
                    val resultJson = JSONObject().apply {
                        put("isSuccess", true)
                        put("result", JSONObject().apply { put("showNewWithdrawMenu", true) }.toString())
                    }.toString()
                    return PGEvent(
                        callbackInfo,
                        resultJson,
                        pgEvent.eventData
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
        val callbackInfo = pgEvent.callbackData ?: EventInfo("na", "na")
        val resultJson = JSONObject().apply {
            put("isSuccess", true)
            put("result", JSONObject().apply { put("showNewWithdrawMenu", false) }.toString())
        }.toString()
        return PGEvent(
            callbackInfo,
            resultJson,
            pgEvent.eventData
        )
    }

    /**
     * Prefers the game_identifier runtime var, which must hold an Int because the cast throws
     * otherwise, and falls back to getGameIdentifier's 1.
     */
    fun getCurrentGameIdentifier(): Int {
        val gameIdentifier = KrakenApplication.getRuntimeVars()["game_identifier"]
        if (gameIdentifier != null) {
            return gameIdentifier as Int
        }
        return getGameIdentifier()
    }

    /**
     * Picks the event type used for native callbacks: RN for MEC flavours, Unity otherwise.
     * getUnityNaeDataInJson uses it to address its reply.
     */
    fun getCurrentModuleType(): String {
        if (FlavorManager.isAnyMECFlavor()) {
            return "rn_native_callback"
        }
        return "unity_native_callback"
    }

    /**
     * Loads the font from assets on every call and caches nothing here; createFromAsset throws if
     * the asset file is absent.
     */
    fun getRobotoRegularFont(context: Context): Typeface {
        val assetManager = context.assets
        return Typeface.createFromAsset(assetManager, "fonts/Roboto.ttf")
    }

    fun getRobotoBoldFont(context: Context): Typeface {
        val assetManager = context.assets
        return Typeface.createFromAsset(assetManager, "fonts/Roboto-Bold.ttf")
    }

    /**
     * Returns null when that package is not installed or has no launcher activity.
     */
    fun getRummyPsIntent(context: Context): Intent? {
        Logger.e(TAG, "getRummyPsIntent :: ")
        return context.packageManager.getLaunchIntentForPackage("com.bralanor.rummycircle.rummy")
    }

    /**
     * Returns the current value of the mutable acrMicroAppUrl field, so any assignment to that
     * field changes later results.
     */
    fun getAddCashUrl() = acrMicroAppUrl

    fun getClickStreamUrl(): String = UrlUtility.newAnalyticsUrl

    /**
     * Counts either the consumer package or the business package as installed, and stores the
     * result in preferences on every call. launchWhatsAppShare and launchWhatsAppRemind branch on
     * it.
     */
    fun checkWhatsAppInstalledStatus(): Boolean {
        val packageManager = KrakenApplication.getApplicationContext().packageManager
        val whatsAppIntent = packageManager.getLaunchIntentForPackage("com.whatsapp")
        val businessWhatsAppIntent = packageManager.getLaunchIntentForPackage("com.whatsapp.w4b")
        val isWhatsAppInstalled = whatsAppIntent != null || businessWhatsAppIntent != null
        PreferenceManager.getInstance().setWhatsAppInstalledStatus(isWhatsAppInstalled)
        return isWhatsAppInstalled
    }

    /**
     * Copies the stored push token from registration_id_2 into the NAE params as gcmId, and skips
     * the call when the stored value is empty.
     */
    private fun addPushTokenToNAE() {
        val pushToken =
            PreferenceManager.getInstance().unitySharedPref.getString(
                "registration_id_2",
                ""
            ).toString()
        if (!TextUtils.isEmpty(pushToken)) {
            NAEUtilityController.setParam("gcmId", pushToken)
        }
    }

    /**
     * Hard-coded version string used in the user agents. isForcedUpgrade compares against the same
     * literal, so both must change together.
     */
    fun getVersionName(): String = "400.28"

    /**
     * Reports which ABI families the device lists: both gives 32-64Bit, only 64-bit gives
     * 64BitOnly, only 32-bit gives 32BitOnly, and neither leaves the empty string.
     */
    fun getDeviceOsSupport(): String {
        var abi: String
        val arch64 = Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
        val arch32 = Build.SUPPORTED_32_BIT_ABIS.isNotEmpty()
        abi = ""
        if(arch32 && arch64) {
            abi = "32-64Bit"
        } else if(arch64) {
            abi = "64BitOnly"
        } else if(arch32) {
            abi = "32BitOnly"
        }

        return abi
    }

    /**
     * Reads the JVM os.arch property rather than the Build ABI lists, so it reflects the running
     * process: aarch64 gives 64Bit, armv7l gives 32Bit, and a missing property gives the empty
     * string.
     */
    fun getDeviceArchitecture(): String {
        val systemArch = System.getProperty("os.arch") ?: return ""
        return if (systemArch.contains("64")) "64Bit" else "32Bit"
    }

    /**
     * Uses getInstallSourceInfo on API 30 and later and the older getInstallerPackageName before
     * that. Both look up the application's own package name, while the PackageManager comes from
     * the given context. A null context or an unknown installer gives null, and each path leaves a
     * Crashlytics breadcrumb.
     */
    fun getInstallerInfo(context:Context?):String? {
        var installer:String?= null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            installer = context?.packageManager?.getInstallSourceInfo(KrakenApplication.getApplicationContext().getPackageName())?.installingPackageName
            FirebaseCrashlytics.getInstance().log("Installer details: install via  getInstallSourceInfo "+ installer)
            Logger.d("Installer check", "Installer details: install via  getInstallSourceInfo "+ installer);
        } else {
            installer = context?.packageManager?.getInstallerPackageName(KrakenApplication.getApplicationContext().getPackageName())
            FirebaseCrashlytics.getInstance().log("Installer details: install via  getInstallerPackageName inside else "+ installer)
            Logger.d("Installer check", "Installer details: install via  getInstallerPackageName inside else "+ installer);
        }
        return installer
    }


    /**
     * Empty string when the channelId runtime var is unset; several metadata builders copy this
     * value into their channelId field.
     */
    fun getChannelId(): String {
        return RunTimeVarsUtility.getStringRunTimeVar("channelId", "")
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, which on Android 8 and later differs per app signing key
     * and user and resets on factory reset. It is the device id used by the metadata builders
     * here, except getAddCashMetadata, which takes its own.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId1(context: Context) = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )

    /**
     * Looks in runtime vars first, then in preferences. When both are blank it records a non-fatal
     * and returns the empty string, so callers must tolerate an empty id.
     */
    fun getFirebaseAppInstanceId(): String {
        val appInstanceId =
            RunTimeVarsUtility.getStringRunTimeVar("firebase_app_instance_id")
        if(appInstanceId.isNotBlank()) {
            return appInstanceId
        }
        val preferenceManager = PreferenceManager.getInstance().getFirebaseAppInstanceId()
        if(!preferenceManager.isNullOrBlank()) {
            return preferenceManager
        }
        FirebaseCrashlytics.getInstance()
            .recordException(Throwable("FIREBASE_APP_INSTANCE_ID_ERROR: firebase_app_instance_id not found returning blank id"))
        return ""
    }

    /**
     * Formats the Wi-Fi IPv4 address, which WifiInfo stores as an int with the first octet in the
     * low byte, so 0x0100A8C0 becomes 192.168.0.1. A value of 0, meaning no Wi-Fi address, or any
     * exception falls back to the IP_ADDRESS runtime var, or the empty string when that is unset.
     */
    fun getIpAddress(): String {
        try {
            val wifiManager = KrakenApplication.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val ip = wifiInfo.ipAddress

            val ipString = String.format(
                "%d.%d.%d.%d",
                ip and 0xff, ip shr 8 and 0xff,
                ip shr 16 and 0xff, ip shr 24 and 0xff
            )

            if (ip != 0) return ipString
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return RunTimeVarsUtility.getStringRunTimeVar("IP_ADDRESS", "")
    }

    /**
     * Reads username from the sprefLoggedInOnce file in multi-process mode and gives the empty
     * string when it is absent. getUpgradeMetaData and geAPICallMetaData use this instead of
     * PreferenceManager's userName.
     */
    private fun getLoggedInUserName(context: Context): String {
        return context.getSharedPreferences(
            "sprefLoggedInOnce",
            Context.MODE_MULTI_PROCESS
        )
            .getString(
                "username",
                ""
            ).toString()
    }

    /**
     * Computes the physical diagonal in inches from the real pixel size and per-axis dpi. Example:
     * 1080 by 2400 pixels at 400 dpi on both axes gives 2.7 and 6 inches, and sqrt(7.29 + 36) is
     * about 6.58. getRealMetrics includes the system bars, so this measures the whole panel rather
     * than the app window.
     */
    fun getDeviceSize(): Float {
        val dm = DisplayMetrics()
        val windowManager = KrakenApplication.getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        windowManager.defaultDisplay.getRealMetrics(dm)

        val screenWidth = dm.widthPixels

        val x = Math.pow((screenWidth / dm.xdpi).toDouble(), 2.0)
        val screenHeight = dm.heightPixels
        val y = Math.pow((screenHeight / dm.ydpi).toDouble(), 2.0)
        return (Math.sqrt(y + x)).toFloat()
    }

    /**
     * Builds the common analytics metadata from the given user name, preferences, device id,
     * channel, IP, city, session id, current time and network type, serialised by Gson. context
     * must be non-null, because the !! throws NullPointerException otherwise. The asset-download
     * and AppsFlyer-init builders start from this JSON and add keys to it.
     */
    fun getAnalyticsMetadata(context: Context?, userName: String?): String {
        val gson = Gson()
        val deviceId = getDeviceId1(context!!)
        val metadata = AnalyticsMetadata()
        metadata.username = userName
        metadata.userId = PreferenceManager.getInstance(context).userId.toString()
        metadata.deviceId = deviceId
        metadata.channelId = getChannelId()
        metadata.ipAddress = getIpAddress()
        // toString turns a null city into the text null rather than an empty string.
        metadata.location = PreferenceManager.getInstance(context).currentCity.toString()
        metadata.sessionId = RunTimeVarsUtility.getStringRunTimeVar("ssid", "")
        metadata.time = getCurrentTime()
        metadata.networkType = RouterUtility.getNetworkType(KrakenApplication.getApplicationContext())
        return gson.toJson(metadata)
    }

    /**
     * Lighter variant: it takes the user id from the userId runtime var rather than preferences,
     * sets no IP, location, session or time, and adds failureReason only when it is non-null. It
     * has the same non-null context requirement as the other overload.
     */
    fun getAnalyticsMetadata(context: Context?, userName: String?, failureReason: String?): String {
        val gson = Gson()
        val deviceId = getDeviceId1(context!!)
        val metadata = AnalyticsMetadata()
        metadata.username = userName
        metadata.userId = RunTimeVarsUtility.getStringRunTimeVar("userId", "")
        metadata.deviceId = deviceId
        metadata.channelId = getChannelId()
        if(failureReason != null) {
            metadata.failureReason = failureReason
        }
        return gson.toJson(metadata)
    }

    /**
     * Serialises load timing with device id, PreferenceManager's userName and the user id, with
     * timeDiff stored as a decimal string. The overload below without a context differs only in
     * using loggedInUserName and the application context.
     */
    fun getLoadingScreenMetaData(context: Context?, timeDiff: Long): String {
        val gson = Gson()
        val deviceId = getDeviceId1(context!!)
        val loadScreenMetaData = LoadScreenMetaData()
        loadScreenMetaData.deviceId = deviceId
        loadScreenMetaData.username =
            PreferenceManager.getInstance().userName
        loadScreenMetaData.userId =
            PreferenceManager.getInstance().userId.toString()
        loadScreenMetaData.timeDiff = timeDiff.toString()
        return gson.toJson(loadScreenMetaData)
    }

    fun getLoadingScreenMetaData(timeDiff: Long):String {
        val gson = Gson()
        val deviceId = getDeviceId1(KrakenApplication.getApplicationContext())
        val loadScreenMetaData = LoadScreenMetaData()
        loadScreenMetaData.deviceId = deviceId
        loadScreenMetaData.username =
            PreferenceManager.getInstance(KrakenApplication.getApplicationContext())
                .loggedInUserName
        loadScreenMetaData.userId =
            PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).userId.toString()
        loadScreenMetaData.timeDiff = timeDiff.toString()
        return gson.toJson(loadScreenMetaData)
    }

    /**
     * Formats the current moment as day/month/year with 24-hour time, in the device's default time
     * zone and locale. A new SimpleDateFormat is made on each call, so no formatter instance is
     * shared between threads.
     */
    fun getCurrentTime(): String {
        val mDateFormat: SimpleDateFormat =
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        return mDateFormat.format(Date())
    }

    /**
     * Returns 0 when the runtime var is absent or reading it throws.
     */
    fun getRapScreenshotQuality(): Int {
        var quality=0
        try {
            quality = RunTimeVarsUtility.getIntRunTimeVar("rapScreenshotQuality", 0)
        } catch (e: Exception) {

        }
        return quality
    }

    /**
     * JSON object holding only deviceId.
     */
    fun getDynamicDownloadMetaData(): String {
        val details = JSONObject()
        details.put("deviceId", getDeviceId1(KrakenApplication.getApplicationContext()))
        return details.toString()
    }

    /**
     * Extends getAnalyticsMetadata with the asset URL, time_diff only when it is positive, and
     * failure_reason only when it is non-empty. A null asset_url removes the key rather than
     * writing null, because JSONObject.put drops null values.
     */
    fun getAssetDownloaderAnalyticsMetadata(
        asset_url: String?,
        timeDiff: Long,
        failureReason: String?
    ): String {
        var analyticsMetadata =
            getAnalyticsMetadata(KrakenApplication.getApplicationContext(), PreferenceManager.getInstance().userName)

        try {
            val jsonObjectAnalytics = JSONObject(analyticsMetadata)
            jsonObjectAnalytics.put("asset_url", asset_url)
            if (timeDiff > 0) {
                jsonObjectAnalytics.put("time_diff", timeDiff)
            }
            if (!TextUtils.isEmpty(failureReason)) {
                jsonObjectAnalytics.put("failure_reason", failureReason)
            }
            analyticsMetadata = jsonObjectAnalytics.toString()
        } catch (e: JsonParseException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return analyticsMetadata
    }

    /**
     * Zero means no init start has been recorded, or that getAppsflyerAttributionMetaDataForInit
     * has already used it.
     */
    fun getAppsFlyerAttributionInitStartTS(): Long {
        return RunTimeVarsUtility.getLongRunTimeVar("appsFlyerAttributionInitStartTS", 0L)
    }

    /**
     * Adds AppsFlyer init timing to the base metadata. When a start timestamp exists, time_diff is
     * now minus start (start 1000 and now 3500 give 2500) and the timestamp is reset to 0, so only
     * the first call after each init reports a duration. error_code is added only when isError is
     * true.
     */
    fun getAppsflyerAttributionMetaDataForInit(isError: Boolean, errorCode: Int): String {
        val applicationContext = KrakenApplication.getApplicationContext()
        var analyticsMetadata = getAnalyticsMetadata(
            KrakenApplication.getApplicationContext(),
            PreferenceManager.getInstance(applicationContext).userName
        )
        try {
            val metaData = JsonParser.parseString(analyticsMetadata) as JsonObject
            if (getAppsFlyerAttributionInitStartTS() > 0L) {
                metaData.addProperty("time_diff", System.currentTimeMillis() - getAppsFlyerAttributionInitStartTS())
                KrakenApplication.updateRuntimeVar("appsFlyerAttributionInitStartTS", 0)
            }
            if (isError) {
                metaData.addProperty("error_code", errorCode)
            }
            analyticsMetadata = metaData.toString()
        } catch (e: JsonParseException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return analyticsMetadata
    }

    /**
     * Serialises deep-link diagnostics: user, device, channel, IP, city, session and time come
     * from shared state, and each argument is copied unchanged into the matching field.
     * checkAndSendDLFailureEvent and getDLMetadataForInitTiming build on it.
     */
    fun getDLMetadata(
        failureReason: String?,
        errorReasonCode: String?,
        deepLinkUrl: String?,
        sourceOfInvocation: String?,
        campaignInfo: String?,
        branchUrl: String?,
        appsflyerUrl: String?,
        inferredUrl: String?,
        screenType: String?,
        ticketId: String?
    ): String {
        val applicationContext = KrakenApplication.getApplicationContext()
        val gson = Gson()
        val deviceId = getDeviceId1(applicationContext)
        val dlMetaData = DLMetaData()
        dlMetaData.username = PreferenceManager.getInstance(applicationContext).userName
        dlMetaData.userId = PreferenceManager.getInstance(applicationContext).userId.toString()
        dlMetaData.deviceId = deviceId
        dlMetaData.channelId = getChannelId()
        dlMetaData.ipAddress = getIpAddress()
        dlMetaData.location = PreferenceManager.getInstance(applicationContext).currentCity
        dlMetaData.sessionId = RunTimeVarsUtility.getStringRunTimeVar("ssid", "")
        dlMetaData.time = getCurrentTime()
        dlMetaData.failureReason = failureReason
        dlMetaData.errorReasonCode = errorReasonCode
        dlMetaData.deepLinkUrl = deepLinkUrl
        dlMetaData.sourceOfInvocation = sourceOfInvocation
        dlMetaData.campaignInfo = campaignInfo
        dlMetaData.branchUrl = branchUrl
        dlMetaData.appsflyerUrl = appsflyerUrl
        dlMetaData.inferredUrl = inferredUrl
        dlMetaData.screenType = screenType
        dlMetaData.ticketId = ticketId
        return gson.toJson(dlMetaData)
    }

    /**
     * Wraps getDLMetadata, parsing its JSON to add time_diff when it is non-empty and network_type
     * and is_error always, then serialising it again.
     */
    fun getDLMetadataForInitTiming(
        failureReason: String?,
        errorReasonCode: String?,
        deepLinkUrl: String?,
        sourceOfInvocation: String?,
        campaignInfo: String?,
        branchUrl: String?,
        appsflyerUrl: String?,
        inferredUrl: String?,
        screenType: String?,
        ticketId: String?,
        timeDiff: String?,
        isError: Boolean
    ): String {
        var dlMetadata = getDLMetadata(
            failureReason,
            errorReasonCode,
            deepLinkUrl,
            sourceOfInvocation,
            campaignInfo,
            branchUrl,
            appsflyerUrl,
            inferredUrl,
            screenType,
            ticketId
        )
        try {
            val json = JSONObject(dlMetadata)
            if (!TextUtils.isEmpty(timeDiff)) {
                json.put("time_diff", timeDiff)
            }
            json.put("network_type", RouterUtility.getNetworkType(KrakenApplication.getApplicationContext()))
            json.put("is_error", isError)
            dlMetadata = json.toString()
        } catch (e: JsonParseException) {
            CrashlyticsUtility.logException(e)
        }
        return dlMetadata
    }

    /**
     * Same shared fields as getDLMetadata, plus the notification's id, category, priority,
     * override and product type; the three Int arguments are copied as given.
     */
    fun getPushNotificationMetaDataForDL(
        landingUrl: String?,
        campaignInfo: String?,
        sourceOfInvocation: String?,
        notificationId: String?,
        notificationCategory: Int,
        notificationPriority: Int,
        notificationOverride: Int,
        productType: String?
    ): String {
        val gson = Gson()
        val pndlMetaData = PNDLMetaData()
        pndlMetaData.username = PreferenceManager.getInstance().userName
        pndlMetaData.userId = PreferenceManager.getInstance().userId.toString()
        pndlMetaData.deviceId = getDeviceId1(KrakenApplication.getApplicationContext())
        pndlMetaData.channelId = getChannelId()
        pndlMetaData.ipAddress = getIpAddress()
        pndlMetaData.location = PreferenceManager.getInstance().currentCity
        pndlMetaData.sessionId = RunTimeVarsUtility.getStringRunTimeVar("ssid", "")
        pndlMetaData.time = getCurrentTime()
        pndlMetaData.sourceOfInvocation = sourceOfInvocation
        pndlMetaData.campaignInfo = campaignInfo
        pndlMetaData.landingUrl = landingUrl
        pndlMetaData.notificationId = notificationId
        pndlMetaData.notificationCategory = notificationCategory
        pndlMetaData.notificationPriority = notificationPriority
        pndlMetaData.notificationOverride = notificationOverride
        pndlMetaData.productType = productType
        return gson.toJson(pndlMetaData)
    }

    /**
     * username comes from the sprefLoggedInOnce file through getLoggedInUserName.
     * sendFireUpgradeAnalyticsEvent and fireUpgradeRemindMeLaterClickedEvent always pass
     * isOnAppLaunch as false.
     */
    fun getUpgradeMetaData(targetVersion: String?, isOnAppLaunch: Boolean, isForcedUpgrade: Boolean): String {
        val gson = Gson()
        val deviceId = getDeviceId1(KrakenApplication.getApplicationContext())
        val upgradeMetaData = UpgradeMetaData()
        upgradeMetaData.deviceId = deviceId
        upgradeMetaData.channelId = getChannelId()
        upgradeMetaData.username = getLoggedInUserName(KrakenApplication.getApplicationContext())
        upgradeMetaData.userId = PreferenceManager.getInstance().userId.toString()
        upgradeMetaData.isOnAppLaunch = isOnAppLaunch
        upgradeMetaData.isForcedUpdate = isForcedUpgrade
        upgradeMetaData.targetVersion = targetVersion
        return gson.toJson(upgradeMetaData)
    }

    /**
     * Records an API call's duration and source together with device, user and network type;
     * timeDiff is written as a decimal string.
     */
    fun geAPICallMetaData(timeDiff: Long, source: String): String {
        val gson = Gson()
        val deviceId = getDeviceId1(KrakenApplication.getApplicationContext())
        val apiMetaData = ApiCallMetaData()
        apiMetaData.deviceId = deviceId
        apiMetaData.username = getLoggedInUserName(KrakenApplication.getApplicationContext())
        apiMetaData.userId = PreferenceManager.getInstance().userId.toString()
        apiMetaData.timeDiff = timeDiff.toString()
        apiMetaData.source = source
        apiMetaData.networkType = JsonUtility.getNetworkType(KrakenApplication.getApplicationContext())
        return gson.toJson(apiMetaData)
    }

    /**
     * Random version-4 UUID; launchHaptikChatBot uses it as the id of each new web view.
     */
    fun generateRandomUUID(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * The runtime var must hold a ProfilePLOAnalyticsMetadata; an absent or different value makes
     * the cast throw.
     */
    fun getPLOProfileAnalyticsData(): ProfilePLOAnalyticsMetadata {
        return KrakenApplication.getRuntimeVars()["profilePLOAnalyticsMetadata"] as ProfilePLOAnalyticsMetadata
    }

    /**
     * Reads the current charge as a percentage through BatteryManager's capacity property.
     */
    private fun getBatteryPct(): Int {
        val batteryManager = KrakenApplication.getApplicationContext().getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /**
     * Reuses the stored ProfilePLOAnalyticsMetadata when that runtime var exists and otherwise
     * starts a new one. It overwrites the battery, device, user, network, model, vendor, channel,
     * session, time and campaign fields, then sends the object as a user_timing event with id
     * profile/PLO. coroutineScope only wraps a synchronous trackEvents call, so the function
     * returns once the event has been handed off.
     */
    suspend fun sendPLOProfileData() {
        val context = KrakenApplication.getApplicationContext()
        val profilePLOAnalyticsMetadata =
            if (KrakenApplication.getRuntimeVars().containsKey("profilePLOAnalyticsMetadata")) {
                KrakenApplication.getRuntimeVars()["profilePLOAnalyticsMetadata"] as ProfilePLOAnalyticsMetadata
            } else {
                ProfilePLOAnalyticsMetadata()
            }
        profilePLOAnalyticsMetadata.batteryPercentage = getBatteryPct().toString()
        profilePLOAnalyticsMetadata.deviceId = getDeviceId1(context)
        profilePLOAnalyticsMetadata.username =
            PreferenceManager.getInstance(context).userName
        profilePLOAnalyticsMetadata.userId =
            (PreferenceManager.getInstance(context).userId).toString()
        profilePLOAnalyticsMetadata.networkType = (JsonUtility.getNetworkType(context))
        profilePLOAnalyticsMetadata.deviceModel = (Build.MODEL)
        profilePLOAnalyticsMetadata.deviceVendor = (Build.MANUFACTURER)
        profilePLOAnalyticsMetadata.channelId = (getChannelId())
        profilePLOAnalyticsMetadata.sessionId = (RunTimeVarsUtility.getStringRunTimeVar("ssid", ""))
        profilePLOAnalyticsMetadata.time = getCurrentTime()
        profilePLOAnalyticsMetadata.campaignInfo = (RunTimeVarsUtility.getStringRunTimeVar("campaign_info", ""))
        val eventName = "user_timing"
        val eventId = "profile/PLO"
        coroutineScope {
            trackEvents(eventName, eventId, "", Gson().toJson(profilePLOAnalyticsMetadata))
        }
    }

    /**
     * A null errorString leaves out error_message because put drops null values; os_ver is the
     * numeric SDK level.
     */
    fun getRegistrationPageMetadata(initiationPoint: String, inviteCode: String, errorString: String?): String {
        val reqObject = JSONObject()
        try {
            reqObject.put("device_id", getDeviceId1(KrakenApplication.getApplicationContext()))
            reqObject.put("os_ver", Build.VERSION.SDK_INT)
            reqObject.put("initiation_point", initiationPoint)
            reqObject.put("error_message", errorString)
            reqObject.put("invite_code", inviteCode)
        } catch (e: JSONException) {
            e.stackTrace
        }
        return reqObject.toString()
    }

    /**
     * context must be non-null. channelId comes from the argument rather than getChannelId, and
     * geoLocState is the current state as text, which is null when no state is stored.
     */
    fun getPokerAnalyticsMetadata(context: Context?, channelId: Int): String {
        val gson = Gson()
        val metadata = PokerAnalyticsMetadata()
        metadata.userId = PreferenceManager.getInstance(context!!).userId.toString()
        metadata.channelId = channelId
        metadata.ip = getIpAddress()
        metadata.geoLocState = PreferenceManager.getInstance(context).currentState.toString()
        metadata.appsessionId = PreferenceManager.getInstance().getSSID()
        return gson.toJson(metadata)
    }

    /**
     * Same fields as the poker metadata; only geoLocState reads preferences through the given
     * context.
     */
    fun getLudoAnalyticsMetadata(context: Context, channelId: Int): String {
        val gson = Gson()
        val metadata = LudoAnalyticsMetadata()
        metadata.userId = PreferenceManager.getInstance().userId.toString()
        metadata.channelId = channelId
        metadata.ip = getIpAddress()
        metadata.geoLocState = PreferenceManager.getInstance(context).currentState.toString()
        metadata.appsessionId = PreferenceManager.getInstance().getSSID()
        return gson.toJson(metadata)
    }

    /**
     * True only when the configurable splash is enabled, turbo rummy is flagged for the splash,
     * and the image keyed by the hashCode of dynamicSplashImageUrl is already in the image cache.
     */
    fun isTurboRummyDynamicImagesRequired(): Boolean {
        val preferenceManagerInstance = PreferenceManager.getInstance()
        return PreferenceManager.getInstance().isConfigurableSplashEnabled() && PreferenceManager.getInstance().isTurboRummyShownOnSplash && preferenceManagerInstance.checkIfImageExistInGlideCache(preferenceManagerInstance.dynamicSplashImageUrl.hashCode())
    }

    /**
     * Falls back to the same fixed default string that setWebViewUserAgent treats as not yet
     * resolved.
     */
    private fun getUserAgent(): String {
        return RunTimeVarsUtility.getStringRunTimeVar(
            "userAgent",
            "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
        )
    }

    /**
     * Runs one-time setup, which here means resolving the WebView user agent; it creates a
     * WebView, so it must be called on the main thread.
     */
    fun initDataSet() {
        Logger.d(TAG, "initDataSet")
        setWebViewUserAgent()
    }

    /**
     * Resolves the real WebView user agent only when the runtime var is blank or still equals the
     * fixed default, so after a success, later calls only switch debugging off. A non-empty result
     * is stored in runtime vars and in the USER_AGENT preference that getCustomUserAgent and
     * getReverieUserAgent read. An empty result puts the default into runtime vars only.
     */
    private fun setWebViewUserAgent() {
        Logger.d(TAG, "setWebViewUserAgent")
        try {
            val beforeUserAgent =
                RunTimeVarsUtility.getStringRunTimeVar("userAgent")
            Logger.d(TAG, "before_ua:: $beforeUserAgent")
            if (beforeUserAgent.isNullOrBlank() || beforeUserAgent == "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36") {
                Logger.d(TAG, "setWebViewUserAgent")
                // Constructing a WebView loads the WebView provider and must happen on the UI
                // thread; any Throwable from this, errors included, is caught below and leaves the
                // default agent in runtime vars.
                val userAgent = WebView(KrakenApplication.getApplicationContext()).settings.userAgentString
                Logger.i(TAG, "VID USER agent is: $userAgent")
                if (userAgent.isEmpty()) {
                    Logger.d(
                        TAG,
                        "setDefaultUA:: Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
                    )
                    KrakenApplication.updateRuntimeVar(
                        "userAgent",
                        "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
                    )
                } else {
                    Logger.d(
                        TAG,
                        "setNewUA:: $userAgent"
                    )
                    KrakenApplication.updateRuntimeVar(
                        "userAgent",
                        userAgent
                    )
                    PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).unitySharedPrefEditor.putString(
                        "USER_AGENT",
                        userAgent
                    )
                        .apply()
                }
            }
            // Runs on every call, including those that skip resolution, and turns off remote
            // debugging of web contents for every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(false)
        } catch (ex: Throwable) {
            KrakenApplication.updateRuntimeVar(
                "userAgent",
                "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
            )
        }
    }

    /**
     * Returns the add-cash A/B path index. Users below min_user_id use the old-user settings and
     * the rest the new-user ones. A winning path above -1 wins outright; otherwise userId modulo
     * the mod value selects the first path list that contains the remainder. Example: mod 10,
     * paths [[0,1],[4,5]], user 1234 gives 4, so path 1. A non-positive modulus or no match falls
     * back to 0.
     */
    fun getAddCashABPath(): Int {
        val userId = PreferenceManager.getInstance().userId
        if (userId < RunTimeVarsUtility.getIntRunTimeVar("min_user_id")) {
            if (RunTimeVarsUtility.getIntRunTimeVar("winning_path_old_users") > -1) {
                return RunTimeVarsUtility.getIntRunTimeVar("winning_path_old_users")
            } else {
                // The runtime var must be present and its entries must be Long, because contains
                // compares them with the Long remainder.
                val oldUsersVal = KrakenApplication.getRuntimeVars()["paths_for_old_users"] as List<List<Long>>
                val oldUserSize = oldUsersVal.size
                if (RunTimeVarsUtility.getIntRunTimeVar("mod_value_old_user") > 0) {
                    for (index in 0 until oldUserSize) {
                        val mod = userId % RunTimeVarsUtility.getIntRunTimeVar("mod_value_old_user")
                        if (oldUsersVal[index].contains(mod)) {
                            return index
                        }
                    }
                }
            }
        } else {
            if (RunTimeVarsUtility.getIntRunTimeVar("winning_path_new_users") > -1) {
                return RunTimeVarsUtility.getIntRunTimeVar("winning_path_new_users")
            } else {
                val newUsersVal = KrakenApplication.getRuntimeVars()["paths_for_new_users"] as List<List<Long>>
                val newUserSize = newUsersVal.size
                if (RunTimeVarsUtility.getIntRunTimeVar("mod_value_new_user") > 0) {
                    for (index in 0 until newUserSize) {
                        val mod = userId % RunTimeVarsUtility.getIntRunTimeVar("mod_value_new_user")
                        if (newUsersVal[index].contains(mod)) {
                            return index
                        }
                    }
                }
            }
        }
        return 0
    }

    /**
     * Parses the stored configData JSON into ConfigABValue on every call and returns the ordinal
     * of its PAJ path; a null or unparseable config makes this throw.
     */
    fun getPaj2AbPath(): Int {
        val gson = Gson()
        val configData = PreferenceManager.getInstance().configData
        val ab = gson.fromJson<ConfigABValue>(configData, object : TypeToken<ConfigABValue>() {}.type)
        return ab.getPAJBAFABPath().ordinal
    }
    /**
     * device_id is the caller's uniqueId rather than getDeviceId1, journey_id is always empty, and
     * acr_path is computed fresh by getAddCashABPath. Null strings drop their keys.
     */
    fun getAddCashMetadata(
        microAppErrorUrl: String?,
        uniqueId: String?,
        backButtonPressedFrom: String?
    ): String {
        val reqObject = JSONObject()
        try {
            reqObject.put(
                "device_id",
                uniqueId
            )
            reqObject.put(
                "web_url",
                microAppErrorUrl
            )
            reqObject.put(
                "journey_id",
                ""
            )
            reqObject.put("acr_path", getAddCashABPath())
            reqObject.put(
                "device_back_button_pressed_from",
                backButtonPressedFrom
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return reqObject.toString()
    }

    /**
     * Allow-list of add-cash origin ids; any other value, including 0, is rejected.
     */
    fun isValidAddCashOrigin(addCashOrigin: Int): Boolean {
        val EligibleAddCashOrigins = listOf(103, 111, 113, 114, 116, 121, 123)
        return EligibleAddCashOrigins.contains(addCashOrigin)
    }

    /**
     * IAN maps to the in-app origin, PLO and EDO to the EDS-driven origin, and anything else, null
     * included, to the deep-link origin; the result is the Int that the constant's show() returns.
     */
    fun fetchPermissionOriginIdFromDLSource(dlSource: String?): Int {
        return when (dlSource) {
            "IAN" -> PermissionUtility.RC_ORIGIN_IDS.RC_IN_APP_ADD_CASH.show()
            "PLO", "EDO" -> PermissionUtility.RC_ORIGIN_IDS.RC_EDS_DRIVEN_ADD_CASH.show()
            else -> PermissionUtility.RC_ORIGIN_IDS.RC_DEEP_LINK_ADD_CASH.show()
        }
    }

    /**
     * Sets the attribution identity after login or registration and fires the matching event. An
     * empty userId returns before anything changes; otherwise userId must be numeric, because it
     * reaches AppsFlyer through toLong, which throws NumberFormatException. The session id is
     * stored in NAE params, AppsFlyer, runtime vars and preferences, and then loggedInMedium from
     * user preferences selects register or login handling.
     */
    fun fireUtmEvents(
        userId: String,
        sessionId: String,
        isAccessTokenLogin: Boolean
    ) {
        if (userId.isEmpty()) return
        NAEUtilityController.setPersistantParam(
            "userId",
            userId
        )
        NAEUtilityController.setPersistantParam(
            "connection_type",
            JsonUtility.getNetworkType(KrakenApplication.getApplicationContext())
        )
        NAEUtilityController.setParam(
            "sessionId",
            sessionId
        )
        NAEUtilityController.setParam("channelId", "3")
        AppsFlyerUtilityController.setUserId(userId.toLong())
        AppsFlyerUtilityController.setSessionId(sessionId)
        KrakenApplication.updateRuntimeVar("ssid", sessionId)
        PreferenceManager.getInstance().setSSID(sessionId)
        val customInfoBundle = Bundle()
        val loggedInMedium =
            PreferenceManager.getInstance().userSharedPreference.getInt(
                "loggedInMedium", -1
            )
        // Registration always sends register and logs a sign-up; login sends login only for a form
        // login, not for an access-token login. Any other medium, including the -1 default, sends
        // nothing, but utmParams is still removed after the switch.
        when (loggedInMedium) {
            REGISTER_VIA_RC -> {
                addPushTokenToNAE()
                customInfoBundle.putString(
                    "registration_method",
                    "form"
                )
                NAEUtilityController.sendEventWithBundle(
                    "register",
                    customInfoBundle
                )
                FirebaseAnalyticsUtility.logEventSignUp("Email")
            }
            LOGGED_IN_VIA_RC -> {
                customInfoBundle.putString(
                    "login_method",
                    "form"
                )
                addPushTokenToNAE()
                if (!isAccessTokenLogin) {
                    NAEUtilityController.sendEventWithBundle(
                        "login",
                        customInfoBundle
                    )
                }
            }
        }
        NAEUtilityController.removeParam("utmParams")
    }

    /**
     * Logs the upgrade dialog view and, when isFileDownloadPossible is false, a second view event
     * for the download-latest-app button; a null config sends nothing.
     */
    fun sendFireUpgradeAnalyticsEvent(config: UpdateConfigModel?) {
        config?.let {
            trackEvents(
                "view_displayed",
                "upgrade/dialog",
                "",
                getUpgradeMetaData(
                    targetVersion = it.versionName,
                    isOnAppLaunch = false,
                    isForcedUpgrade = isForcedUpgrade(it)
                )
            )

            // The button event is tied to the case where the app cannot download the file itself.
            if (!NativeUtil.isFileDownloadPossible()) {
                trackEvents(
                    "view_displayed",
                    "upgradeDialog/btnDownloadLatestApp",
                    "",
                    getUpgradeMetaData(
                        targetVersion = it.versionName,
                        isOnAppLaunch = false,
                        isForcedUpgrade = isForcedUpgrade(it)
                    )
                )
            }
        }
    }

    /**
     * Logs the remind-me-later click with the same upgrade metadata; a null config does nothing.
     */
    fun fireUpgradeRemindMeLaterClickedEvent(config: UpdateConfigModel?) {
        config?.let {
            trackEvents(
                "clicked",
                "upgradeDialog/btnRemindMeLater",
                "",
                getUpgradeMetaData(
                    targetVersion = it.versionName,
                    isOnAppLaunch = false,
                    isForcedUpgrade = isForcedUpgrade(it)
                )
            )
        }
    }

    /**
     * True when forceUpdateVersions contains the running version literal; a null value throws at
     * the !! and is caught, which gives false.
     */
    fun isForcedUpgrade(updateConfigModel: UpdateConfigModel): Boolean {
        return try {
            val forceUpdateVersion = updateConfigModel.forceUpdateVersions!!
            forceUpdateVersion.contains("400.28")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Opens the store listing through the market scheme with NEW_TASK from the application context
     * and reports whether startActivity succeeded; any failure, such as no store app being
     * present, is recorded and returns false. redirectUserToPlaystore differs: it starts from the
     * current activity and falls back to the web listing.
     */
    fun redirectUserToPlayStore(packageName: String): Boolean {
        var isRedirectionSuccessful = true
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            val context = KrakenApplication.getApplicationContext()
            context.startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            Logger.e(TAG, "redirectUserToPlaystore :: Error in redirecting user to the playstore.. :: Error :: ${ex.message}")
            isRedirectionSuccessful = false
        }
        return isRedirectionSuccessful
    }

    /**
     * When packageName has a launch intent, starts it with data set as the intent URI; otherwise
     * sends the user to the store listing. data is parsed as it is, so it must already be a valid
     * URI.
     */
    fun launchApp(packageName: String, data: String) {
        try {
            val isAppInstalled = checkAppInstalledStatus(packageName)
            if (isAppInstalled) {
                Logger.e(
                    TAG,
                    "launchApp :: App is installed for this Package Name..."
                )
                val applicationContext: Context = KrakenApplication.getApplicationContext()
                val intent = applicationContext.packageManager.getLaunchIntentForPackage(packageName)
                intent?.let {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    it.data = Uri.parse(data)
                    applicationContext.startActivity(intent)
                }
            } else {
                Logger.e(
                    TAG,
                    "launchApp :: Redirecting User to playstore..."
                )
                redirectUserToPlayStore(packageName)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            CrashlyticsUtility.logException(ex)
        }
    }

    /**
     * An app counts as installed only if it has a launch intent, so an installed package without a
     * launcher activity reports false.
     */
    private fun checkAppInstalledStatus(packageName: String): Boolean {
        return try {
            val packageManager = KrakenApplication.getApplicationContext().packageManager
            packageManager.getLaunchIntentForPackage(packageName) != null
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
            false
        }
    }

    /**
     * Substring test that returns true as soon as any entry occurs anywhere in url; an empty array
     * gives false.
     */
    private fun checkForUrl(url: String, urlTypes: Array<String>): Boolean {
        for (urlType in urlTypes) {
            if (url.contains(urlType)) {
                return true
            }
        }
        return false
    }

    /**
     * Tries the market-scheme listing from the current activity and, only on
     * ActivityNotFoundException, retries with the https web listing. With no current activity
     * nothing is started, and the debug log runs in every case.
     */
    fun redirectUserToPlaystore(packageName: String) {
        try {
            val intentPlaystore = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            intentPlaystore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val playstoreActivity = KrakenApplication.getCurrentActivity()
            playstoreActivity?.startActivity(intentPlaystore)
        } catch (anfe: ActivityNotFoundException) {
            val playstoreErrorRedirectionActivity = KrakenApplication.getCurrentActivity()
            playstoreErrorRedirectionActivity?.let {
                val intentGooglePlay = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
                intentGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                playstoreErrorRedirectionActivity.startActivity(intentGooglePlay)
            }
        }
        Logger.d("Deeplinking", "redirecting to playstore")
    }

    /**
     * Only asset-delivery builds report. The event tells NAE whether dynamicRNAssetPack is
     * installed, as the text true or false, along with the user id and the fixed channel and
     * secondary-app codes. Other builds only log an error.
     */
    fun sendMecStatusNaeEvent() {
        if (BuildConfig.DYNAMIC_RN_ASSET_DELIVERY_PS_BUILD) {
            try {

                val customInfoBundle = Bundle()
                customInfoBundle.putString(
                    "eventType",
                    "secondary_app_status"
                )
                customInfoBundle.putString(
                    "userId",
                    PreferenceManager.getInstance().userId.toString()
                )
                customInfoBundle.putString(
                    "channelId",
                    "3"
                )
                customInfoBundle.putString(
                    "secondary_app",
                    "2003"
                )
                val rnStatusValue =
                    AssetDeliveryManager.isPackInstalled("dynamicRNAssetPack").toString()
                customInfoBundle.putString(
                    "available",
                    rnStatusValue
                )

                naeController.sendEventWithBundle(
                    "secondary_app_status",
                    customInfoBundle
                )

            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(
                    "EDS_MEC",
                    "exception while sending nae ${e.cause}"
                )
                CrashlyticsUtility.logException(e)
            }
        } else {
            Logger.e(
                "EDS_MEC",
                "Build config check fail"
            )
        }
    }

    /**
     * Builds the reply to a getNAEData request: AppsFlyer data with each NAE param added as a
     * string, plus geolocation and coordinates from the Unity preferences. The merged object is
     * stored as a JSON string under result.data, so receivers must parse twice, and the reply is
     * addressed with the current module type.
     */
    fun getUnityNaeDataInJson(inputEvent: PGEvent): PGEvent {
        val jobject: JSONObject = NAEUtilityController.getAppsFlyerDataSync()
        val bundle = NAEUtilityController.getParamsSync()
        if (bundle != null) {
            val sets = bundle.keySet()
            for (k in sets) {
                // Bundle values are turned into strings, so numbers and booleans arrive as text
                // and a null value becomes the text null; NAE keys overwrite AppsFlyer keys of the
                // same name.
                jobject.put(k, bundle.get(k).toString())
            }
        }

        val geolocState = PreferenceManager.getInstance().unitySharedPref.getString("geolocation_state", "")
        // geoLocState and state carry the same value and are added only when it is non-empty.
        if(!geolocState.isNullOrEmpty()) {
            jobject.put("geoLocState", geolocState)
            jobject.put("state", geolocState)
        }


        val latitude = PreferenceManager.getInstance().unitySharedPref.getString("latitude", "")
        val longitude = PreferenceManager.getInstance().unitySharedPref.getString("longitude", "")
        // Missing keys yield the empty-string default, so both coordinates are written even when
        // no location is stored.
        if(latitude != null && longitude!= null) {
            jobject.put("longitude", longitude)
            jobject.put("latitude", latitude)
        }
        val currentModuleType = getCurrentModuleType()
        val responseEventInfo =
            EventInfo("getNAEData", currentModuleType)
        val eventData = inputEvent.eventData
        val jsonEvent = JSONObject()
        jsonEvent.put("isSuccess", true)
        val jsonResult = JSONObject()
        jsonResult.put("data", jobject.toString())
        // Here result is a nested object, whereas showNewWithdrawMenu puts a JSON string under
        // result.
        jsonEvent.put("result", jsonResult)
        return PGEvent(
            responseEventInfo,
            jsonEvent.toString(),
            eventData
        )
    }

    /**
     * Assembles registration-flow metadata and adds each optional field only when present: source
     * from the attribution utm_source, checkedValue, landingPage, failure_reason, state and
     * username when non-empty, and the screen sizes unless they are the -1 sentinel.
     * isFallbackPath and device_id are always written. An exception keeps the fields added so far
     * and still returns the JSON.
     */
    fun getRegRevampMetaData(
        username: String?,
        timeDiff: String?,
        landingPage: String?,
        failureReason: String?,
        checkedValue: String?,
        screenHeight: Int,
        screenWidth: Int
    ): String {
        val reqObject = JSONObject()
        try {
            val utmDataSync = NAEUtilityController.getAttributionDataSync()
            if (utmDataSync?.optJSONObject("utmParams") != null) {
                val reqQueryParams = utmDataSync.optJSONObject("utmParams")?.optJSONObject("reqQueryParams")
                if (reqQueryParams != null) {
                    val utmSource = reqQueryParams.optString("utm_source")
                    if (utmSource.isNotEmpty()) {
                        reqObject.put("source", utmSource)
                    }
                }
            }
            if (!TextUtils.isEmpty(checkedValue)) {
                reqObject.put("checkedValue", checkedValue)
            }
            if (!TextUtils.isEmpty(landingPage)) {
                reqObject.put("landingPage", landingPage)
            }
            if (!TextUtils.isEmpty(failureReason)) {
                reqObject.put("failure_reason", failureReason)
            }
            if (screenHeight != -1) {
                reqObject.put("screen_height", screenHeight)
            }
            if (screenWidth != -1) {
                reqObject.put("screen_width", screenWidth)
            }
            var geoLocState = PreferenceManager.getInstance().currentState
            if (geoLocState == null) {
                geoLocState = ""
            }
            if(!TextUtils.isEmpty(geoLocState)) {
                reqObject.put("state", geoLocState)
            }
            val isFallbackPath = PreferenceManager.getInstance().getFallbackAbConfig()
            reqObject.put("isFallbackPath", isFallbackPath)
            if(!TextUtils.isEmpty(username)) {
                reqObject.put("username", username)
            }
            val deviceId = getDeviceId1(KrakenApplication.getApplicationContext())
            reqObject.put("device_id", deviceId)
            if(!TextUtils.isEmpty(timeDiff)) {
                reqObject.put("time_diff", timeDiff)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return reqObject.toString()
    }

    /**
     * failureCode is written into the timeDiff field; the tracking helpers at the end pass -1 for
     * a failure and 0 for a shown tutorial. Returns null if building throws.
     */
    fun getTutorialLoadMetaData(failureCode: Long, sourceScreen: String?, failureReason: String?): String? {
        try{
            val gson = Gson()
            val deviceId = getDeviceId1(KrakenApplication.getApplicationContext())
            val mTutorialLoadMetaData = LoadTutorialAnalyticsMetaData()
            mTutorialLoadMetaData.deviceId = deviceId
            mTutorialLoadMetaData.sourceScreen = sourceScreen
            mTutorialLoadMetaData.failureReason = failureReason
            mTutorialLoadMetaData.username =
                PreferenceManager.getInstance().userName
            mTutorialLoadMetaData.userId =
                PreferenceManager.getInstance().userId.toString()
            mTutorialLoadMetaData.timeDiff = failureCode.toString()
            return gson.toJson(mTutorialLoadMetaData)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * messageType becomes type, and messageTimeLag becomes timeDiff as a decimal string.
     */
    fun getEDSTutorialMessageMetaData(context: Context, messageTimeLag: Long,messageType:Int): String {
        val gson = Gson()
        val deviceId = getDeviceId1(context)
        val mTutorialLoadMetaData = EDSTutorialMessageAnalyticsMetaData()
        mTutorialLoadMetaData.type = messageType
        mTutorialLoadMetaData.deviceId = deviceId
        mTutorialLoadMetaData.username = PreferenceManager.getInstance(context).userName
        mTutorialLoadMetaData.userId = PreferenceManager.getInstance(context).userId.toString()
        mTutorialLoadMetaData.timeDiff = messageTimeLag.toString()
        return gson.toJson(mTutorialLoadMetaData)
    }

    /**
     * Reads minWithdrawalAmount from the given user JSON; blank input, invalid JSON, or a missing
     * or non-numeric key all fall back to the minWithdrawalAmount runtime var. For example,
     * {"minWithdrawalAmount": 100} gives 100.0.
     */
    fun getMinWithdrawalAmount(userData: String?): Double {
        if (userData != null && !userData.isEmpty() && !userData.isBlank()) {
            var minWithdrawalAmount: Double
            try {
                val userDataJson = JSONObject(userData)
                Logger.e(TAG, "getMinWithdrawalAmount :: UserData Json is $userDataJson")
                minWithdrawalAmount = userDataJson.getDouble("minWithdrawalAmount")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(
                    TAG,
                    "getMinWithdrawalAmount :: Returning Try Catch Min Amount as Zk Data :: " + KrakenApplication.getRuntimeVars()["minWithdrawalAmount"]
                )
                minWithdrawalAmount = RunTimeVarsUtility.getDoubleRunTimeVar("minWithdrawalAmount")
            }
            return minWithdrawalAmount
        }
        Logger.e(
            TAG,
            "getMinWithdrawalAmount :: Returning Min Amount as Zk Data :: " + KrakenApplication.getRuntimeVars()["minWithdrawalAmount"]
        )
        return RunTimeVarsUtility.getDoubleRunTimeVar("minWithdrawalAmount")
    }

    fun getRNLaunchStatus(): Boolean {
        return isRNViewLoaded
    }

    /**
     * Logs the new value to Crashlytics before updating the flag, so crash reports carry the RN
     * load state.
     */
    fun setRNLaunchStatus(isRNViewLoaded: Boolean) {
        CrashlyticsUtility.logError("setRNLaunchStatus = $isRNViewLoaded")
        NativeUtil.isRNViewLoaded = isRNViewLoaded
    }

    /**
     * Opaque URIs such as mailto forms are refused, because Uri.getQueryParameter throws on them.
     * Null or opaque input records a non-fatal and returns the empty string, while a hierarchical
     * URI without the key returns null, so callers see two different empty results.
     */
    fun getUriQueryParameter(uri: Uri?, queryKey: String): String? {
        if (uri != null && !uri.isOpaque) {
            return uri.getQueryParameter(queryKey)
        }
        CrashlyticsUtility.logException(Exception("Deeplink URI issue InputQuery = $uri :: QueryKey = $queryKey"))
        return ""
    }

    /**
     * Reads from the userSessionVars map in runtime vars and turns the value into a string; a
     * missing map, a missing key or a map of the wrong type all give the empty string.
     */
    fun getUserSessionVar(key: String): String {
        return try {
            val userSessionVars = KrakenApplication.getRuntimeVars()["userSessionVars"] as HashMap<String, Any>
            userSessionVars[key]?.toString() ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * A stored value that is not a Boolean throws ClassCastException, which is caught, so the
     * result is false rather than an error.
     */
    fun getUserSessionVarBoolean(key: String): Boolean {
        var value = false
        try {
            Logger.d(TAG, "getUserSessionVarBoolean:: key:: $key")
            val userSessionVars = KrakenApplication.getRuntimeVars()["userSessionVars"] as HashMap<String, Any>
            val sessionValue = userSessionVars[key]
            Logger.d(TAG, "getUserSessionVarBoolean:: value:: $sessionValue")
            if (sessionValue != null) {
                value = sessionValue as Boolean
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * The map must already exist in runtime vars, since this never creates it and the cast throws
     * otherwise. It is changed in place and put back under the same key.
     */
    fun setUserSessionVar(key: String, value: Any) {
        val userSessionVars = KrakenApplication.getRuntimeVars()["userSessionVars"] as HashMap<String, Any>
        userSessionVars[key] = value
        KrakenApplication.getRuntimeVars()["userSessionVars"] = userSessionVars
    }

    /**
     * Same precondition as setUserSessionVar; removing an absent key leaves the map unchanged.
     */
    fun removeUserSessionVar(key: String) {
        val userSessionVars = KrakenApplication.getRuntimeVars()["userSessionVars"] as HashMap<String, Any>
        userSessionVars.remove(key)
        KrakenApplication.getRuntimeVars()["userSessionVars"] = userSessionVars
    }

    /**
     * Returns true at once when the saved target version differs from XML_versionName, ignoring
     * case. Otherwise the minutes since prevReminderTime must reach reminderInterval times 60, so
     * 1.5 means 90 minutes, and reminderCount must still be below the configured maximum. Example:
     * 100 minutes elapsed, interval 1.5, count 2 of 3 gives true. No stored data, which
     * getUpgradeReminderData reports only on an exception, gives false.
     */
    fun shouldRemindForUpgrade(): Boolean {
        val reminderData = getUpgradeReminderData()
        reminderData?.let { data ->
            data.targetVersion?.let {
                if (!it.equals(RunTimeVarsUtility.getStringRunTimeVar("XML_versionName"), ignoreCase = true)) {
                    return true
                }
            }

            val prevTime = data.prevReminderTime
            val currentTime = Date().time

            val diff = currentTime - prevTime

            // Integer division truncates, so 89.9 minutes counts as 89 and stays under a 90-minute
            // interval.
            val minutes = (diff / (1000 * 60)).toInt()

            val reminderInterval =
                (RunTimeVarsUtility.getFloatRunTimeVar("reminderInterval") * 60).toInt()
            if (minutes < reminderInterval) return false

            val reminderCount = data.reminderCount
            val maxRemainderCount = RunTimeVarsUtility.getIntRunTimeVar("reminderCount")
            if (reminderCount >= maxRemainderCount) return false

            return true
        } ?: run {
            return false
        }
    }

    /**
     * True when a location was saved within INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS, whose
     * default of 7,200,000 ms is two hours, and its saved data is non-blank. A zero or missing
     * timestamp, stale data or any exception gives false.
     */
    fun isPrevLocationAvailable(): Boolean {
        try {
            val timeOfLocFetch =
                PreferenceManager.getInstance().unitySharedPref.getLong(
                    "lastLocTime",
                    0L
                )
            val prevLocationData =
                PreferenceManager.getInstance().unitySharedPref.getString(
                    "lastLocData",
                    ""
                )

            if (timeOfLocFetch > 0) {
                if ((System.currentTimeMillis() - timeOfLocFetch) < RunTimeVarsUtility.getLongRunTimeVar("INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS",
                        7200000L
                    )) {
                    if (!prevLocationData.isNullOrBlank()) return true
                }
            }
        } catch (e: Exception) {
            //skip exception
        }
        return false
    }

    /**
     * profileGreenDotAB must be present, because the cast to a non-null type throws before
     * checkSinglePathUserAB's null check can apply.
     */
    fun isProfileGreenDotEnabled(): Boolean {
        return checkSinglePathUserAB(KrakenApplication.getRuntimeVars()["profileGreenDotAB"] as SinglePathUserAB)
    }

    /**
     * Puts the user in the test path when the id lies within minUserId..maxUserId, where a
     * maxUserId of 0 means no upper bound, and isRemainderInTestPath accepts userId modulo
     * modValue. Example: min 1000, max 0, mod 10; user 1234 is checked with remainder 4. A null
     * config or an id out of range gives false.
     */
    fun checkSinglePathUserAB(singlePathUserAB: SinglePathUserAB?): Boolean {
        if (singlePathUserAB == null) {
            return false
        }
        val userId = PreferenceManager.getInstance().userId
        val minUserId = singlePathUserAB.minUserId
        val maxUserId = singlePathUserAB.maxUserId
        if (userId >= minUserId && (maxUserId == 0L || userId <= maxUserId)) {
            return singlePathUserAB.isRemainderInTestPath((userId % singlePathUserAB.modValue).toInt())
        }
        return false
    }

    fun isRCLiteFlavour(): Boolean {
        return FlavorManager.isRCLiteFlavor()
    }

    /**
     * RC flavours are checked first, against the RC fragments, then MEC flavours against the FT
     * fragments; a flavour that is neither returns false.
     */
    fun isResetPasswordUrl(url: String): Boolean {
        if (FlavorManager.isAnyRCFlavor()) {
            return checkForUrl(url, RC_RESET_PASSWORD_URL_TYPES)
        }
        if (FlavorManager.isAnyMECFlavor()) {
            return checkForUrl(url, FT_RESET_PASSWORD_URL_TYPES)
        }
        return false
    }

    /**
     * Case-insensitive substring check against the two add-cash paths held in runtime vars and the
     * showAddCashPage.html page; the fields of the same names in this object are not consulted.
     */
    fun isAddCashURL(url: String): Boolean {
        return url.lowercase(Locale.ROOT).contains(RunTimeVarsUtility.getStringRunTimeVar("acrMicroAppUrl").lowercase(Locale.ROOT)) ||
            url.lowercase(Locale.ROOT).contains(RunTimeVarsUtility.getStringRunTimeVar("acrGtMicroAppUrl").lowercase(Locale.ROOT)) ||
            url.lowercase(Locale.ROOT).contains("showAddCashPage.html".lowercase(Locale.ROOT))
    }

    /**
     * A deep link is dropped when any one of these holds: the forced-upgrade dialog is showing,
     * add cash is in progress, the game table state is beyond not-open, a download is in progress,
     * or game_identifier equals the text CARROM. checkAndSendDLFailureEvent reports reasons for a
     * similar but separate set of checks, so change the two together.
     */
    fun isDeepLinkToBeDiscarded(): Boolean {
        return KrakenApplication.getRuntimeVars()["upgradeDialogState"] == RummyEnums.UpgradeDialogStage.FORCE_UPGRADE.ordinal ||
            KrakenApplication.getRuntimeVars()["isAddCashInProgress"] == true ||
            RunTimeVarsUtility.getIntRunTimeVar("gameTableState", 0) > RummyEnums.GameTableState.GAME_TABLE_NOT_OPEN.ordinal ||
            KrakenApplication.getRuntimeVars()["isDownloadInProgress"] == true ||
            KrakenApplication.getRuntimeVars()["game_identifier"] == "CARROM"
    }

    /**
     * Starts AddCashPermissionActivity from the current activity, reordering an existing instance
     * to the front, and suppresses the transition animation by passing zero for both animations.
     */
    fun launchAddCashPermissionActivity(bundle: Bundle) {
        Logger.d(
            TAG,
            "launchAddCashPermissionActivity"
        )
        val i = Intent(KrakenApplication.getCurrentActivity(), AddCashPermissionActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        i.putExtras(bundle)
        KrakenApplication.getCurrentActivity()?.startActivity(i)
        KrakenApplication.getCurrentActivity()?.overridePendingTransition(0, 0)
    }

    /**
     * Expects data as JSON with title and message; a missing key or bad JSON is caught and nothing
     * opens. The chooser titled Share is always shown, and only when there is a current activity.
     */
    fun launchShareIntent(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val mIntent = Intent(Intent.ACTION_SEND)
            mIntent.type = "text/plain"
            mIntent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.getString("title"))
            mIntent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("message"))
            KrakenApplication.getCurrentActivity()?.let {
                it.startActivity(Intent.createChooser(mIntent, "Share"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the chat URL from mrcUrl, the chat_with_us_url runtime var, the URL-encoded invokeMsg
     * and the extra query pairs from jsonArgs. It then asks Unity over the bridge to open the URL
     * in a full-screen portrait web view with a new id. No reply is expected, so the callback info
     * is na/na.
     */
    fun launchHaptikChatBot(invokeMsg: String, jsonArgs: String) {
        val url = UrlUtility.mrcUrl + RunTimeVarsUtility.getStringRunTimeVar("chat_with_us_url") +
            "?message=" + URLEncoder.encode(invokeMsg, "UTF-8") + getQueryString(jsonArgs)
        val eventInfo = EventInfo("UNITY_CREATE_WEBVIEW", "unity_native_callback")
        val callbackInfo = EventInfo("na", "na")
        val payload = JSONObject().apply { put("url", url) }
        payload.put("webviewId", generateRandomUUID())
        payload.put("webviewType", "FULLSCREEN")
        payload.put("orientation", "portrait")
        DynamicFeatureCommunicator.requestUnityBridge(
            Gson().toJson(eventInfo),
            payload.toString(),
            Gson().toJson(callbackInfo)
        )
    }

    // Builds "&key=value" pairs from the JSON arguments, skipping "invokeMsg"
    private fun getQueryString(jsonArgs: String): String {
        // Keys that contain invokeMsg anywhere are skipped, values are URL-encoded, and the
        // trailing ampersand is cut, so {"a":"1","b":"c d"} gives &a=1&b=c+d. An empty object
        // leaves only the ampersand and returns the empty string; a parse failure also returns it,
        // since nothing was appended.
        val sb = StringBuilder()
        try {
            val argsJson = JSONObject(jsonArgs)
            val keys = argsJson.keys()
            sb.append("&")
            while (keys.hasNext()) {
                val key = keys.next()
                if (key.contains("invokeMsg")) {
                    continue
                }
                sb.append(key)
                sb.append("=")
                sb.append(URLEncoder.encode(argsJson.get(key).toString(), "UTF-8"))
                sb.append("&")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
        if (sb.isEmpty()) {
            return ""
        }
        return sb.substring(0, sb.length - 1)
    }

    /**
     * RC flavours go to onboarding. MEC and poker flavours launch RN, adding REORDER_TO_FRONT
     * unless this is the first MEC launch, so an existing RN activity is reused.
     */
    fun launchLoginActivity(context: Context = KrakenApplication.getApplicationContext()) {
        if (!FlavorManager.isAnyMECFlavor() && !FlavorManager.isAnyPokerFlavor()) {
            launchOnboardingActivity(context)
        } else {
            launchRN(
                context,
                flag = if (RunTimeVarsUtility.getBooleanRunTimeVar("isMECFirstLaunch", false)) Intent.FLAG_ACTIVITY_NEW_TASK else Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
            )
        }
    }

    /**
     * Loads the saved reminder data and creates and saves a default UpgradeReminderData when
     * nothing is stored or the JSON parses to null. Malformed JSON throws inside Gson and is
     * caught, giving null, which shouldRemindForUpgrade treats as no reminder.
     */
    fun getUpgradeReminderData(): UpgradeReminderData? {
        try {
            val sharedPreferencesInstance = PreferenceManager.getInstance()
            val gson = Gson()
            val upgradeReminderData = sharedPreferencesInstance.upgradeReminderDataStr
            var reminderData: UpgradeReminderData? = null

            if (upgradeReminderData.isNullOrBlank()) {
                reminderData = UpgradeReminderData()
                saveUpgradeDataInSP(reminderData)
            } else {
                reminderData = gson.fromJson<UpgradeReminderData>(upgradeReminderData, object : TypeToken<UpgradeReminderData>() {}.type)
                reminderData?.let { data ->
                } ?: run {
                    reminderData = UpgradeReminderData()
                    saveUpgradeDataInSP(reminderData!!)
                }
            }
            return reminderData
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Replaces the whole stored reminder JSON.
     */
    private fun saveUpgradeDataInSP(upgradeReminderData: UpgradeReminderData) {
        val sharedPreferencesInstance = PreferenceManager.getInstance()
        val gson = Gson()
        sharedPreferencesInstance.setUpgradeReminderDataStr(gson.toJson(upgradeReminderData))
    }

    /**
     * Compares the last logged-in user id, 0 when there is none, with upgradeBeforeLoginABConfig.
     * Ids within min..max use the old-user winner and ids above max the new-user winner. A winner
     * of 0 means upgrade before login and 1 means after; any other value falls back to the modulo
     * test on path list 0. Ids below min, or an absent config, give false.
     */
    fun shouldUpgradeBeforeLogin(): Boolean {
        val upgradeBeforeLoginABModel = KrakenApplication.getRuntimeVars()["upgradeBeforeLoginABConfig"] as? UpgradeBeforeLoginABModel
            ?: return false
        // LAST_LOGGED_IN_USER_ID comes from sprefLoggedInOnce rather than from the current
        // session, so the decision is available before login.
        val userSharedPref = PreferenceManager.getInstance().getLong(KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce", "LAST_LOGGED_IN_USER_ID", 0L)
        val userId = userSharedPref ?: 0L
        if (userId >= upgradeBeforeLoginABModel.min_user_id && userId <= upgradeBeforeLoginABModel.max_user_id) {
            val winning_path_old_users = upgradeBeforeLoginABModel.winning_path_old_users
            if(winning_path_old_users == 0) return true
            if(winning_path_old_users == 1) return false
            val old_user_path = upgradeBeforeLoginABModel.paths_for_old_users
            return matchesModForUpgradeAB(old_user_path, 0, userId, upgradeBeforeLoginABModel.mod_value_old_user)
        } else if (userId > upgradeBeforeLoginABModel.max_user_id) {
            val winning_path_new_users = upgradeBeforeLoginABModel.winning_path_new_users
            if(winning_path_new_users == 0) return true
            if(winning_path_new_users == 1) return false
            val new_user_path = upgradeBeforeLoginABModel.paths_for_new_users
            return matchesModForUpgradeAB(new_user_path, 0, userId, upgradeBeforeLoginABModel.mod_value_new_user)
        }
        return false
    }

    /**
     * Mirror of shouldUpgradeBeforeLogin with the meanings of winners 0 and 1 swapped and path
     * list 1 used, so with a fixed winner exactly one of the two returns true.
     */
    fun shouldUpgradeAfterLogin(): Boolean {
        val upgradeBeforeLoginABModel = KrakenApplication.getRuntimeVars()["upgradeBeforeLoginABConfig"] as? UpgradeBeforeLoginABModel
            ?: return false
        val userSharedPref = PreferenceManager.getInstance().getLong(KrakenApplication.getApplicationContext(),
            "sprefLoggedInOnce", "LAST_LOGGED_IN_USER_ID", 0L)
        val userId = userSharedPref ?: 0L
        if (userId >= upgradeBeforeLoginABModel.min_user_id && userId <= upgradeBeforeLoginABModel.max_user_id) {
            val winning_path_old_users = upgradeBeforeLoginABModel.winning_path_old_users
            if(winning_path_old_users == 0) return false
            if(winning_path_old_users == 1) return true
            val old_user_path = upgradeBeforeLoginABModel.paths_for_old_users
            return matchesModForUpgradeAB(old_user_path, 1, userId, upgradeBeforeLoginABModel.mod_value_old_user)
        } else if (userId > upgradeBeforeLoginABModel.max_user_id) {
            val winning_path_new_users = upgradeBeforeLoginABModel.winning_path_new_users
            if(winning_path_new_users == 0) return false
            if(winning_path_new_users == 1) return true
            val new_user_path = upgradeBeforeLoginABModel.paths_for_new_users
            return matchesModForUpgradeAB(new_user_path, 1, userId, upgradeBeforeLoginABModel.mod_value_new_user)
        }
        return false
    }

    /**
     * True when userId modulo modValue appears in pathsList[upgradePathID]. Example: user 1005,
     * mod 4, lists [[1,3],[0,2]]: remainder 1 is in list 0, so the before-login check is true and
     * the after-login check false. An absent list, or a modValue of 0 or less, gives false.
     */
    private fun matchesModForUpgradeAB(
        pathsList: List<List<Int>>,
        upgradePathID: Int,
        userId: Long,
        modValue: Int
    ): Boolean {
        if(pathsList.size > upgradePathID && modValue > 0) {
            for(i in pathsList[upgradePathID].indices) {
                if((userId % modValue).toInt() == pathsList[upgradePathID][i]) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Checks the blocking states in a fixed priority order and reports only the first that
     * applies: upgrade dialog state 2, add cash, an open game table, a download, then absent RC
     * lobby assets. It then sends a deepLinking/deepLinkDiscarded action_failed event whose
     * metadata uses the reason as both failure reason and error code, with the inferred deep link
     * and its campaign_info. Nothing is sent when no reason applies.
     */
    fun checkAndSendDLFailureEvent() {
        val failureReason: String? =
            if (KrakenApplication.getRuntimeVars()["upgradeDialogState"] == 2) {
                "FORCE_UPGRADE_DIALOG_OPEN"
            } else if (KrakenApplication.getRuntimeVars()["isAddCashInProgress"] == true) {
                "ADD_CASH_OPEN"
            } else if (((KrakenApplication.getRuntimeVars()["gameTableState"] ?: 0) as Int) > 0) {
                "GAME_TABLE_OPEN"
            } else if (KrakenApplication.getRuntimeVars()["isDownloadInProgress"] == true) {
                "DOWNLOAD_IN_PROGRESS_OPEN"
            } else if (!areRCLobbyAssetsAvailable()) {
                "RC_ASSETS_UNAVAILABLE"
            } else {
                null
            }
        if (failureReason != null) {
            // A null inferred URI is written as the text null and yields no campaign_info.
            val inferredUri = DeepLinkRepository.getInferredUri()
            Logger.i(TAG, "checkAndSendDLFailureEvent: ")
            val eventData = JSONObject().apply {
                put(
                    "metadata",
                    getDLMetadata(
                        failureReason,
                        failureReason,
                        inferredUri.toString(),
                        DeepLinkRepository.dlSource,
                        inferredUri?.getQueryParameter("campaign_info"),
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                )
            }
            eventData.put("timeStamp", System.currentTimeMillis())
            eventData.put("eventId", "deepLinking/deepLinkDiscarded")
            eventData.put("eventName", "action_failed")
            AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(eventData.toString()))
        }
    }

    /**
     * MEC flavours start the RN intent. Other flavours first put a new KrakenCoreAppDataHelper
     * into the static coreAppDataHelper field of OnboardingComManager by reflection, then start
     * PlaceholderActivity. Reflection failures, such as the class not being present, are not
     * caught and reach the caller.
     */
    fun launchSplashScreen(context: Context) {
        val intent: Intent = if (FlavorManager.isAnyMECFlavor()) {
            DynamicFeatureCommunicator.RNIntent
        } else {
            val kh = Class.forName("com.bralanor.onboarding.communication.OnboardingComManager")
            val declaredFieldKrakenCoreAppDataHelper = kh.getDeclaredField("coreAppDataHelper")
            // The field is not public, so access is forced; set(null, ...) works only because the
            // field is static.
            declaredFieldKrakenCoreAppDataHelper.setAccessible(true)
            val rev = KrakenCoreAppDataHelper()
            declaredFieldKrakenCoreAppDataHelper.set(null, rev)
            Intent().setClassName(
                "com.pokercircle.android",
                "com.bralanor.onboarding.placeholder.ui.PlaceholderActivity"
            )
        }
        context.startActivity(intent)
    }

    /**
     * Opens whatsapp_chatbot_url with the URL-encoded text as its text query, through a plain VIEW
     * intent that any handler of that URL may take; nothing happens when there is no current
     * activity.
     */
    fun launchWatsAppChatBot(text: String) {
        val url: String =
            RunTimeVarsUtility.getStringRunTimeVar("whatsapp_chatbot_url") + "?text=" + URLEncoder.encode(text, "UTF-8")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(url))
        KrakenApplication.getCurrentActivity()?.startActivity(intent)
    }

    /**
     * When the messaging app is installed, data is opened as a VIEW URI after every double quote
     * is removed, which turns a JSON-quoted URL string into a plain one; otherwise the user is
     * sent to the app's store listing.
     */
    fun launchWhatsAppShare(data: String) {
        val isWhatsAppAvailable: Boolean = checkWhatsAppInstalledStatus()
        if (isWhatsAppAvailable) KrakenApplication.getCurrentActivity()?.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(data.replace("\"", ""))
            )
        ) else redirectUserToPlaystore("com.whatsapp")
    }

    /**
     * Expects JSON with mobile and message, builds a send link with the message URL-encoded, and
     * pins the intent to the com.whatsapp package. Bad JSON is caught, and a missing app leads to
     * the store listing instead.
     */
    fun launchWhatsAppRemind(data: String) {
        val isWhatsAppAvailable: Boolean = checkWhatsAppInstalledStatus()
        if (isWhatsAppAvailable) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                val jsonObject = JSONObject(data)
                val url = "https://api.whatsapp.com/send?phone=" + jsonObject.getString("mobile") + "&text=" + URLEncoder.encode(
                    jsonObject.getString("message"),
                    "UTF-8"
                )
                intent.setPackage("com.whatsapp")
                intent.setData(Uri.parse(url))
                KrakenApplication.getCurrentActivity()?.startActivity(intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            redirectUserToPlaystore("com.whatsapp")
        }
    }

    /**
     * The activity argument is ignored; both overloads perform the same cleanup.
     */
    fun cleanUpAndUpdateValuesBeforeSwitchingToRC(activity: Activity) {
        cleanUpAndUpdateValuesBeforeSwitchingToRC();
    }

    /**
     * Stops EDS message processing, clears queued messages, closes the notifier request handler,
     * marks post-login registration and sets the tutorial path to IGD before control moves to RC.
     */
    fun cleanUpAndUpdateValuesBeforeSwitchingToRC() {
        EDSUtility.setProcessMessageFlag(false)
        EdsMessageHandler.clearMessageQueue()
        EDSUtility.closeNotifierRequestHandler()
        EdsMessageHandler.isPostLoginRegister = true
        KrakenApplication.updateRuntimeVar("USER_TUTORIAL_PATH", "IGD")
    }

    /**
     * Returns external storage availability
     */
    fun isExternalStorageAvailable(context: Context): String {
        // Returns the text true or false rather than a Boolean. On API 33 and later,
        // READ_MEDIA_IMAGES must be granted. Below that, WRITE_EXTERNAL_STORAGE must be granted,
        // except that API 29 to 32 skip the permission. In each accepted case the answer is
        // whether external storage is mounted, and isFileDownloadPossible compares the text
        // ignoring case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.READ_MEDIA_IMAGES"
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED
                ).toString()
            } else {
                CrashlyticsUtility.logError("External Storage permission is Not available for SDK 33 device...")
            }
            return "false"
        } else {
            if ((ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED
                ).toString()
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED
                ).toString()
            } else {
                CrashlyticsUtility.logError("External Storage permission is Not available for below SDK 33 device...")
            }

            return "false"
        }
    }

    /**
     * Returns the download provider's enabled setting, where 0 is COMPONENT_ENABLED_STATE_DEFAULT;
     * getApplicationEnabledSetting throws IllegalArgumentException when that package is not
     * present.
     */
    fun isDownloadManagerAvailable(context: Context): Int {
        return context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
    }

    /**
     * Requires the storage check to answer true and the download provider to be in state 0
     * exactly; any other state, including an explicit enabled state of 1, makes this false.
     */
    fun isFileDownloadPossible(): Boolean {
        return isExternalStorageAvailable(KrakenApplication.getApplicationContext()).equals("true", ignoreCase = true) &&
            isDownloadManagerAvailable(KrakenApplication.getApplicationContext()) == 0
    }

    /**
     * Shows a full-screen, non-cancelable disconnect dialog over the web view activity while it is
     * not finishing, otherwise over the current activity; if neither exists, the !! throws and is
     * logged. Retry reloads url through operation and closes the dialog only when the network is
     * connected, and otherwise shows a toast. Releasing the back key finishes the activity, and
     * the listener returns true, consuming every key while the dialog is up.
     */
    fun handleDisconnection(url: String, operation: WebviewOperation?) {
        Logger.i("NativeUtil", "handling disconnection")
        try {
            val activity = KrakenApplication.getWebviewActivity()?.takeIf { !it.isFinishing } ?: KrakenApplication.getCurrentActivity()!!
            val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.discon_view)
            val retryBtn = dialog.findViewById<View>(R.id.btnRetry) as Button
            retryBtn.setOnClickListener {
                try {
                    if (ConnectionStatusReceiver.isNetworkConnected) {
                        operation?.loadUrlIntoWebview(url)
                        dialog.dismiss()
                    } else {
                        Toast.makeText(activity, "Still Disconnected", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: java.lang.Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    activity.finish()
                    dialog.dismiss()
                }
                true
            })
            // The dialog is shown only on an activity that is not finishing, and its window is
            // then stretched to the full display size.
            if (activity.isFinishing == false) {
                dialog.show()
                dialog.window?.setLayout(activity.windowManager.defaultDisplay.width, activity.windowManager.defaultDisplay.height)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * True only when the top of the activity stack is the Unity activity; an empty stack gives
     * false.
     */
    fun isRummyGameRunning(): Boolean {
        val activityStack = KrakenApplication.getActivityStack()
        return if (activityStack.isNotEmpty()) {

            DynamicFeatureCommunicator.checkIfActivityUnity(
                activityStack[activityStack.size - 1]
            )
        } else false
    }

    /**
     * Loads a native library from the app's files directory through SoLoader. Builds that bundle
     * the Unity .so return false at once. Otherwise the files directory is prepended as a search
     * source, so it is searched before the sources already registered, and the result is whatever
     * loadLibrary reports. Link, I/O and other exceptions are printed and give false.
     */
    fun loadNativeFile(context: Context, nativeFileName: String?): Boolean {
        var isLoaded = false

        val isSoSupportInApk = BuildConfig.IS_UNITY_SO_BUNDLED

        if (isSoSupportInApk) {
            Logger.d("loadNativeFile", "RN- SO file is already bundled")
            return false
        }

        try {
            val soDirectory =
                File(context.filesDir.path)
            SoLoader.prependSoSource(
                DirectorySoSource(
                    soDirectory,
                    1
                )
            )

            isLoaded = SoLoader.loadLibrary(
                nativeFileName,
                0
            )
        } catch (ule: UnsatisfiedLinkError) {
            ule.printStackTrace()
        } catch (io: IOException) {
            io.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return isLoaded
    }

    /**
     * Unlike JSONObject.optString, returns null rather than the empty string when the key is
     * absent or the lookup fails.
     */
    fun optString(jsonObj: JSONObject, key: String): String? {
        var value: String? = null
        try {
            value = jsonObj.getString(key)
        } catch (e: Exception) {
        }
        return value
    }

    /**
     * Forwards the attribution JSON to the NAE controller, then posts a storage event on the event
     * bus that asks for KEY_APPSFLYER_ATTRIBUTION_RECEIVED to be set to true in sprefLoggedInOnce.
     * The flag is written by the handler of spevent, not here.
     */
    fun processAppsflyerAttributionResults(appsFlyerJSon: JSONObject) {
        Logger.i(TAG, "processAppsflyerAttributionResults :: $appsFlyerJSon")
        NAEUtilityController.createInstance(KrakenApplication.getApplicationContext())
            .onAppsflyerAttributionDataAvailable(appsFlyerJSon)
        val requestArray = JSONArray()
        requestArray.put(
            RouterUtility.createSingleSPRequest(
                "sprefLoggedInOnce",
                "boolean",
                "set",
                "KEY_APPSFLYER_ATTRIBUTION_RECEIVED",
                "true"
            )
        )
        val spPayload = JSONObject()
        spPayload.put("requestArray", requestArray)
        val eventBus: PGEventBus = KrakenApplication.getEventBus()
        val eventInfo = EventInfo("spevent", "storage")
        val payload = spPayload.toString()
        val callbackInfo = EventInfo("na", "na")
        eventBus.postEvent(PGEvent(eventInfo, payload, callbackInfo))
    }

    /**
     * Rebuilds the payment module with the current user id, the _FT suffix, user agent, origin and
     * geolocation headers, and production settings. It needs a current activity; without one
     * nothing is created.
     */
    private fun reInitPaymentModuleForRN() {
        val paymentConfig = PaymentConfig(
            PreferenceManager.getInstance().userId.toString(),
            "_FT",
            hashMapOf(
                "User-Agent" to getCustomUserAgent(),
                "origin" to UrlUtility.mrcUrl,
                "geoLocState" to PreferenceManager.getInstance().currentState.toString()
            ),
            UrlUtility.reverieBaseUrl,
            JuspayConfig("MERCHANT_ID_PLACEHOLDER", "CLIENT_ID_PLACEHOLDER", "prod"),
            "prod"
        )
        val currentActivity = KrakenApplication.getCurrentActivity()
        if (currentActivity != null) {
            ModuleFactory.createPaymentModule(currentActivity, paymentConfig, KrakenApplication.getEventBus())
        }
    }

    /**
     * Requires startTime in extras and returns early without it. It then rebuilds the payment
     * module, replaces startTime with appSwitchTime as elapsed milliseconds (start 10000 and now
     * 12500 give 2500) and updates connection_type. Events go to NAE and AppsFlyer only when to is
     * 2 or 6; a missing to reads as 0 and sends nothing, though the caller's extras have already
     * been changed.
     */
    fun sendNAEEventForAppSwitch(extras: Bundle) {
        Logger.e(TAG, "sendNAEEventForAppSwitch ::")
        if (!extras.containsKey("startTime")) {
            return
        }
        reInitPaymentModuleForRN()
        extras.putLong("appSwitchTime", System.currentTimeMillis() - extras.getLong("startTime"))
        extras.remove("startTime")
        naeController.setPersistantParam(
            "connection_type",
            JsonUtility.getNetworkType(KrakenApplication.getApplicationContext())
        )
        if (extras.getInt("to") == 2 || extras.getInt("to") == 6) {
            naeController.sendEventWithBundle("switchapp", extras)
            val eventValues = HashMap<String, Any>()
            for (eachVal in extras.keySet()) {
                if (eachVal != null) {
                    Logger.e(
                        TAG,
                        "sendNAEEventForAppSwitch :: Value of bundle key is :: $eachVal :: Value is " + extras.get(eachVal)
                    )
                    val value = extras.get(eachVal)
                    if (value != null) {
                        eventValues[eachVal] = value
                    }
                }
            }
            AppsFlyerUtilityController.sendEvent("af_switchapp", eventValues)
        }
    }

    /**
     * Records the cause, starts the app's launcher activity as a new task and exits the process.
     * With no launch intent, nothing happens and the process keeps running; an exception also ends
     * the process with exit code 0.
     */
    fun relaunchApp(cause: String) {
        Logger.d(TAG, "relaunchApp")
        FirebaseCrashlytics.getInstance().recordException(Throwable("Relaunch App | Reason = $cause"))
        try {
            val ctx: Context = KrakenApplication.getApplicationContext()
            val packageManager = ctx.packageManager
            val launchIntent = packageManager.getLaunchIntentForPackage(ctx.packageName)
            if (launchIntent != null) {
                ctx.startActivity(Intent.makeRestartActivityTask(launchIntent.component))
                Runtime.getRuntime().exit(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            System.exit(0)
        }
    }

    /**
     * Sets the dialog state to NOT_OPEN before the fragment is removed, so isDeepLinkToBeDiscarded
     * stops blocking on it at once. commitAllowingStateLoss lets this run after the activity has
     * saved its state, and an empty transaction is committed when no UPGRADE_DIALOG fragment
     * exists.
     */
    fun removeUpgradeDialog(activity: Activity) {
        KrakenApplication.updateRuntimeVar(
            "upgradeDialogState",
            RummyEnums.UpgradeDialogStage.NOT_OPEN.ordinal
        )
        val transaction: FragmentTransaction = activity.fragmentManager.beginTransaction()
        val fragment: Fragment? = activity.fragmentManager.findFragmentByTag("UPGRADE_DIALOG")
        if (fragment != null) {
            transaction.remove(fragment)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Reads setup_string and build_mode from the launching intent and sets the base, update, poker
     * and config URLs in UrlUtility. An empty mode becomes DEFAULT, and an unknown name makes
     * valueOf throw IllegalArgumentException. DEFAULT uses the stored setup or the default hosts;
     * the two build-with modes use the intent's setup string and record the build mode.
     */
    fun setEnvironment(activity: Activity) {
        Logger.d(TAG, "setEnvironment")
        val setupString = activity.intent.getStringExtra("setup_string")
        var buildModeString = activity.intent.getStringExtra("build_mode")
        Logger.d(TAG, "setEnvironment(): setup: $setupString mode: $buildModeString")
        if (TextUtils.isEmpty(buildModeString)) {
            buildModeString = "DEFAULT"
        }
        val mode = buildModeString?.let { RummyEnums.BuildMode.valueOf(it) } ?: RummyEnums.BuildMode.DEFAULT
        val updateJsonPath =
            if (FlavorManager.isAnyRCFlavor()) "mobileapp/update.json" else "mobileapp/fantasyAndroidUpdate.json"
        Logger.d(TAG, "buildMode:: $mode")
        val defaultPokerUrl = "https://www.poker-app.example/"
        val defaultRummyUrl = "https://m.rummy-app.example/"
        when (mode) {
            RummyEnums.BuildMode.DEFAULT -> {
                val setup = PreferenceManager.getInstance(activity).setup
                UrlUtility.mrcUrl = if (!TextUtils.isEmpty(setup)) setup else defaultRummyUrl
                UrlUtility.updateUrl = UrlUtility.mrcUrl + updateJsonPath
                UrlUtility.pokerBaseurl = if (!TextUtils.isEmpty(setup)) setup else defaultPokerUrl
                UrlUtility.configUrl = UrlUtility.mrcUrl + "mobileapp/config.json"
            }
            RummyEnums.BuildMode.BUILD_WITH_ENVIRONMENT, RummyEnums.BuildMode.BUILD_WITH_URL -> {
                // A change of environment resets the last logged-in and current user ids, and the
                // AppsFlyer user id, to 0 before saving the new setup, so ids from the previous
                // server are not carried over.
                if (!isCurrentEnvironment(setupString)) {
                    PreferenceManager.getInstance(activity).setLastLoggedInUserId(0L)
                    PreferenceManager.getInstance(activity).setUserId(0L)
                    AppsFlyerUtilityController.setUserId("0".toLong())
                    PreferenceManager.getInstance(activity).setSetup(setupString)
                }
                UrlUtility.mrcUrl = if (!TextUtils.isEmpty(setupString)) setupString.toString() else defaultRummyUrl
                UrlUtility.pokerBaseurl = if (!TextUtils.isEmpty(setupString)) setupString.toString() else defaultPokerUrl
                UrlUtility.updateUrl = UrlUtility.mrcUrl + updateJsonPath
                UrlUtility.configUrl = UrlUtility.mrcUrl + "mobileapp/config.json"
                PreferenceManager.getInstance(activity).setBuildMode(mode.toString())
            }
            else -> {
            }
        }
        // The address-lookup URL always derives from mrcUrl; poker flavours first swap the poker
        // host for the rummy host.
        LocationCommunicationManager.serverUrlToFetchAddress =
            UrlUtility.mrcUrl + "player/account/getStateFromGeoLoc"
        if (FlavorManager.isAnyPokerFlavor()) {
            LocationCommunicationManager.serverUrlToFetchAddress =
                UrlUtility.mrcUrl.replace("poker-app.example", "rummy-app.example") + "player/account/getStateFromGeoLoc"
        }
    }

    /**
     * Treats two empty values as the same environment, one empty value as different, and otherwise
     * compares ignoring case, so a stored A and an incoming a do not trigger the user reset.
     */
    private fun isCurrentEnvironment(environment: String?): Boolean {
        val setup = PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).setup
        val bothEmpty = TextUtils.isEmpty(setup) && TextUtils.isEmpty(environment)
        val bothPresent = !TextUtils.isEmpty(setup) && !TextUtils.isEmpty(environment)
        return bothEmpty || bothPresent && setup.equals(environment, ignoreCase = true)
    }

    /**
     * Needs both eventName and eventData. eventData values are flattened to strings with
     * optString, so nested objects arrive as JSON text, and an eventData that is not an object
     * sends the event with no values.
     */
    fun fireAppsflyerEvents(data: String) {
        try {
            val jsonObject = JSONObject(data)
            if (jsonObject.has("eventName") && jsonObject.has("eventData")) {
                val eventDataJson = jsonObject.optJSONObject("eventData")
                val eventData: HashMap<String, Any> = HashMap()
                if (eventDataJson != null) {
                    val itr = eventDataJson.keys()
                    while (itr.hasNext()) {
                        val key = itr.next()
                        val value = eventDataJson.optString(key)
                        eventData[key] = value
                    }
                }
                AppsFlyerUtilityController.sendEvent(jsonObject.optString("eventName"), eventData)
                Logger.d(
                    TAG,
                    "Event name => " + jsonObject.optString("eventName")
                )
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            CrashlyticsUtility.logException(ex)
        }
    }

    /**
     * Same input shape as fireAppsflyerEvents, but delivers the values to Firebase Analytics as a
     * Bundle of strings; errors are printed, not recorded.
     */
    fun fireFirebaseEvents(data: String) {
        try {
            val dataJson = JSONObject(data)
            if (dataJson.has("eventName") && dataJson.has("eventData")) {
                val eventData = dataJson.optJSONObject("eventData")
                val eventDataBundle = Bundle()
                if (eventData != null) {
                    val itr = eventData.keys()
                    while (itr.hasNext()) {
                        val key = itr.next()
                        eventDataBundle.putString(key, eventData.optString(key))
                    }
                }
                FirebaseAnalyticsUtility.logCustomEvent(
                    dataJson.getString("eventName"), eventDataBundle
                )
                Logger.d(
                    "Firing Events",
                    "Event name:: " + dataJson.optString("eventName")
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes eventName from the JSON as a Crashlytics log line; an absent key logs the empty
     * string.
     */
    fun fireFirebaseLog(data: String) {
        try {
            val jsonObject = JSONObject(data)
            CrashlyticsUtility.logError(jsonObject.optString("eventName"))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            CrashlyticsUtility.logException(ex)
        }
    }

    /**
     * Wraps payload as the string field payload and routes it to Unity through the router's
     * send-message event.
     */
    fun sendMessageToUnity(eventName: String, payload: String) {
        val responseEventInfo = EventInfo(eventName)
        val eventData = JSONObject().apply {
            put("payload", payload)
        }.toString()
        DynamicFeatureCommunicator.sendMessageToUnity(
            RouterUtility.getSendMsgToUnityEvent(responseEventInfo, eventData)
        )
    }

    /**
     * On API 26 and later, registers a high-importance channel whose id and visible name are both
     * channelName; creating an id that already exists does not change its importance. Earlier
     * versions need no channel, so nothing happens there.
     */
    fun createNotificationChannel(channelName: String) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mNotificationChannel = NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_HIGH)
                KrakenApplication.getApplicationContext().getSystemService(NotificationManager::class.java)?.createNotificationChannel(mNotificationChannel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Writes the screenshot and log bytes as entries of a zip file; returns null on I/O failure.
     */
    fun createZip(
        zipFileDirectory: File,
        zipFileName: String,
        screenshotName: String,
        logName: String,
        screenshotBytes: ByteArray?,
        logBytes: ByteArray?
    ): File? {
        // Streams are opened as file, buffer, zip and closed in reverse order in finally, which
        // runs after the return value is chosen. Closing the ZipOutputStream writes the archive's
        // central directory, so the returned file is complete only once that finally has run. A
        // null byte array skips its entry, so two nulls yield an empty archive, and an existing
        // file is overwritten.
        var fileOutputStream: FileOutputStream? = null
        var bufferedOutputStream: BufferedOutputStream? = null
        var zipOutputStream: ZipOutputStream? = null
        try {
            val zipFile = File(zipFileDirectory, zipFileName)
            zipFile.setReadable(true)
            zipFile.setWritable(true)
            fileOutputStream = FileOutputStream(zipFile)
            bufferedOutputStream = BufferedOutputStream(fileOutputStream)
            zipOutputStream = ZipOutputStream(bufferedOutputStream)
            if (screenshotBytes != null) {
                zipOutputStream.putNextEntry(ZipEntry(screenshotName))
                zipOutputStream.write(screenshotBytes)
                zipOutputStream.closeEntry()
            }
            if (logBytes != null) {
                zipOutputStream.putNextEntry(ZipEntry(logName))
                zipOutputStream.write(logBytes)
                zipOutputStream.closeEntry()
            }
            return zipFile
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            closeOutputStream(zipOutputStream)
            closeOutputStream(bufferedOutputStream)
            closeOutputStream(fileOutputStream)
        }
        return null
    }

    /**
     * Closes the stream when it is non-null, printing rather than throwing an IOException.
     */
    private fun closeInputStream(stream: InputStream?) {
        if (stream != null) {
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Used by createZip for each stream, so a failed close does not stop the remaining streams
     * from being closed.
     */
    private fun closeOutputStream(stream: OutputStream?) {
        if (stream != null) {
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * TRACE_START starts the single app-start trace; any other name stops it, so a misspelt start
     * name acts as a stop.
     */
    fun trackAppStartTrace(eventName: String) {
        if (eventName == "TRACE_START") {
            appStartToWindowFocusTrace.start()
        } else {
            appStartToWindowFocusTrace.stop()
        }
    }

    /**
     * lobby_load_started creates a new LOBBY_LOAD trace before starting it, so each load is timed
     * on its own; any other name stops the current one.
     */
    fun trackLobbyLoadPerformance(eventName: String) {
        if (eventName == "lobby_load_started") {
            mLobbyLoadTrace = FirebasePerformance.getInstance().newTrace("LOBBY_LOAD")
            mLobbyLoadTrace.start()
        } else {
            mLobbyLoadTrace.stop()
        }
    }

    /**
     * Like trackAppStartTrace, this starts and stops the one instance created at init.
     */
    fun trackRNCreateTrace(eventName: String) {
        if (eventName == "TRACE_START") {
            rnCreateToDisplayTrace.start()
        } else {
            rnCreateToDisplayTrace.stop()
        }
    }

    /**
     * unity_load_started creates a new UNITY_ACTIVITY_LOAD trace for each load; any other name
     * stops the current one.
     */
    fun trackUnityLoadPerformance(eventName: String) {
        if (eventName == "unity_load_started") {
            mUnityLoadTrace = FirebasePerformance.getInstance().newTrace("UNITY_ACTIVITY_LOAD")
            mUnityLoadTrace.start()
        } else {
            mUnityLoadTrace.stop()
        }
    }

    /**
     * websocket_load_started creates a new WEBSOCKET_LOAD trace for each connection attempt; any
     * other name stops the current one.
     */
    fun trackWebsocketLoadPerformance(eventName: String) {
        if (eventName == "websocket_load_started") {
            mWebsocketLoadTrace = FirebasePerformance.getInstance().newTrace("WEBSOCKET_LOAD")
            mWebsocketLoadTrace.start()
        } else {
            mWebsocketLoadTrace.stop()
        }
    }

    /**
     * Logs a tutorial load failure with failure code -1, source screen login and the reason
     * Webview null.
     */
    fun trackTutorialFailedEvent() {
        trackEvents(
            "action_failed",
            "splash/login-register/tutorialLoad",
            "splash/login-register/lobby",
            getTutorialLoadMetaData(-1L, "login", "Webview null")
        )
    }

    /**
     * Logs the tutorial screen view with a URL built from webUrl, tutorialBaseUrl, start screen
     * INTRO, the given end screen and source eds; end is appended without URL encoding.
     */
    fun trackTutorialShownEvent(end: String) {
        trackEvents(
            "view_displayed",
            "login-register/tutorialScreen",
            UrlUtility.webUrl + RunTimeVarsUtility.getStringRunTimeVar("tutorialBaseUrl", "") +
                "?start_screen=INTRO&end_screen=" + end + "&source=eds",
            getTutorialLoadMetaData(0L, "splash", null)
        )
    }

}
