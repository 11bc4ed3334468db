/*
 * Bootstraps the app process and keeps process-wide state that other code reads through the
 * companion object. onCreate sets up, in order: WebView storage for secondary processes, flavor
 * and Firebase, optional native library loading, runtime variables, notification and analytics
 * modules, payment prefetch and activity tracking. The order matters: mAppContext must be set
 * before anything reads applicationContext, and runtimeVars must be filled before initModules
 * reads them. The lifecycle callbacks keep activityStack and the deep-link and webview references
 * current. handleUrl uses that stack to decide whether to launch a fresh entry activity for a URL
 * or hand it to the activity on top.
 */
package com.bralanor.coregame

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.firebase.FirebaseApp
import com.facebook.soloader.SoLoader
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.deeplink.handler.DeeplinkHandlerActivity
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.DynamicAssetUtility
import com.bralanor.coregame.common.model.payload.AppLaunchDeepLinkData
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.receiver.TrackNotification
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.timer.TimerUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.coregame.unitymodule.AddCashPermissionActivity
import com.bralanor.pganalytics.communication.PGAnalyticsEventHandler
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgnotification.communication.PGNotificationEventHandler
import com.bralanor.pgnotification.configuration.CommonNotificationConfig
import com.bralanor.pgnotification.configuration.NotificationConfig
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.bralanor.pgwebview.ui.OverlayWebviewActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import `in`.juspay.services.HyperServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.Gson
import org.json.JSONObject
import com.google.firebase.perf.FirebasePerformance

/**
 * The companion object holds Activity references in static fields, so lint's static-field-leak
 * warning is suppressed for the class.
 */
@SuppressLint("StaticFieldLeak")
class KrakenApplication() : MultiDexApplication() , ConnectionStatusReceiver.ConnectivityListener, Configuration.Provider {

    /**
     * This single instance is registered at the end of onCreate and is what keeps activityStack,
     * deepLinkActivity and webviewActivity in step with the real activities.
     */
    private val activityLifecycleCallbacks = ActivityLifecycleCallbacks()
    /**
     * A background scope on the IO dispatcher, used by the instance-id fetch and the payment
     * prefetch so onCreate does not wait on them; nothing in this class cancels it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * attachBaseContext runs before onCreate, so installing SplitCompat here makes code and
     * resources from installed split modules usable from the very start of the process.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        SplitCompat.install(this)
    }

    /**
     * WorkManager's configuration when it starts on first use (a host that runs no manifest
     * providers); on a device its androidx.startup provider starts it first, with the defaults.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Loads the "unity" native library by hand only when the build does not bundle it and
     * DynamicAssetUtility reports a downloaded copy; in every other case it only logs and loads
     * nothing.
     */
    private fun checkAndloadSo() {
        // Check For non Asr build or SO is available
        if(!BuildConfig.IS_UNITY_SO_BUNDLED && DynamicAssetUtility.isSODownloaded()){
            /***
             *  If we are not bundling the .so libraries in the apk and library is to be used
             *  then we load manually.
             */
            Logger.d(TAG, "checkAndloadSo:: Loading")
            // Crashlytics breadcrumbs before each step show how far native loading got if the
            // process dies inside it.
            FirebaseCrashlytics.getInstance().log("KrakenApplication::checkAndloadSo:: SoLoader INIT")
            // SoLoader is initialised here, just before the native load, rather than elsewhere in
            // onCreate.
            SoLoader.init(this, false)
            FirebaseCrashlytics.getInstance().log("KrakenApplication::checkAndloadSo:: Unity So Load Started")
            NativeUtil.loadNativeFile(this, "unity");
        } else {
            Logger.d(TAG, "checkAndloadSo:: Not Downloaded/Non-ASR Build")
        }
    }

    override fun onCreate() {
        super.onCreate()

        try {
            // Application.getProcessName and WebView.setDataDirectorySuffix exist only from API
            // 28. WebView refuses to share one data directory between processes, so any process
            // whose name differs from the package (for example "pkg:worker" versus "pkg") gets its
            // own suffix. This must run before that process touches a WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = Application.getProcessName()
                if (packageName != processName) { // check if we're running in main process
                    WebView.setDataDirectorySuffix(
                        processName
                    ) // if not - suffix the data storage path with its process name
                }
            }
        } catch (e: Exception) {
            // setDataDirectorySuffix throws if a WebView was already created in this process; the
            // error is printed and startup continues.
            e.printStackTrace()
        }

        // Flavor must be known before updateChannelId, initNotificationModule and initModules
        // branch on it.
        FlavorManager.initialize()
        TimerUtility.setTimeStamp()

        // Firebase is initialised before Performance, Crashlytics and Analytics are used further
        // down.
        FirebaseApp.initializeApp(this)
        // Until this assignment, reading the lateinit mAppContext (and so applicationContext or
        // handleUrl's startActivity) throws UninitializedPropertyAccessException.
        mAppContext = this

        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
        NativeUtil.trackAppStartTrace("TRACE_START");

        // Runs after Firebase because the native loading path writes Crashlytics logs.
        checkAndloadSo()

        CrashlyticsUtility.logError("KrakenApplication:: onCreate")
        // Receiver registration happens once per onCreate; the method replaces any receiver still
        // held in the companion.
        registerConnectionReceiver()
        updateChannelId()
        // Each key is stored with its own name as value; initModules reads these three back and
        // casts them to String. If any were missing, that cast of null would throw.
        updateRuntimeVar("tpg_poker", "tpg_poker")
        updateRuntimeVar("tpg_ludo", "tpg_ludo")
        updateRuntimeVar("bot_events", "bot_events")
        // Calling getInstance early creates the PreferenceManager singleton before the instance-id
        // listener writes to it.
        initializeSharedPreference()

        initModules()
        juspayPrefetch()

        Logger.d(TAG, "oncreate")

        // Registration here is in time, since activities are only created after
        // Application.onCreate returns.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        setConfigCacheData()
        fetchFirebaseAppInstanceId()
    }

    /**
     * Launches on IO, but the Task listener runs on the main thread, because no executor is given.
     * On success the id is stored in runtimeVars and preferences, with "" standing in for null. A
     * null or blank id is still stored and also reported as a non-fatal. On failure nothing is
     * stored and the task's exception text is reported.
     */
    private fun fetchFirebaseAppInstanceId(){
        coroutineScope.launch {
            FirebaseAnalytics.getInstance(this@KrakenApplication).appInstanceId.addOnCompleteListener{ task ->
                if (task.isSuccessful) {
                    Logger.d(TAG, "firebase_app_instance_id = " + task.result)
                    updateRuntimeVar("firebase_app_instance_id", task.result ?: "")
                    PreferenceManager.getInstance().setFirebaseAppInstanceId(task.result ?: "")

                    if (task.result == null || task.result.isBlank()) {
                        FirebaseCrashlytics.getInstance().recordException(Throwable("FIREBASE_APP_INSTANCE_ID_ERROR: firebase_app_instance_id is: " + task.result))
                    }
                } else {
                    FirebaseCrashlytics.getInstance().recordException(Throwable("FIREBASE_APP_INSTANCE_ID_ERROR: Failed to fetch firebase_app_instance_id: " + task.exception))
                    Logger.d(TAG, "instance_id = " + task.isSuccessful)
                }
            }
        }
    }

    /**
     * Builds the analytics routing map from product key to endpoint. The keys are the flavor name
     * plus the three event names set in onCreate, so for example "tpg_poker" maps to
     * UrlUtility.tpgAnalyticsPoker. hashMapOf applies pairs in order, so if the flavor string
     * equalled one of the event names, the later pair's URL would win.
     */
    private fun initModules() {
        initNotificationModule()

        val flavor = FlavorManager.getBuildFlavor()
        val mecAnalyticsUrl = UrlUtility.mecAnalyticsUrl
        val tpgPokerEventName = runtimeVars["tpg_poker"] as String
        val tpgAnalyticsUrlPoker = UrlUtility.tpgAnalyticsPoker
        val tpgLudoEventName = runtimeVars["tpg_ludo"] as String
        val tpgAnalyticsUrlLudo = UrlUtility.tpgAnalyticsLudo
        val botEventName = runtimeVars["bot_events"] as String
        val botAnalyticsUrl = UrlUtility.botAnalyticsUrl

        val batchUrlMap = hashMapOf(flavor to mecAnalyticsUrl, tpgPokerEventName to tpgAnalyticsUrlPoker, tpgLudoEventName to tpgAnalyticsUrlLudo, botEventName to botAnalyticsUrl)

        // Headers travel to the analytics module as a serialized JSON string, here with three keys
        // whose values are empty.
        val headerProvider = JSONObject().apply {
            put("User-Agent", "")
            put("origin", "")
            put("geoLocState", "")
        }.toString()
        // Intervals and batch size are passed through as given; their units and batching behaviour
        // belong to PGAnalyticsConfiguration.
        val analyticsConfiguration = PGAnalyticsConfiguration(
            minTimeInterval = 2,
            maxTimeInterval = 15,
            clickStreamEndPoint = "",
            batchSize = 5,
            strategy = "BATCH",
            urlProductMap = batchUrlMap,
            networkHeaderMap = headerProvider
        )

        // The handler is not stored here; it receives the shared eventBus and the build's log
        // flag.
        PGAnalyticsEventHandler(
            this@KrakenApplication,
            analyticsConfiguration,
            eventBus,
            isLogsEnabled
        )
    }

    /**
     * Picks one of three notification setups by flavor: RC flavors, then poker flavors, then a
     * fallback. All of them use channel "100" and the same broadcasting event name. Only the RC
     * branch enables the notification icon and reports the FCM token as a unity_native_callback;
     * the other two use rn_native_callback.
     */
    private fun initNotificationModule() {
        if (FlavorManager.isAnyRCFlavor()) {

            val rcNotificationConfig = NotificationConfig(
                channelId = "100",
                channelName = "CardGame",
                channelDescription = "General notifications",
                vibrationPattern = LongArray(2),
                lightsColor = 0,
                largeIcon = R.drawable.rc_logo_transparent,
                smallIcon = R.drawable.ic_launcher,
                defaultNotificationMessage = "Message from cardgame.example",
                defaultNotificationSound = null,
                smallIconColor = R.color.default_notification_icon_color
            )

            val commonNotificationConfig = CommonNotificationConfig(
                tag = "UnityActivity",
                notificationIconBroadcastingEventName = "registration_id_2",
                enableNotificationIcon = true,
                showNotification = true
            )

            val eventInfo = EventInfo(
                name = "FCM_TOKEN",
                type = "unity_native_callback"
            )

            PGNotificationEventHandler(
                notificationType = "fcm",
                notificationConfig = rcNotificationConfig,
                deepLinkActivity = DeepLinkActivity::class.java,
                notificationIconTrackingActivity = TrackNotification::class.java,
                context = this@KrakenApplication,
                commonNotificationConfig = commonNotificationConfig,
                eventInfo = eventInfo,
                eventBus = eventBus
            )

        } else if (FlavorManager.isAnyPokerFlavor()) {

            val pokerNotificationConfig = NotificationConfig(
                channelId = "100",
                channelName = "PokerGame",
                channelDescription = "General notifications",
                vibrationPattern = LongArray(2),
                lightsColor = 0,
                largeIcon = R.drawable.poker_circle_logo,
                smallIcon = R.drawable.poker_circle_logo,
                defaultNotificationMessage = "Message from pokergame.example",
                defaultNotificationSound = null,
                smallIconColor = R.color.pokerIconColor
            )

            val commonNotificationConfig = CommonNotificationConfig(
                tag = "UnityActivity",
                notificationIconBroadcastingEventName = "registration_id_2",
                enableNotificationIcon = false,
                showNotification = true
            )

            val eventInfo = EventInfo(
                name = "FCM_TOKEN",
                type = "rn_native_callback"
            )
            PGNotificationEventHandler(
                notificationType = "fcm",
                notificationConfig = pokerNotificationConfig,
                deepLinkActivity = DeepLinkActivity::class.java,
                notificationIconTrackingActivity = TrackNotification::class.java,
                context = this@KrakenApplication,
                commonNotificationConfig = commonNotificationConfig,
                eventInfo = eventInfo,
                eventBus = eventBus
            )

        } else {

            val reverienotsound = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.reverienotsound
            )

            val reverieNotificationConfig = NotificationConfig(
                channelId = "100",
                channelName = "FantasyGame",
                channelDescription = "General notifications",
                vibrationPattern = LongArray(2),
                lightsColor = 0,
                largeIcon = R.drawable.reverie_logo_transparent,
                smallIcon = R.drawable.ic_reverie_launcher,
                defaultNotificationMessage = "Message from fantasygame.example",
                defaultNotificationSound = reverienotsound,
                smallIconColor = R.color.default_notification_icon_color
            )

            val commonNotificationConfig = CommonNotificationConfig(
                tag = "UnityActivity",
                notificationIconBroadcastingEventName = "registration_id_2",
                enableNotificationIcon = false,
                showNotification = true
            )

            val eventInfo = EventInfo(
                name = "FCM_TOKEN",
                type = "rn_native_callback"
            )

            PGNotificationEventHandler(
                notificationType = "fcm",
                notificationConfig = reverieNotificationConfig,
                deepLinkActivity = DeepLinkActivity::class.java,
                notificationIconTrackingActivity = TrackNotification::class.java,
                context = this@KrakenApplication,
                commonNotificationConfig = commonNotificationConfig,
                eventInfo = eventInfo,
                eventBus = eventBus
            )

        }

    }

    private fun initializeSharedPreference() {
        PreferenceManager.getInstance()
    }

    /**
     * Sends a JSON of the shape {"payload":{"clientId":…},"service":…} to HyperServices.preFetch
     * on the IO scope. Any exception from building the JSON or from preFetch is printed and
     * ignored, so startup never fails here.
     */
    private fun juspayPrefetch() {
        coroutineScope.launch {
            val payloadJson = JSONObject()
            val json = JSONObject()

            try {
                payloadJson.put("clientId", "YOUR_JUSPAY_CLIENT_ID")
                json.put("payload", payloadJson)
                json.put("service", "in.juspay.hyperapi")
                HyperServices.preFetch(this@KrakenApplication, json)
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
        }
    }

    /**
     * Exposes the same list object as the companion's activityStack, not a snapshot, so changes
     * through either name are seen by both.
     */
    val activityStack: ArrayList<Activity>
        get() {
            return KrakenApplication.activityStack
        }

    /**
     * Connectivity changes are only logged here; the listener does no other work.
     */
    override fun networkConnected() {
        Logger.d(TAG, "networkConnected")
    }

    override fun networkDisconnected() {
        Logger.d(TAG, "networkDisconnected")
    }

    /**
     * connectionStatusReceiver lives in the companion and outlives any single call. A receiver
     * left from an earlier registration is therefore unregistered first; a failure there, such as
     * it not being registered, is printed and skipped before a fresh receiver is registered for
     * CONNECTIVITY_ACTION.
     */
    private fun registerConnectionReceiver() {
        Logger.d(TAG, "registerConnectionReceiver")
        try {
            if (null != connectionStatusReceiver) {
                unregisterReceiver(connectionStatusReceiver)
                connectionStatusReceiver = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        connectionStatusReceiver = ConnectionStatusReceiver(this)
        registerReceiver(
            connectionStatusReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * Restores cached config into ZKUtil at startup. A missing key reads as "", and blank data is
     * skipped, leaving ZKUtil's state untouched.
     */
    private fun setConfigCacheData() {
        val prefs =
            getSharedPreferences("com.rummycircle.xml", MODE_PRIVATE)
        val configCacheData: String =
            prefs.getString("configJsonCache", "").orEmpty()
        if (!configCacheData.isBlank()) {
            ZKUtil.setZKData(configCacheData)
        }
    }

    /**
     * Stored as an Int, 3 for RC flavors and 2003 for every other flavor, unlike the String
     * runtime vars set next to it.
     */
    private fun updateChannelId() {
        if (FlavorManager.isAnyRCFlavor()) {
            updateRuntimeVar("channelId", 3)
        } else {
            updateRuntimeVar("channelId", 2003)
        }
    }

    /**
     * Low-memory events are only logged locally and to Crashlytics; nothing is released here.
     */
    override fun onLowMemory() {
        super.onLowMemory()

        Logger.e(TAG, "onLowMemory :: Memory is Low in Kraken Application Called ...");

        CrashlyticsUtility.logError("onLow Memory Called on Kraken Application...");
    }

    /**
     * Every callback writes a Crashlytics breadcrumb. Only created and destroyed also change
     * state: deep-link activities go to deepLinkActivity, and all others go on activityStack,
     * newest last.
     */
    class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * Matches by substring of the fully qualified class name, so any class whose name contains
         * "DeepLinkActivity" is treated this way, not only one exact class.
         */
        private fun isDeepLinkActivity(activity: Activity): Boolean {
            return activity.getComponentName().className.contains("DeepLinkActivity")
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            FirebaseCrashlytics.getInstance()
                .log("onActivityCreated:: " + activity.javaClass.simpleName)
            Logger.d(
                KrakenApplication.TAG, "onActivityCreated:: " +
                        activity.javaClass.simpleName
            )
            // Deep-link activities are held only in deepLinkActivity and never pushed, so they do
            // not count toward the stack size that handleUrl and onActivityDestroyed test.
            if (isDeepLinkActivity(activity)) {
                deepLinkActivity = activity
                return
            }
            // Webview activities are both recorded in webviewActivity and pushed onto the stack
            // like any other activity.
            if (activity is FullscreenWebviewActivity || activity is OverlayWebviewActivity) {
                Logger.d(TAG, "webviewActivity")
                webviewActivity = activity
            }
            activityStack.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            FirebaseCrashlytics.getInstance()
                .log("onActivityDestroyed:: " + activity.javaClass.simpleName)
            Logger.d(
                TAG, "onActivityDestroyed:: " +
                        activity.javaClass.simpleName
            )
            if (isDeepLinkActivity(activity)) {
                deepLinkActivity = null
                return
            }
            // The activity is removed before the webview scan, so the scan sees only the
            // activities still alive.
            activityStack.remove(activity)
            // webviewActivity is cleared only when no webview activity at all remains on the
            // stack; with one still present the field is left as it was.
            if (activity is FullscreenWebviewActivity || activity is OverlayWebviewActivity) {
                var isWebviewPresent = false
                for (act in activityStack) {
                    if (act is FullscreenWebviewActivity || act is OverlayWebviewActivity) {
                        isWebviewPresent = true
                    }
                }
                if (!isWebviewPresent) {
                    webviewActivity = null
                }
            }
            // Deep-link data is dropped only when the last tracked activity is gone and NativeUtil
            // reports no game running, so an empty stack during a game keeps it.
            if (activityStack.size == 0 && !NativeUtil.isRummyGameRunning()) {
                // when all activities finish, and game is not running then clear deeplink data
                Logger.d(TAG, "Clearing DL data")
                DeepLinkRepository.clearInstance()
            }
        }

        /**
         * Paused, resumed, save-state, started and stopped only record breadcrumbs and change no
         * state.
         */
        override fun onActivityPaused(activity: Activity) {
            FirebaseCrashlytics.getInstance()
                .log("onActivityPaused:: " + activity.javaClass.simpleName)
            Logger.d(
                TAG,
                "onActivityPaused:: " + activity.javaClass.simpleName
            )
        }

        override fun onActivityResumed(activity: Activity) {
            FirebaseCrashlytics.getInstance()
                .log("onActivityResumed:: " + activity.javaClass.simpleName)
            Logger.d(
                TAG,
                "onActivityResumed:: " + activity.javaClass.simpleName
            )
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            Logger.d(
                TAG,
                "onActivitySaveInstanceState:: " + activity.javaClass.simpleName
            )
            FirebaseCrashlytics.getInstance()
                .log("onActivitySaveInstanceState:: " + activity.javaClass.simpleName)
        }

        override fun onActivityStarted(activity: Activity) {
            Logger.d(
                TAG,
                "onActivityStarted:: " + activity.javaClass.simpleName
            )
            FirebaseCrashlytics.getInstance()
                .log("onActivityStarted:: " + activity.javaClass.simpleName)
        }

        override fun onActivityStopped(activity: Activity) {
            Logger.d(
                TAG,
                "onActivityStopped:: " + activity.javaClass.simpleName
            )
            FirebaseCrashlytics.getInstance()
                .log("onActivityStopped:: " + activity.javaClass.simpleName)
        }
    }

    /**
     * Process-wide state shared by all activities and modules. These fields are plain static
     * fields with no locking.
     */
    companion object {
        const val TAG = "KrakenApplication"

        /**
         * Nothing in this class assigns currentActivity except setCurrentActivity; the lifecycle
         * callbacks do not touch it.
         */
        var currentActivity: Activity? = null
        var deepLinkActivity: Activity? = null
        var webviewActivity: Activity? = null
        private val pgEventBus = PGEventBus()

        var connectionStatusReceiver: ConnectionStatusReceiver? = null
        /**
         * Holds mixed value types, such as String names and the Int channelId, so readers must
         * cast.
         */
        val runtimeVars = HashMap<String, Any>()
        val activityStack = java.util.ArrayList<Activity>()
        lateinit var mAppContext: KrakenApplication

        var addCashPermission = false

        var addCashPermissionActivity: AddCashPermissionActivity? = null

        /**
         * Evaluated once, when the companion is first initialised, and not re-read later.
         */
        var isPlaystoreBuild = FlavorManager.isAnyPSBuild()

        val applicationContext: KrakenApplication
            get() = mAppContext

        val eventBus: PGEventBus
            get() = pgEventBus

        val isLogsEnabled: Boolean
            get() = BuildConfig.IS_LOGS_ENABLED

        // The callers read these through getters (getApplicationContext() and the like).
        @JvmName("applicationContextOf") fun getApplicationContext(): KrakenApplication = mAppContext
        @JvmName("runtimeVarsOf") fun getRuntimeVars(): HashMap<String, Any> = runtimeVars
        @JvmName("currentActivityOf") fun getCurrentActivity(): Activity? = currentActivity
        @JvmName("currentActivityTo") fun setCurrentActivity(activity: Activity?) { currentActivity = activity }
        @JvmName("webviewActivityOf") fun getWebviewActivity(): Activity? = webviewActivity
        @JvmName("deepLinkActivityOf") fun getDeepLinkActivity(): Activity? = deepLinkActivity
        @JvmName("eventBusOf") fun getEventBus(): PGEventBus = pgEventBus
        @JvmName("activityStackOf") fun getActivityStack(): ArrayList<Activity> = activityStack

        /**
         * Removal uses equals, which for an Activity is identity; removing an absent activity does
         * nothing.
         */
        fun removeActivityInStack(activity: Activity) {
            activityStack.remove(activity)
        }

        /**
         * Moves the activity to the top without duplicating it; for example [A, B, C] with A added
         * becomes [B, C, A].
         */
        fun addActivityInStack(activity: Activity) {
            removeActivityInStack(activity)
            activityStack.add(activity)
        }

        /**
         * Replaces any previous session map with a new empty one instead of clearing the old one
         * in place.
         */
        fun clearSessionVars() {
            runtimeVars["userSessionVars"] = HashMap<String, Any>()
        }

        fun updateRuntimeVar(key: String, value: Any) {
            runtimeVars[key] = value
        }

        val isMECBuild: Boolean
            get() = FlavorManager.isAnyMECFlavor()

        val isPokerBuild: Boolean
            get() = FlavorManager.isAnyPokerFlavor()

        /**
         * Compares the lowercased host either exactly or as a subdomain. With domain "a.b", "a.b"
         * and "shop.a.b" match while "xa.b" does not, because of the leading dot. A URI with no
         * host returns false.
         */
        private fun isHostOf(uri: Uri, domain: String): Boolean {
            val host = uri.host?.lowercase() ?: return false
            return host == domain || host.endsWith(".$domain")
        }

        /**
         * URLs whose host is not under either accepted domain are ignored. With no tracked
         * activity, a fresh entry activity is launched with the URL; otherwise the URL goes to the
         * top activity, or is dropped if that activity cannot take it.
         */
        fun handleUrl(inputUrl: Uri) {
            if (!isHostOf(inputUrl, "cardgame.example")
                && !isHostOf(inputUrl, "fantasygame.example")
            ) return

            if (activityStack.size == 0) {
                // The entry intent is the unity one for RC flavors and the RN one for all others.
                val activityIntent = if (FlavorManager.isAnyRCFlavor()) {
                    DynamicFeatureCommunicator.unityIntent
                } else {
                    DynamicFeatureCommunicator.RNIntent
                }

                if (isHostOf(inputUrl, "cardgame.example")) {
                    activityIntent.data = inputUrl
                } else if (isHostOf(inputUrl, "fantasygame.example")) {
                    // On the second domain, reset-password URLs pass as intent data. Any other URL
                    // is wrapped as JSON of AppLaunchDeepLinkData, with source "DL" and the URL as
                    // landing page, in the "deepLinkData" extra.
                    if (NativeUtil.isResetPasswordUrl(inputUrl.toString())) {
                        activityIntent.data = inputUrl
                    } else {
                        val payload = DeeplinkPayload().apply {
                            landingPageURL = inputUrl.toString()
                        }
                        val deeplinkData = AppLaunchDeepLinkData().apply {
                            source = "DL"
                            this.payload = payload
                        }
                        activityIntent.putExtra(
                            "deepLinkData",
                            Gson().toJson(deeplinkData)
                        )
                    }
                }
                // NEW_TASK is required because the launch comes from the application context, not
                // from an activity.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mAppContext.startActivity(activityIntent)
                return
            }

            // The last element is the most recently created tracked activity.
            val activity = activityStack[activityStack.size - 1]
            // All three checks must pass: the top activity is a DeeplinkHandlerActivity, accepts
            // this URL and reports it is running. Otherwise nothing happens.
            if (activity is DeeplinkHandlerActivity && (activity as DeeplinkHandlerActivity).canHandleUrl(
                    inputUrl
                ) && activity.isRunning
            ) {
                // The new intent targets the same component; REORDER_TO_FRONT brings the existing
                // instance forward rather than creating another.
                val classsNmae = activity.getComponentName()

                val newActivityIntent = Intent()
                newActivityIntent.component = classsNmae
                newActivityIntent.action = Intent.ACTION_VIEW
                newActivityIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                if (isHostOf(inputUrl, "cardgame.example")) {
                    newActivityIntent.data = inputUrl
                } else if (isHostOf(inputUrl, "fantasygame.example")) {
                    if (NativeUtil.isResetPasswordUrl(inputUrl.toString())) {
                        newActivityIntent.data = inputUrl
                    } else {
                        // For an RN activity the extra carries the raw URL string, not the JSON
                        // used on a cold launch, and SINGLE_TOP with CLEAR_TOP is added to the
                        // reorder flag. For other activities this intent carries no URL at all.
                        if (DynamicFeatureCommunicator.checkIfRNActivity(activity)) {
                            newActivityIntent.putExtra(
                                "deepLinkData",
                                inputUrl.toString()
                            )
                            newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                    }
                }
                // Started from the activity itself, so no NEW_TASK flag is needed here.
                activity.startActivity(newActivityIntent)
            }
        }
    }

}
