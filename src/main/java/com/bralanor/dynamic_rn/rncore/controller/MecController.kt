/*
 * Builds the React Native instance that runs the "reverie" module from a packaged or downloaded
 * bundle, then passes Android intents and activity results to that JS layer.
 * getReactInstanceManager must run first, because it stores the host activity and builds
 * reactInstanceManager; later handlers read both lateinit fields and would throw before then.
 * Intents enter through onNewIntent. Vendor payloads go to routeWebView, and everything else goes
 * through lobby navigation, which forwards deep links, push notifications and game results. Each
 * message is wrapped in a NativeToJSHandlerModel, serialized with Gson and sent on a named channel
 * through RNCommunicationModule.sendInfoToRNLayer. Runtime vars in KrakenApplication act as shared
 * one-shot flags, and mDeepLinkData holds push-notification deep-link text until it is read or
 * reset.
 */
package com.bralanor.dynamic_rn.rncore.controller

import alder.AlderPackage
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ash.AshPackage
import aspen.AspenPackage
import assetpack.AssetPackStatesBase
import beech.BeechPackage
import birch.BirchPackage
import cedar.CedarPackage
import chestnut.ChestnutPackage
import com.microsoft.codepush.react.CodePush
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
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.enums.Screen
import com.bralanor.coregame.common.model.enums.ScreenType
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.model.payload.PushNotificationDeepLinkPayload
import com.bralanor.coregame.common.splashscreen.SplashScreenReactPackage
import com.bralanor.coregame.common.upgrade.InAppUpdate
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RoutingManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.coregame.unitymodule.comm.bridge.GameIdentifierBridge
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.coregame.common.model.payload.AppLaunchDeepLinkData
import com.bralanor.dynamic_rn.communications.complex.routers.appinfo.OpenSpecialAccessSettingsRouter
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.NativeCommunicationPackage
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.reverie.view.CustomWebViewPackage
import com.bralanor.dynamic_rn.utility.setSplashThemeBasedOnGame
import com.bralanor.dynamic_rn.utility.setStatusBarColorBasedOnGame
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.horcrux.svg.SvgPackage
import com.shopify.reactnative.flash_list.ReactNativeFlashListPackage
import com.swmansion.reanimated.ReanimatedPackage
import androidx.core.app.ActivityCompat
import cypress.CypressPackage
import elm.ElmPackage
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import fir.FirPackage
import hazel.HazelPackage
import holly.HollyPackage
import juniper.JuniperPackage
import larch.LarchPackage
import linden.LindenPackage
import maple.MaplePackage
import oak.OakPackage
import org.json.JSONObject
import pine.PinePackage
import poplar.PoplarPackage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactInstanceManagerBuilder
import rowan.RowanPackage
import com.google.gson.Gson
import spruce.SprucePackage
import com.google.gson.reflect.TypeToken
import walnut.WalnutPackage
import willow.WillowPackage
import yew.YewPackage

class MecController : GameController, Screen {

    /**
     * Assigned only at the end of getReactInstanceManager. The Reanimated package override reads
     * it at call time, so that call must come after build() returns.
     */
    lateinit var reactInstanceManager: ReactInstanceManager
    /**
     * The raw "deepLinkData" extra from the last push-notification launch. It is overwritten by
     * each launchSplashBasedOnPushNotification call, becomes "" when the extra or the extras
     * bundle is absent, and is cleared by resetDeepLinkData.
     */
    private var mDeepLinkData = ""
    /**
     * Set by getReactInstanceManager. navigateToLobbyViaNewIntent,
     * launchSplashBasedOnPushNotification and checkGooglePlayAppUpdate throw if they run before
     * that.
     */
    private lateinit var activity: Activity

    companion object {
        /**
         * Except LAUNCH_VENDOR_JOURNEYS, which is the key of a message sent to JS, the constants
         * below are keys looked up in incoming intent extras.
         */
        const val TAG = "MecController"
        const val UNITY_SO_LOADED = "unity_so_loaded_launch_carrom"
        const val DATA_FROM_CARROM = "DATA_FROM_CARROM"
        const val VENDOR_PAYLOAD = "VENDOR_PAYLOAD"
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
        const val LANDING = "landing"
        const val LAUNCH_VENDOR_JOURNEYS = "LAUNCH_VENDOR_JOURNEYS"
    }

    /**
     * Called only from onHostActivityResult. It posts the event on the application event bus with
     * an empty JSON object "{}" as its data, and it does not wait for any reply.
     */
    private fun fireOpenSettingsOnResultEvent() {
        Logger.d(TAG, "fireOpenSettingsOnResultEvent")
        val eventInfo = EventInfo("OPEN_USAGE_ACCESS_SETTINGS_PAGE_ON_RESULT", NativeRNCommController.TYPE)
        val pgEvent = PGEvent(eventInfo, JSONObject().toString())
        KrakenApplication.getEventBus().postEvent(pgEvent)
    }

    /**
     * Also records the activity for the rest of this controller. Each call builds a new instance
     * and replaces the one stored in reactInstanceManager.
     */
    override fun getReactInstanceManager(activity: AppCompatActivity): ReactInstanceManager {
        this.activity = activity
        val builder = ReactInstanceManagerBuilder()
        builder.setApplication(activity.application)
        builder.setCurrentActivity(activity)
        // Every package below adds its modules to the single instance built at the end.
        // BirchPackage and JuniperPackage are each added twice, once with argument 0 and once with
        // argument 1.
        builder.addPackage(OakPackage())
        builder.addPackage(PinePackage())
        builder.addPackage(MaplePackage())
        builder.addPackage(SvgPackage())
        builder.addPackage(CedarPackage())
        builder.addPackage(SplashScreenReactPackage())
        builder.addPackage(BirchPackage(0))
        builder.addPackage(WillowPackage())
        // Reanimated asks its package for the instance manager. This anonymous override hands back
        // the field assigned further down instead of a value captured now.
        builder.addPackage(object : ReanimatedPackage() {
            override fun getReactInstanceManager(reactApplicationContext: ReactApplicationContext): ReactInstanceManager {
                return reactInstanceManager
            }
        })
        builder.addPackage(FastImageViewPackage())
        builder.addPackage(NativeCommunicationPackage())
        builder.addPackage(CustomWebViewPackage())
        builder.addPackage(ElmPackage())
        builder.addPackage(AshPackage())
        builder.addPackage(SprucePackage())
        builder.addPackage(LarchPackage())
        builder.addPackage(AlderPackage())
        builder.addPackage(HazelPackage())
        builder.addPackage(RowanPackage())
        builder.addPackage(BirchPackage(1))
        builder.addPackage(PoplarPackage())
        builder.addPackage(CypressPackage())
        builder.addPackage(JuniperPackage(0))
        builder.addPackage(CodePush(activity.applicationContext))
        builder.addPackage(AssetPackStatesBase())
        builder.addPackage(LindenPackage())
        builder.addPackage(YewPackage())
        builder.addPackage(LottiePackage())
        builder.addPackage(HollyPackage())
        builder.addPackage(AspenPackage())
        builder.addPackage(FirPackage())
        builder.addPackage(JuniperPackage(1))
        builder.addPackage(ReactNativeFlashListPackage())
        builder.addPackage(BeechPackage())
        builder.addPackage(ChestnutPackage())
        builder.addPackage(WalnutPackage())
        // Because developer support is off, the JavaScript comes only from the bundle file or
        // loader chosen below.
        builder.setUseDeveloperSupport(false)
        builder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
        builder.setJavaScriptExecutorFactory(getJavaScriptExecutorFactory())
        val bundleName = getMECBundleName()
        // Bundles shipped as assets are loaded by URL, downloaded ones through a file loader
        if (bundleName.startsWith("assets://")) {
            builder.setJSBundleFile(bundleName)
        } else {
            builder.setJSBundleLoader(JSBundleLoader.createFileLoader(bundleName))
        }
        builder.setJSMainModulePath("index")

        reactInstanceManager = builder.build()
        // These runtime vars and the active flavor are updated only after build() succeeds, and
        // they are set again on every call.
        KrakenApplication.updateRuntimeVar("isMECFirstLaunch", false)
        KrakenApplication.updateRuntimeVar("isLaunchedFromSplashScreen", true)
        NativeUtil.setActiveFlavorToMEC()
        return reactInstanceManager
    }

    /**
     * Checks only the native libraries and reports the result; it never blocks launch. A null path
     * or a thrown lookup is recorded as a non-fatal, and a new HermesExecutorFactory is returned in
     * every case.
     */
    private fun getJavaScriptExecutorFactory(): JavaScriptExecutorFactory {
        // Reports missing native libraries before the executor factory is created
        try {
            val libJsiPath = SoLoader.getLibraryPath("libjsi.so")
            val libReactRenderGraphicsPath = SoLoader.getLibraryPath("libreact_render_graphics.so")
            FirebaseCrashlytics.getInstance().log("libJsiPath = $libJsiPath | libReactRenderGraphicsPath = $libReactRenderGraphicsPath")
            if (libJsiPath == null || libReactRenderGraphicsPath == null) {
                FirebaseCrashlytics.getInstance().recordException(Throwable("So Not Found: libJsiPath is $libJsiPath | libReactRenderGraphicsPath is $libReactRenderGraphicsPath"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return HermesExecutorFactory()
    }

    /**
     * Takes a window and a context and changes neither.
     */
    fun appSpecificSettings(window: Window, mContext: Context) {

    }

    override fun getModuleName(): String {
        return "reverie"
    }

    /**
     * The bundle name is fixed as "myC.android.bundle". In an asset-delivery build it is looked up
     * in the "dynamicRNAssetPack" pack first. A null path there is logged as an error and falls
     * back to the CodePush lookup, which is also the only source in other builds.
     */
    private fun getMECBundleName(): String {
        return if (AssetDeliveryManager.isAssetDeliveryBuild()) {
            val bundlePath = AssetDeliveryManager.getAbsoluteAssetPath("dynamicRNAssetPack", "myC.android.bundle")
            bundlePath ?: run {
                CrashlyticsUtility.logError("Bundle Not found!")
                getCodePushABC()
            }
        } else {
            getCodePushABC()
        }
    }

    private fun getCodePushABC(): String {
        return CodePush.getJSBundleFile("myC.android.bundle")
    }

    /**
     * The path depends on login state. A logged-out user only has a VIEW intent with a data URI
     * handled, through showWebView. For a logged-in user, extras are translated into JS messages,
     * and deep-link routing is checked whether or not extras exist.
     */
    private fun navigateToLobbyViaNewIntent(intent: Intent) {
        val bundle = intent.extras
        var deepLinkData: String? = null
        Logger.d("DL_test", "navigateToLobbyViaNewIntent")
        if (!PreferenceManager.getInstance(activity.baseContext).isLoggedInStatus) {
            val action = intent.action
            val uri = intent.data
            Logger.d(TAG, "uri:- $uri action:- $action")
            // Checking for an empty action leaves exactly one case that continues: an action equal
            // to ACTION_VIEW, with a non-null URI required as well.
            if (!TextUtils.isEmpty(action) && action == Intent.ACTION_VIEW) {
                if (uri != null) {
                    Logger.d(TAG, "navigateToLobbyViaNewIntent_showWebView")
                    showWebView(uri.toString(), "", activity)
                }
            }
        } else {
            if (bundle != null) {
                Logger.d(TAG, "extras not null")
                val unitySoLoaded = bundle.getString(UNITY_SO_LOADED)
                // If the unity flag extra is present, only the Carrom message is sent for this
                // intent. DATA_FROM_CARROM, deep-link and notification extras are then skipped
                // entirely.
                if (unitySoLoaded != null) {
                    GameIdentifierBridge.GAME_IDENTIFIER = 1
                    KrakenApplication.getRuntimeVars().put("gameIdentifier", "RUMMY_CIRCLE")
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerForCarrom", unitySoLoaded)
                } else {
                    val carromResult = bundle.getString(DATA_FROM_CARROM)
                    // An empty or missing Carrom result sends nothing, but deep-link and
                    // notification handling below still run.
                    if (!TextUtils.isEmpty(carromResult)) {
                        GameIdentifierBridge.GAME_IDENTIFIER = 1
                        KrakenApplication.getRuntimeVars().put("gameIdentifier", "RUMMY_CIRCLE")
                        carromResult?.let {
                            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerForCarrom", it)
                        }
                    }
                    if (bundle.containsKey("deepLinkData")) {
                        // This is the same "deepLinkData" key that
                        // launchSplashBasedOnPushNotification writes when it relaunches the task.
                        // Gson exceptions on malformed text are not caught in this method.
                        deepLinkData = bundle.getString("deepLinkData", "")
                        val deepLinkData1: AppLaunchDeepLinkData =
                            Gson().fromJson(deepLinkData, object : TypeToken<AppLaunchDeepLinkData>() {}.type)
                        // Only landingPageURL is copied from the parsed payload. Source comes from
                        // the "dl_source_of_invocation" extra, and campaign_info comes from the
                        // inferred URI's query, which stays null when that URI is null.
                        val deeplinkPayload = DeeplinkPayload()
                        deeplinkPayload.landingPageURL = deepLinkData1.payload?.landingPageURL
                        deeplinkPayload.source = intent.getStringExtra("dl_source_of_invocation")
                        deeplinkPayload.campaign_info = DeepLinkRepository.getInferredUri()?.getQueryParameter("campaign_info")
                        val serializedDeepLinkData = Gson().toJson(deeplinkPayload)
                        Logger.d(TAG, "RN- MainActivity::onNewIntent : deepLinkData : \n$serializedDeepLinkData")
                        // The payload is itself JSON text, so it is encoded twice. For example,
                        // {"landingPageURL":"x"} ends up as an escaped string inside
                        // {"key":"DL","payload":"..."}.
                        val deeplinkNativeToJSHandlerModel = NativeToJSHandlerModel().apply {
                            key = "DL"
                            payload = serializedDeepLinkData
                        }
                        Logger.d(TAG, """
                    RN- MainActivity::onNewIntent : deepLinkData: nativeToJSHandlerModel : 
                    ${Gson().toJson(deeplinkNativeToJSHandlerModel)}
                    """.trimIndent())
                        val serializedDeepLinkData1 = Gson().toJson(deeplinkNativeToJSHandlerModel)
                        RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", serializedDeepLinkData1)
                    }
                    // The notification id alone sends nothing. A "PN" message goes to JS only when
                    // the LANDING extra is present, and it then carries the id if one was set.
                    val payload = PushNotificationDeepLinkPayload()
                    if (bundle.containsKey(NOTIFICATION_ID)) {
                        val id = bundle.getString(NOTIFICATION_ID)
                        Logger.i(TAG, "GCM: id for notification=$id")
                        payload.notificationId = id
                    }
                    if (bundle.containsKey(LANDING)) {
                        payload.landingPageURL = bundle.getString(LANDING, "")
                        val serializedNotificationData = Gson().toJson(payload)
                        Logger.d(TAG, "RN- MainActivity::onNewIntent : notificationData : \n$serializedNotificationData")
                        val pnNativeToJSHandlerModel = NativeToJSHandlerModel().apply {
                            key = "PN"
                            this.payload = serializedNotificationData
                        }
                        Logger.d(TAG, """
                    RN- MainActivity::onNewIntent : notificationData: nativeToJSHandlerModel : 
                    ${Gson().toJson(pnNativeToJSHandlerModel)}
                    """.trimIndent())
                        val serializedNotificationData1 = Gson().toJson(pnNativeToJSHandlerModel)
                        RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", serializedNotificationData1)
                    }
                }
            }
            // This check runs for every logged-in intent, even when the extras bundle is null.
            // RoutingManager makes the decision from the activity alone.
            if (RoutingManager.isDeepLinkRoutingNeeded(activity)) {
                Logger.d(TAG, "RN- navigateToLobbyViaNewIntent(): isDeepLinkRoutingNeeded")
                RoutingManager.route(activity)
            }
            Logger.d("RN- communicate()", "navigateToLobbyViaNewIntent end")

        }
    }

    /**
     * Does nothing unless VENDOR_PAYLOAD is present. The flavor and poker-activity checks decide
     * between two channels.
     */
    private fun routeWebView(intent: Intent) {
        Logger.d(TAG, "routeWebView")
        if (intent.hasExtra(VENDOR_PAYLOAD)) {
            val data = intent.getStringExtra(VENDOR_PAYLOAD)
            val launchVendorJourneys = NativeToJSHandlerModel().apply {
                key = LAUNCH_VENDOR_JOURNEYS
            }

            try {
                val jsonObject = JSONObject()
                jsonObject.put("journey", "ADD_CASH")
                jsonObject.put("initiationPoint", "poker_topup_cashgame")

                // The raw vendor payload is forwarded on "NativeToJSHandler" only when the flavor
                // is not RC primary and IS_POKER_ACTIVE_APPLICATION is false. Otherwise the
                // payload is ignored, and the fixed ADD_CASH journey JSON goes on
                // "NativeToJSHandlerPoker".
                if (!FlavorManager.isActiveFlavorRCPrimary() && !RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION")) {
                    launchVendorJourneys.payload = data
                    val serializedJSON = Gson().toJson(launchVendorJourneys)
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", serializedJSON)
                } else {
                    launchVendorJourneys.payload = jsonObject.toString()
                    val serializedJSON = Gson().toJson(launchVendorJourneys)
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerPoker", serializedJSON)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores the raw deep-link extra for getDeepLinkData. When a LANDING extra exists, it also
     * closes every activity in the task and starts the RN intent with a new "deepLinkData" extra.
     * That extra is a serialized AppLaunchDeepLinkData with source "PN" and the notification
     * payload.
     */
    override fun launchSplashBasedOnPushNotification(intent: Intent) {
        Logger.d(TAG, "launchSplashBasedOnPushNotification")
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("deepLinkData")) {
                mDeepLinkData = intent.getStringExtra("deepLinkData") ?: ""
            } else {
                mDeepLinkData = ""
            }

            val payload = PushNotificationDeepLinkPayload()
            if (bundle.containsKey(NOTIFICATION_ID)) {
                payload.notificationId = bundle.getString(NOTIFICATION_ID)
            }

            if (bundle.containsKey(LANDING)) {
                payload.landingPageURL = bundle.getString(LANDING, "")
                val appLaunchDeepLinkData = AppLaunchDeepLinkData()
                appLaunchDeepLinkData.source = "PN"
                appLaunchDeepLinkData.payload = payload

                val activity = this.activity
                // finishAffinity runs before startActivity is called on the same activity, so the
                // new RN screen opens as the sole screen of the relaunched task.
                ActivityCompat.finishAffinity(activity)
                val intent = DynamicFeatureCommunicator.RNIntent
                intent.putExtra("deepLinkData", Gson().toJson(appLaunchDeepLinkData))
                this.activity.startActivity(intent)
            }
        } else {
            mDeepLinkData = ""
        }
    }

    override fun getDeepLinkData(): String {
        return mDeepLinkData
    }

    override fun resetDeepLinkData() {
        mDeepLinkData = ""
    }

    /**
     * The url, title and connected case produce no visible effect here. The only output is a short
     * toast shown when ConnectionStatusReceiver reports no connection.
     */
    fun showWebView(url: String?, title: String?, activity: Activity) {
        Logger.d(TAG, "showWebView")
        if (!ConnectionStatusReceiver.isConnected()) {
            Toast.makeText(activity, "Oops! You seem to be disconnected. Kindly retry after sometime", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each flag counts only when its runtime var equals true, so a missing or non-Boolean value
     * sends nothing. The flag is cleared before its message is sent, so a set flag produces one
     * message.
     */
    override fun switchActions() {
        if (KrakenApplication.getRuntimeVars().get("isRCToMECSwitch") == true) {
            KrakenApplication.updateRuntimeVar("isRCToMECSwitch", false)
            val notifierConnectModel = NativeToJSHandlerModel().apply {
                key = "NOTIFIER_CONNECT"
                payload = "true"
            }
            val notifierConnectSerializedModel = Gson().toJson(notifierConnectModel)
            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", notifierConnectSerializedModel)
        }
        if (KrakenApplication.getRuntimeVars().get("isRCtoMECLogout") == true) {
            KrakenApplication.updateRuntimeVar("isRCtoMECLogout", false)
            val logout = NativeToJSHandlerModel().apply {
                key = "RC_LOGOUT"
                payload = "true"
            }
            val logoutSerializedModel = Gson().toJson(logout)
            RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", logoutSerializedModel)
        }
    }

    /**
     * A no-op when checkGooglePlayAppUpdate has never run.
     */
    fun onHostActivityDestroy() {
        Logger.d(TAG, "onHostActivityDestroy")
        inAppUpdate?.onDestroy()
    }

    fun onHostActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onHostActivityResult :: $requestCode")
        // inAppUpdate stays null until checkGooglePlayAppUpdate runs, so before then results only
        // reach the usage-access check below.
        inAppUpdate?.onActivityResult(requestCode, resultCode, data)
        // Besides going to the update flow, a result for the usage-access request also posts the
        // usage-access settings result event.
        if (requestCode == OpenSpecialAccessSettingsRouter.REQUEST_CODE_USAGE_ACCESS) {
            fireOpenSettingsOnResultEvent()
        }
    }

    /**
     * Reads the activity's window, so getReactInstanceManager must have run first. Each call
     * replaces any earlier InAppUpdate, and only the newest one receives results and destroy
     * calls.
     */
    fun checkGooglePlayAppUpdate() {
        Logger.d(TAG, "checkGooglePlayAppUpdate")
        inAppUpdate = InAppUpdate(activity, activity.window.decorView.rootView, false, "splash")
    }

    private var inAppUpdate: InAppUpdate? = null

    /**
     * The crash-relaunch and theme steps run first for every intent. After them, VENDOR_PAYLOAD
     * intents go only to routeWebView, and all other intents get lobby navigation, switch flags
     * and the PC exit code.
     */
    override fun onNewIntent(intent: Intent) {
        Logger.d(TAG, "onNewIntent")

        // Both crash extras can be present on one intent, and then both the poker and ludo intents
        // are started. When there is no current activity, the relaunch is skipped without notice.
        if (intent.hasExtra("HAS_CRASHED_WEBVIEW")) {
            val pokerIntent = DynamicFeatureCommunicator.pokerIntent
            pokerIntent.putExtra("data", intent.getStringExtra("dataForPoker"))
            pokerIntent.putExtra("INIT_POINT", "NEW")
            pokerIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            val activity = KrakenApplication.getCurrentActivity()
            activity?.startActivity(pokerIntent)
        }


        if (intent.hasExtra("HAS_CRASHED_LUDO_WEBVIEW")) {
            val ludoIntent = DynamicFeatureCommunicator.ludoIntent
            ludoIntent.putExtra("data", intent.getStringExtra("dataForLudo"))
            ludoIntent.putExtra("INIT_POINT", "NEW")
            ludoIntent.putExtra("IS_CRASH_RELAUNCH", true)
            ludoIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            val activity = KrakenApplication.getCurrentActivity()
            activity?.startActivity(ludoIntent)
        }
        // The theme and status bar change only when the current activity is the RN activity. Both
        // calls are skipped if it is null.
        if (DynamicFeatureCommunicator.checkIfRNActivity(KrakenApplication.getCurrentActivity())) {
            KrakenApplication.getCurrentActivity()?.let { it.setSplashThemeBasedOnGame() }
            KrakenApplication.getCurrentActivity()?.let { it.setStatusBarColorBasedOnGame() }
        }

        // Set on every incoming intent, before the extras are examined.
        KrakenApplication.updateRuntimeVar("channelId", 2003)
        // Read before branching, but used only in the non-vendor branch.
        val resultFromPC = intent.getStringExtra("DATA_FROM_PC")

        val bundle = intent.extras
        if (bundle != null) {
            NativeUtil.sendNAEEventForAppSwitch(bundle)
        }
        if (intent.hasExtra(VENDOR_PAYLOAD)) {
            Logger.d("MecController", "RN- onNewIntent inside if")
            routeWebView(intent)
        } else {
            navigateToLobbyViaNewIntent(intent)
            // These inline checks clear each flag before sending, just as switchActions does. The
            // switchActions call that follows therefore sends a message only for a flag that is
            // still true at that point.
            if (KrakenApplication.getRuntimeVars().get("isRCToMECSwitch") == true) {
                KrakenApplication.updateRuntimeVar("isRCToMECSwitch", false)
                val notifierConnectModel = NativeToJSHandlerModel().apply {
                    key = "NOTIFIER_CONNECT"
                    payload = "true"
                }
                val notifierConnectSerializedModel = Gson().toJson(notifierConnectModel)
                RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", notifierConnectSerializedModel)
            }

            if (KrakenApplication.getRuntimeVars().get("isRCtoMECLogout") == true) {
                KrakenApplication.updateRuntimeVar("isRCtoMECLogout", false)
                val logout = NativeToJSHandlerModel().apply {
                    key = "RC_LOGOUT"
                    payload = "true"
                }
                val logoutSerializedModel = Gson().toJson(logout)
                RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", logoutSerializedModel)
            }
            switchActions()
            // The exit code goes to JS only when the current game is handled by the PC path and
            // the DATA_FROM_PC extra is non-empty.
            if (GameIdentifierBridge.isPCHandledGame()) {
                if (!TextUtils.isEmpty(resultFromPC)) {
                    val nativeToJSHandlerModel = NativeToJSHandlerModel().apply {
                        key = "PC_UNITY_EXIT_CODE"
                        payload = resultFromPC
                    }
                    val serializedModel = Gson().toJson(nativeToJSHandlerModel)
                    RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandler", serializedModel)
                }
            }
        }

    }

    override fun getScreenType(): ScreenType {
        return ScreenType.MEC_LOBBY
    }
}
