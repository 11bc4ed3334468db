/*
 * Builds the React Native runtime for the poker game and turns incoming Android intents into
 * messages for the JavaScript layer. getReactInstanceManager must run first: it stores the host
 * activity and builds a ReactInstanceManager with a fixed package list, a Hermes executor and a JS
 * bundle taken from an asset-delivery pack or from CodePush. After that,
 * launchSplashBasedOnPushNotification stores the deep-link data or relaunches with it. onNewIntent
 * routes vendor, Carrom, deep-link, push-notification, switch and PC-exit data through
 * RNCommunicationModule.sendInfoToRNLayer as Gson-serialized NativeToJSHandlerModel objects tagged
 * with string keys. State shared across calls lives in KrakenApplication runtime variables,
 * deepLinkData and the in-app update helper.
 */
package com.bralanor.dynamic_rn.rncore.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.android.react.lottie.LottiePackage
import com.dylanvann.fastimage.FastImageViewPackage
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.LifecycleState
import com.facebook.soloader.SoLoader
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.assetdelivery.AssetDeliveryManager
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.enums.Screen
import com.bralanor.coregame.common.model.enums.ScreenType
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.model.payload.PushNotificationDeepLinkPayload
import com.bralanor.coregame.common.splashscreen.SplashScreenReactPackage
import com.bralanor.coregame.common.upgrade.InAppUpdatePoker
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RoutingManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.coregame.unitymodule.comm.bridge.GameIdentifierBridge
import com.bralanor.coregame.common.model.payload.AppLaunchDeepLinkData
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.NativeCommunicationPackage
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.reverie.view.CustomWebViewPackage
import com.bralanor.dynamic_rn.utility.setSplashThemeBasedOnGame
import com.bralanor.dynamic_rn.utility.setStatusBarColorBasedOnGame
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.horcrux.svg.SvgPackage
import com.shopify.reactnative.flash_list.ReactNativeFlashListPackage
import com.swmansion.reanimated.ReanimatedPackage

import org.json.JSONObject
import alder.AlderPackage
import androidx.core.app.ActivityCompat
import ash.AshPackage
import aspen.AspenPackage
import assetpack.AssetPackStatesBase
import beech.BeechPackage
import birch.BirchPackage
import cedar.CedarPackage
import chestnut.ChestnutPackage
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactInstanceManagerBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.microsoft.codepush.react.CodePush
import cypress.CypressPackage
import elm.ElmPackage
import fir.FirPackage
import hazel.HazelPackage
import holly.HollyPackage
import juniper.JuniperPackage
import larch.LarchPackage
import linden.LindenPackage
import maple.MaplePackage
import oak.OakPackage
import pine.PinePackage
import poplar.PoplarPackage
import rowan.RowanPackage
import spruce.SprucePackage
import willow.WillowPackage
import yew.YewPackage

internal class PokerController : GameController, Screen {
    /**
     * Deep-link JSON captured by launchSplashBasedOnPushNotification and returned by
     * getDeepLinkData; the empty string means no pending link, and resetDeepLinkData returns it to
     * that state.
     */
    private var deepLinkData :String= ""
    /**
     * Stays null until checkGooglePlayAppUpdate runs, so the destroy and activity-result
     * forwarders do nothing before then; each new check replaces the previous helper.
     */
    private var inAppUpdate: InAppUpdatePoker? = null
    /**
     * Assigned only once getReactInstanceManager finishes building; reading it earlier throws,
     * which matters for the Reanimated override below that reads it lazily.
     */
    lateinit var reactInstanceManager: ReactInstanceManager
    /**
     * Host activity stored by getReactInstanceManager; checkGooglePlayAppUpdate,
     * launchSplashBasedOnPushNotification and the routing step in navigateToLobbyViaNewIntent all
     * read it, so they must run after that call.
     */
    private lateinit var activity: Activity


    /**
     * Builds a fresh manager on every call and overwrites both stored fields, so the latest
     * activity and manager win. Package list, bundle source and executor are fixed here;
     * afterwards it marks the launch as coming from the splash screen and switches the active
     * flavor to poker before returning the manager.
     */
    public override fun getReactInstanceManager(activity: AppCompatActivity) : ReactInstanceManager? {
        this.activity = activity
        reactInstanceManager = ReactInstanceManagerBuilder().apply {
            setApplication(activity.application)
            setCurrentActivity(activity)
            addPackage(OakPackage())
            addPackage(PinePackage())
            addPackage(MaplePackage())
            addPackage(SvgPackage())
            addPackage(SplashScreenReactPackage())
            addPackage(CedarPackage())
            addPackage(BirchPackage(0))
            addPackage(WillowPackage())
            // The override reads reactInstanceManager when Reanimated asks for it rather than now,
            // because the field is only assigned after build() returns below.
            addPackage(object : ReanimatedPackage() {
                override fun getReactInstanceManager(context: ReactApplicationContext?) = this@PokerController.reactInstanceManager
            })
            addPackage(FastImageViewPackage())
            addPackage(NativeCommunicationPackage())
            addPackage(CustomWebViewPackage())
            addPackage(ElmPackage())
            addPackage(AshPackage())
            addPackage(SprucePackage())
            addPackage(LarchPackage())
            addPackage(AlderPackage())
            addPackage(HazelPackage())
            addPackage(RowanPackage())
            addPackage(BirchPackage(1))
            addPackage(PoplarPackage())
            addPackage(CypressPackage())
            addPackage(JuniperPackage(0))
            addPackage(CodePush(activity.applicationContext))
            addPackage(AssetPackStatesBase())
            addPackage(LindenPackage())
            addPackage(YewPackage())
            addPackage(LottiePackage())
            addPackage(HollyPackage())
            addPackage(AspenPackage())
            addPackage(FirPackage())
            addPackage(JuniperPackage(1))
            addPackage(ReactNativeFlashListPackage())
            addPackage(BeechPackage())
            addPackage(ChestnutPackage())

            // With developer support off, the bundle always comes from the path chosen below
            // rather than from a development server.
            setUseDeveloperSupport(false)
            setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
            setJavaScriptExecutorFactory(getJavaScriptExecutorFactory())

            // Bundles served from assets use the asset path, others are loaded from file
            val mecBundleName = getMECBundleName()
            if (mecBundleName.startsWith("assets://")) {
                setJSBundleFile(mecBundleName)
            } else {
                setJSBundleLoader(JSBundleLoader.createFileLoader(mecBundleName))
            }
            setJSMainModulePath("index")
        }.build()

        // Set only after build() returns, so an exception while building leaves this flag and the
        // active flavor unchanged.
        KrakenApplication.updateRuntimeVar("isLaunchedFromSplashScreen", true)
        NativeUtil.setActiveFlavorToPoker()
        return reactInstanceManager
    }

    /**
     * Only diagnoses: it logs the resolved paths of two native libraries to Crashlytics and
     * records a non-fatal when either is missing, but it returns a Hermes factory in every case,
     * including when SoLoader throws.
     */
    private fun getJavaScriptExecutorFactory(): JavaScriptExecutorFactory {
        try {
            val jsiSoLocation = SoLoader.getLibraryPath("libjsi.so")
            val rrSoLocation = SoLoader.getLibraryPath("libreact_render_graphics.so")
            FirebaseCrashlytics.getInstance()
                    .log("libJsiPath = $jsiSoLocation | libReactRenderGraphicsPath = $rrSoLocation")

            // A null path means SoLoader could not locate that library; it is recorded and the
            // launch carries on.
            if (jsiSoLocation == null || rrSoLocation == null) {
                FirebaseCrashlytics.getInstance()
                        .recordException(Throwable("So Not Found: libJsiPath is $jsiSoLocation | libReactRenderGraphicsPath is $rrSoLocation"))
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
        return HermesExecutorFactory()
    }

    /**
     * Prefers the bundle inside the asset pack on asset-delivery builds; if that path comes back
     * null it logs an error and falls through to the CodePush lookup, which is the only source on
     * other builds.
     */
    private fun getMECBundleName(): String {
        if (AssetDeliveryManager.isAssetDeliveryBuild()) {
            // The return inside also exits the whole function with the pack path; the elvis branch
            // runs only when the path is null.
            AssetDeliveryManager.getAbsoluteAssetPath("dynamicRNAssetPack", "myC.android.bundle")?.also {
                return it
            } ?: CrashlyticsUtility.logError("Bundle Not found!")
        }

        return CodePush.getJSBundleFile("myC.android.bundle")
    }

    public fun appSpecificSettings(window: Window, mContext: Context) {
        window.attributes = window.attributes
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Needs activity to be set, because it reads that activity's window root view; the helper it
     * creates is kept so later destroy and activity-result callbacks reach it.
     */
    fun checkGooglePlayAppUpdate() {
        Logger.d("PokerController","checkGooglePlayAppUpdate")
        var rootView: View = activity.window.decorView.rootView
        inAppUpdate = InAppUpdatePoker(activity, rootView, false, "splash")
    }

    override fun getDeepLinkData(): String {
        return deepLinkData
    }

    fun onHostActivityDestroy() {
        Logger.d("PokerController","onHostActivityDestroy")
        inAppUpdate?.onDestroy()
    }

    /**
     * Forwarded to the update helper only if checkGooglePlayAppUpdate has created one; otherwise
     * the result is just logged.
     */
    fun onHostActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("PokerController","onHostActivityResult")
        inAppUpdate?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getModuleName(): String? {
        return "reverie"
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.MEC_LOBBY
    }

    /**
     * Without extras it clears deepLinkData; with extras it copies the deepLinkData extra, or
     * empty if absent. When a landing extra exists it wraps the notification id and landing URL in
     * an AppLaunchDeepLinkData with source PN, finishes the task's activities and starts the RN
     * intent carrying that JSON as its deepLinkData extra.
     */
    override fun launchSplashBasedOnPushNotification(intent: Intent) {
        Logger.d("PokerController","launchSplashBasedOnPushNotification")
        val extras = intent.extras
        if (extras != null) {
            deepLinkData = if (extras.containsKey("deepLinkData")){
                intent.getStringExtra("deepLinkData") ?: ""
            }else{ ""
            }
            val pushNotificationDeepLinkPayload = PushNotificationDeepLinkPayload()
            // The notification id is only used when a landing extra is present; otherwise the
            // payload built here is dropped.
            if (extras.containsKey("NOTIFICATION_ID")) {
                val id = extras.getString("NOTIFICATION_ID")
                pushNotificationDeepLinkPayload.notificationId = id
            }

            if (extras.containsKey("landing")) {
                pushNotificationDeepLinkPayload.landingPageURL = extras.getString("landing", "")
                val appLaunchDeepLinkData = AppLaunchDeepLinkData()
                appLaunchDeepLinkData.source = "PN"
                appLaunchDeepLinkData.payload = pushNotificationDeepLinkPayload

                // finishAffinity runs before startActivity, so the activities of this affinity are
                // finished before the RN intent starts.
                ActivityCompat.finishAffinity(activity)
                val rnIntent = DynamicFeatureCommunicator.RNIntent
                rnIntent.putExtra("deepLinkData", Gson().toJson(appLaunchDeepLinkData))
                activity.startActivity(rnIntent)
            }
        } else {
            deepLinkData = ""
        }
    }

    /**
     * Order matters: a crashed WebView first relaunches the poker intent, then theme and channel
     * values are set and an app-switch event is sent for any extras. A VENDOR_PAYLOAD extra
     * short-circuits to routeWebView, skipping lobby navigation, switch notifications and PC exit
     * code. Otherwise lobby navigation runs before the switch flags are consumed and before any PC
     * exit code goes out.
     */
    public override fun onNewIntent(intent: Intent) {
        Logger.d("PokerController","onNewIntent")
        if(intent.hasExtra("HAS_CRASHED_WEBVIEW")){
            val intentPoker = DynamicFeatureCommunicator.pokerIntent
            intentPoker.putExtra("data", intent.getStringExtra("dataForPoker"))
            intentPoker.putExtra("INIT_POINT", "NEW")
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing poker activity forward and
            // delivers this intent to it instead of stacking a new copy.
            intentPoker.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            KrakenApplication.getCurrentActivity()?.startActivity(intentPoker)
        }
        // Theme and status bar are reapplied only when the current activity is the RN activity;
        // the current activity is fetched again for each call and may be null.
        if (DynamicFeatureCommunicator.checkIfRNActivity(KrakenApplication.getCurrentActivity())) {
            KrakenApplication.getCurrentActivity()?.setSplashThemeBasedOnGame()
            KrakenApplication.getCurrentActivity()?.setStatusBarColorBasedOnGame()
        }
        KrakenApplication.updateRuntimeVar("channelId", 2003)
        // Read before the vendor check but used only at the end, and only when the game is
        // PC-handled and the string is non-empty.
        val dataFromPc = intent.getStringExtra("DATA_FROM_PC")

        val extras = intent.extras
        extras?.let{
            NativeUtil.sendNAEEventForAppSwitch(it)
        }

        //if vendor intent then only handle this here
        if (intent.hasExtra(VENDOR_PAYLOAD)) {
            Logger.d("PokerController","RN- onNewIntent inside if")
            routeWebView(intent)
            return
        }
        navigateToLobbyViaNewIntent(intent)
        // Each flag is a one-shot signal: it is cleared before its message is sent, so a later
        // check of the same flag sends nothing until something sets it to true again.
        if (KrakenApplication.runtimeVars.get("isRCToMECSwitch") == true) {
            KrakenApplication.updateRuntimeVar("isRCToMECSwitch", false)
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "NOTIFIER_CONNECT"
            nativeToJSHandlerModel.payload = "true"
            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))
        }
        if (KrakenApplication.runtimeVars.get("isRCtoMECLogout") == true) {
            KrakenApplication.updateRuntimeVar("isRCtoMECLogout", false)
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "RC_LOGOUT"
            nativeToJSHandlerModel.payload = "true"
            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))
        }
        switchActions()

        // TextUtils.isEmpty treats both null and the empty string as absent, so no exit-code
        // message is sent for either.
        if(GameIdentifierBridge.isPCHandledGame() && !TextUtils.isEmpty(dataFromPc)){
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "PC_UNITY_EXIT_CODE"
            nativeToJSHandlerModel.payload = dataFromPc
            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))
        }
    }

    /**
     * Sends a LAUNCH_VENDOR_JOURNEYS message. On an RC-primary flavor the vendor extra is ignored
     * and a fixed ADD_CASH journey payload goes to the NativeToJSHandlerPoker channel; on any
     * other flavor the raw extra string is forwarded unchanged on NativeToJSHandler.
     */
    private fun routeWebView(intent: Intent) {
        Logger.d("PokerController","routeWebView")
        val nativeToJSHandlerModel = NativeToJSHandlerModel()
        if (intent.hasExtra(VENDOR_PAYLOAD)) {
            val extra = intent.getStringExtra(VENDOR_PAYLOAD)
            nativeToJSHandlerModel.key = LAUNCH_VENDOR_JOURNEYS
            try {
                // The JSON payload is built on both branches, but only the RC-primary branch sends
                // it.
                val payloadObject = JSONObject()
                payloadObject.put("journey", "ADD_CASH")
                payloadObject.put("initiationPoint", "poker_topup_cashgame")

                if (FlavorManager.isActiveFlavorRCPrimary()){
                    nativeToJSHandlerModel.payload = payloadObject.toString()
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerPoker", Gson().toJson(nativeToJSHandlerModel))
                }else {
                    nativeToJSHandlerModel.payload = extra
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))
                }
            } catch (e: Exception) {
                // A failure here is only printed, and no message reaches the JS layer.
                e.printStackTrace()
            }
        }
    }

    /**
     * When ConnectionStatusReceiver reports no connection it shows a short toast on the passed
     * activity; when connected it does nothing.
     */
    public fun showWebView(data: String?, source: String?, activity: Activity) {
        Logger.d("PokerController","showWebView")
        if (!ConnectionStatusReceiver.isConnected()) {
            Toast.makeText(activity, "Oops! You seem to be disconnected. Kindly retry after sometime", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A UNITY_SO_LOADED extra wins outright: its string goes to the Carrom channel and deep-link
     * and notification extras are ignored. Otherwise Carrom data, a deep link (key DL) and a push
     * notification (key PN) are each checked independently, so one intent can send several
     * messages. Deep-link routing is checked last, even when the intent has no extras.
     */
    private fun navigateToLobbyViaNewIntent(intent: Intent) {
        val extras = intent.extras
         Logger.d("DL_test","navigateToLobbyViaNewIntent")
        if (extras != null) {
            Logger.d("PokerController","extras not null")
            val launchCarromData = extras.getString(UNITY_SO_LOADED)
            if (launchCarromData != null) {
                // Both Carrom branches set the game identifier and runtime variable before
                // forwarding, so native state already names the game when the data is sent.
                GameIdentifierBridge.GAME_IDENTIFIER = 1
                KrakenApplication.runtimeVars.put("gameIdentifier", "RUMMY_CIRCLE")
                RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerForCarrom", launchCarromData)
            } else {
                val dataFromCarrom = extras.getString(DATA_FROM_CARROM)
                // isEmpty already rejects null; the inner null check is what lets Kotlin treat the
                // value as non-null for the call.
                if (!TextUtils.isEmpty(dataFromCarrom)) {
                    GameIdentifierBridge.GAME_IDENTIFIER = 1
                    KrakenApplication.runtimeVars.put("gameIdentifier", "RUMMY_CIRCLE")
                    if (dataFromCarrom != null) {
                        RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerForCarrom", dataFromCarrom)
                    }
                }

                if (extras.containsKey("deepLinkData")) {
                    val deepLinkJsonString = extras.getString("deepLinkData", "")
                    // A malformed JSON string is printed and becomes null, so the DL message still
                    // goes out, with a null landing URL.
                    val appLaunchDeepLinkData: AppLaunchDeepLinkData? = try {
                        Gson().fromJson(deepLinkJsonString, object : TypeToken<AppLaunchDeepLinkData>() {}.type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    val deeplinkPayload = DeeplinkPayload()
                    deeplinkPayload.landingPageURL = appLaunchDeepLinkData?.payload?.landingPageURL
                    // source comes from an intent extra and campaign_info from the query of the
                    // URI DeepLinkRepository inferred, not from the parsed JSON; either may be
                    // null.
                    deeplinkPayload.source = intent.getStringExtra("dl_source_of_invocation")
                    deeplinkPayload.campaign_info = DeepLinkRepository.getInferredUri()?.getQueryParameter("campaign_info")
                    val deepLinkDataString = Gson().toJson(deeplinkPayload)
                     Logger.d("PokerController","RN- MainActivity::onNewIntent : deepLinkData : \n$deepLinkDataString")
                    val nativeToJSHandlerModel = NativeToJSHandlerModel()
                    nativeToJSHandlerModel.key = "DL"
                    nativeToJSHandlerModel.payload = deepLinkDataString
                     Logger.d("PokerController","""
                    RN- MainActivity::onNewIntent : deepLinkData: nativeToJSHandlerModel : 
                    ${Gson().toJson(nativeToJSHandlerModel)}
                    """.trimIndent())
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))

                }

                // Case: handling push notification
                val pushNotificationDeepLinkPayload = PushNotificationDeepLinkPayload()
                // Unlike launchSplashBasedOnPushNotification, nothing is relaunched here; the
                // notification goes to the running JS layer with key PN, and only when a landing
                // extra is present.
                if (extras.containsKey("NOTIFICATION_ID")) {
                    val id = extras.getString("NOTIFICATION_ID")
                     Logger.i("PokerController", "GCM: id for notification=$id")
                    pushNotificationDeepLinkPayload.notificationId = id
                }
                if (extras.containsKey("landing")) {
                    pushNotificationDeepLinkPayload.landingPageURL = extras.getString("landing", "")

                    val deeplinkDataString = Gson().toJson(pushNotificationDeepLinkPayload)
                     Logger.d("PokerController","RN- MainActivity::onNewIntent : notificationData : \n$deeplinkDataString")
                    val nativeToJSHandlerModel = NativeToJSHandlerModel()
                    nativeToJSHandlerModel.key = "PN"
                    nativeToJSHandlerModel.payload = deeplinkDataString
                     Logger.d("PokerController","""
                    RN- MainActivity::onNewIntent : notificationData: nativeToJSHandlerModel : 
                    ${Gson().toJson(nativeToJSHandlerModel)}
                    """.trimIndent())
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))

                }
            }
        }
        // Runs for every intent that reaches this method and uses the stored activity rather than
        // the current one.
        if (RoutingManager.isDeepLinkRoutingNeeded(activity)) {
             Logger.d("PokerController","RN- navigateToLobbyViaNewIntent(): isDeepLinkRoutingNeeded")
            RoutingManager.route(activity)
        }
         Logger.d("RN- communicate()","navigateToLobbyViaNewIntent end")
    }

    override fun resetDeepLinkData() {
        deepLinkData=""
    }


    /**
     * Sends NOTIFIER_CONNECT and RC_LOGOUT at most once per time their flag is set, since a flag
     * equal to true is cleared before its message goes out; a missing flag or any other value
     * sends nothing.
     */
    override fun switchActions() {
        if (KrakenApplication.runtimeVars.get("isRCToMECSwitch") == true) {
            KrakenApplication.updateRuntimeVar("isRCToMECSwitch", false)
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "NOTIFIER_CONNECT"
            nativeToJSHandlerModel.payload = "true"
            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))
        }
        if (KrakenApplication.runtimeVars.get("isRCtoMECLogout") == true) {
            KrakenApplication.updateRuntimeVar("isRCtoMECLogout", false)
            val nativeToJSHandlerModel = NativeToJSHandlerModel()
            nativeToJSHandlerModel.key = "RC_LOGOUT"
            nativeToJSHandlerModel.payload = "true"
            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", Gson().toJson(nativeToJSHandlerModel))
        }
    }

    companion object {
        const val TAG = "PokerController"
        /**
         * Extra keys read by navigateToLobbyViaNewIntent; when UNITY_SO_LOADED is present,
         * DATA_FROM_CARROM is never checked.
         */
        const val UNITY_SO_LOADED = "unity_so_loaded_launch_carrom"
        const val DATA_FROM_CARROM = "DATA_FROM_CARROM"
        const val NOTIFICATION_ID1 = "NOTIFICATION_ID"
        const val LAUNCH_VENDOR_JOURNEYS = "LAUNCH_VENDOR_JOURNEYS"
        const val LANDING = "landing"
        /**
         * Its presence in onNewIntent sends the intent to routeWebView and ends handling there.
         */
        const val VENDOR_PAYLOAD = "VENDOR_PAYLOAD"
    }
}
