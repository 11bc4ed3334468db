/*
 * Hosts a React Native game screen that ships in a dynamically delivered split, and ties it to the
 * Android lifecycle. onCreate checks resources, may hold a splash screen, and sets up SoLoader
 * with the split's native library folders. It then picks a GameController from intent extras and
 * build type, and mounts a ReactRootView driven by that controller's ReactInstanceManager. Later
 * lifecycle, back-press and activity-result callbacks go to that manager and, depending on flavor,
 * to the Poker or MEC controller. A flag that onSaveInstanceState stores is read on the next
 * onCreate to force an app relaunch.
 */
package com.bralanor.dynamic_rn.rncore.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.facebook.FacebookSdk
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.soloader.DirectorySoSource
import com.facebook.soloader.SoLoader
import com.google.android.play.core.splitcompat.SplitCompat
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureManager
import com.bralanor.coregame.common.communication.commUtil.PaymentEventEmitUtil
import com.bralanor.coregame.common.deeplink.handler.DeeplinkHandlerActivity
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.enums.Screen
import com.bralanor.coregame.common.model.enums.ScreenType
import com.bralanor.coregame.common.splashscreen.SplashScreen
import com.bralanor.coregame.common.utility.ApkInstaller
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.switch_rc.SwitchToRCUtil
import com.bralanor.coregame.common.utility.truecaller.TrueCallerUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamic_rn.communications.external.RNCoreCommunicator
import com.bralanor.dynamic_rn.rncore.controller.GameController
import com.bralanor.dynamic_rn.rncore.controller.MecController
import com.bralanor.dynamic_rn.rncore.controller.PlayCircleController
import com.bralanor.dynamic_rn.rncore.controller.PokerController
import com.bralanor.dynamic_rn.rncore.util.KeepAliveService
import com.bralanor.dynamic_rn.rncore.util.RNExceptionHandlerImpl
import com.bralanor.dynamic_rn.utility.setSplashThemeBasedOnGame
import com.bralanor.dynamic_rn.utility.setStatusBarColorAtFirstLaunching
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerModule

import java.io.File

import kotlin.math.sqrt
import kotlin.system.exitProcess

import org.json.JSONObject

class RNActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, Screen, DeeplinkHandlerActivity {
        /**
         * Created in setUpReactView and mounted as the content view; onDestroy unmounts it and
         * sets it back to null.
         */
        private var reactRootView: ReactRootView? = null
    /**
     * Comes from the controller in setUpReactView. It stays null if setupComponents failed, and
     * each lifecycle forward checks it for null first.
     */
    private var mReactInstanceManager: ReactInstanceManager? = null
    /**
     * Set only by setupComponents. It stays null if setup threw, and then every later
     * rnGameController?. call does nothing.
     */
    var rnGameController: GameController? = null
    lateinit var mecController: MecController

    private val NOTIFICATION_ID1 = "NOTIFICATION_ID"
    /**
     * Refreshed by getBundleData and read by getGameToLoad.
     */
    private var extras: Bundle? = null
    private val LANDING = "landing"
    /**
     * Diagonal size in inches, filled by setScreenSize and exposed through screenSize.
     */
    private var mScreenSize = 0.0


    companion object {
        const val TAG = "RNActivity"
    }


    /**
     * Runs only for Poker non-PS flavors. It reads stored update details as JSON and may start the
     * installer. The stored details are cleared on every path that gets past the empty check, and
     * also when install permission is missing, so a pending update is tried at most once.
     */
    private fun checkForAppUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentActivity = KrakenApplication.getCurrentActivity()

            // If there is no current activity, the comparison with false is still true, so the
            // permission counts as granted and the method continues.
            val installerPermission =
                currentActivity?.packageManager?.canRequestPackageInstalls() != false

            if (!installerPermission) {
                PreferenceManager.getInstance().saveUpdateDetails("")
                return
            }
        }

        val updateDetails = PreferenceManager.getInstance().updateDetails
        if (updateDetails == null || updateDetails.isEmpty()) return

        val updateObject= JSONObject(updateDetails)
        val targetVersion : String = updateObject.optString("targetVersion")
        val updatePath : String = updateObject.optString("updatePath")

        // The installer starts only when the stored target differs from this literal. The saved
        // details are cleared either way.
        if(targetVersion!= "400.28"){
            ApkInstaller.launchInstallerIntent(this, updatePath)
        }
        PreferenceManager.getInstance().saveUpdateDetails("")
    }

    private fun checkInternetAndShowToast() {
        if (!ConnectionStatusReceiver.isNetworkConnected) {
            Toast.makeText(this, getString(R.string.internet_check), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Pairs with onSaveInstanceState, which always writes restartApp=true. Any onCreate that
     * receives saved state therefore relaunches the app, while a fresh start passes null here and
     * does nothing.
     */
    private fun checkSystemInitiatedAppRestart(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            val restartApp: Boolean = getBoolean("restartApp", false)
            Logger.d(
                TAG,
                "checkSystemInitiatedAppRestart :: Restart App :: $restartApp"
            )
            if (restartApp) {
                NativeUtil.relaunchApp("RN Force Relaunch")
            }
        }
    }

    private fun getBundleData() {
        val intent = intent
        extras = intent.extras
    }

    /**
     * RC flavors skip the check and return true. Other flavors return false if the splash
     * background drawable can't be loaded for the device's current density, whether the lookup
     * returns null or throws NotFoundException. onCreate then sends the user to the store and
     * exits.
     */
    private fun isThemeResourcesAvailable(): Boolean {
        return if (!FlavorManager.isAnyRCFlavor()) {
            try {
                if (resources.getDrawableForDensity(
                        R.drawable.pre_splash_background,
                        resources.displayMetrics.densityDpi,
                        null
                    )
                        == null
                ) {
                    Logger.e(
                        TAG,
                        "onCreate :: App density not supported..."
                    )
                    false
                } else {
                    true
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
                Logger.e(
                    TAG,
                    "onCreate :: App density not supported..."
                )
                false
            }
        } else {
            true
        }
    }

    // Registers the native library folders of the installed split with SoLoader.
    private fun prependDynamicRNSOSource(context: Context) {
        // Each entry in this folder becomes a DirectorySoSource. Because every one is prepended,
        // the entry handled last ends up first in SoLoader's search order. This must run after
        // SoLoader.init, which setupComponents makes sure of.
        val dynamicRNDir: File = File(context.filesDir, "splitcompat/408/native-libraries")
        if (dynamicRNDir.exists() && dynamicRNDir.isDirectory) {
            val soDirs: Array<File> = dynamicRNDir.listFiles()
            soDirs.forEach { file ->
                val soSource = DirectorySoSource(
                    file,
                    DirectorySoSource.RESOLVE_DEPENDENCIES
                )
                SoLoader.prependSoSource(soSource)
                Logger.e(
                    TAG,
                    "Prepended source $file for So Loader.."
                )
            }
        } else {
            Logger.e(
                TAG,
                "prependDynamicRNSOSource:: Split Compat dir for native libs not found!"
            )
        }
    }

    private fun sendAppOpenEvent() {
        Logger.d(TAG, "sendAppOpenEvent")
        // Builds an app_open click-stream event from the common metadata and sends it. It then
        // marks the runtime var isLaunchedFromSplashScreen as true.
        val commonAnalyticsData = NativeUtil.getAnalyticsMetadata(this, "")

        AnalyticsUtil.sendAnalyticsEvent("clickStreamData",
            AnalyticsUtil.createAnalyticsPayload(
                AnalyticsUtil.generateAnalyticsEventData(
                    "app_open",
                    "appload_app_click",
                    commonAnalyticsData,
                    "appload_app_click"
                )
            )
        )


        KrakenApplication.updateRuntimeVar("isLaunchedFromSplashScreen", true)
    }

    /**
     * Acts only in RC flavors and only when extras are present.
     */
    private fun sendAppSwitchEvent(bundle: Bundle?) {
        if (FlavorManager.isAnyRCFlavor()) {
            Logger.d(TAG, "MEC secondary build, switch fired from onCreate")
            bundle?.let {
                NativeUtil.sendNAEEventForAppSwitch(it)
            }
        }
    }

    private fun sendAnalytics(
        analyticsUtilEventName: String,
        analyticsSource: String,
        analyticsPath: String
    ) {
    }

    /**
     * Computes the physical diagonal from pixel counts and dpi. For example, 1080x1920 at 480 dpi
     * on both axes gives 2.25 by 4.0 inches, and sqrt(5.0625 + 16) is about 4.59 inches.
     */
    private fun setScreenSize() {
        Logger.d(TAG, "setScreenSize")
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val displayWidth = metrics.widthPixels
        val displayHeight = metrics.heightPixels
        val widthInch = displayWidth / metrics.xdpi.toDouble()
        val heightInch = displayHeight / metrics.ydpi.toDouble()
        mScreenSize = sqrt(
            Math.pow(widthInch, 2.0) +
                    Math.pow(heightInch, 2.0)
        )
    }

    /**
     * Maps a game code to a controller. Code 4 gives a Poker controller and code 1 a PlayCircle
     * controller, while code 2 and any other value give a MEC controller. App-specific window
     * settings are applied only for code 4 and for the fallback branch, not for code 2 or code 1.
     */
    private fun setUpController(gameToPlay: Int?): GameController {
        Logger.d(TAG, "setUpController")
        val gameController = when (gameToPlay) {
            4 -> {
                val pokerController = PokerController()
                pokerController.appSpecificSettings(window, applicationContext)
                pokerController
            }
            2 -> {
                MecController()
            }
            1 -> {
                PlayCircleController()
            }
            else -> {
                val mecController = MecController()
                mecController.appSpecificSettings(window, applicationContext)
                mecController
            }
        }
        return gameController
    }

    /**
     * Needs rnGameController to be set already, because the instance manager and the module name
     * to start both come from it. It also swaps in RNExceptionActivity as the screen shown for
     * React Native errors.
     */
    private fun setUpReactView() {
        Logger.d(TAG, "setUpReactView")
        reactRootView = ReactRootView(this)
        mReactInstanceManager = rnGameController?.getReactInstanceManager(this)
        reactRootView?.let {
            val gameToLaunch = rnGameController?.getModuleName()
            it.startReactApplication(mReactInstanceManager, gameToLaunch)
        }
        setContentView(reactRootView!!)

        ReactNativeExceptionHandlerModule.replaceErrorScreenActivityClass(RNExceptionActivity::class.java)
    }

    /**
     * The whole chain is order dependent. SoLoader must be initialized before split libraries are
     * prepended and before React classes load, and the controller must exist before the view is
     * built. Any exception is logged to Crashlytics and swallowed, which leaves the controller and
     * React view unset.
     */
    private fun setupComponents() {
        Logger.d(TAG, "setupComponents")
        try {
            SoLoader.init(this, false)
            prependDynamicRNSOSource(this)
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID")
            FacebookSdk.sdkInitialize(this)
            WebView.setWebContentsDebuggingEnabled(false)
            setScreenSize()

            // The default game is 4 on Poker builds and 2 otherwise. A GAME_CONTROLLER_CONSTANT
            // extra overrides it.
            var gameToPlay: Int = if (KrakenApplication.isPokerBuild) {
                4
            } else {
                2
            }
            val bundle = intent.extras
            if (null != bundle) {
                gameToPlay = bundle.getInt(
                    "GAME_CONTROLLER_CONSTANT", gameToPlay
                )
            }
            setupServer()
            rnGameController = setUpController(gameToPlay)
            setUpReactView()
        } catch (exception: Exception) {
            CrashlyticsUtility.logException(exception)
        }
    }

    /**
     * Copies the setup_string extra into the shared runtime vars before the controller is created.
     * If the extra is missing, nothing is written.
     */
    private fun setupServer() {
        Logger.d(TAG, "setupServer")
        val bundle = intent.extras
        var rnGameCode = bundle?.getString("setup_string")

        if (rnGameCode != null) {
            KrakenApplication.getRuntimeVars()
                .put("setup_string", rnGameCode)
        }
    }

    private fun showStaticSplash() {
        // Keeps the splash on screen until React Native reports its launch, for three seconds at most.
        val splash = installSplashScreen()
        splash.setKeepOnScreenCondition {
            !NativeUtil.getRNLaunchStatus()
        }
        // Posted on the main looper. It flips the shared launch flag after 3000 ms even if React
        // Native never reports a launch, which ends the keep-on-screen condition.
        Handler(mainLooper).postDelayed(
            {
                NativeUtil.setRNLaunchStatus(true)
            },
            3000
        )
    }

    private fun startKeepAliveServiceForUnityProcess() {
        Logger.d(TAG, "startKeepAliveServiceForUnityProcess")
        try {
            Logger.d(TAG, "startKeepAliveServiceForUnityProcess")
            // The no-argument Handler binds to the calling thread's looper. The service starts
            // 2000 ms later.
            Handler().postDelayed({
                startService(
                    Intent(
                        this@RNActivity,
                        KeepAliveService::class.java
                    )
                )
            }, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Installing SplitCompat here lets this activity reach code and resources from the downloaded
     * split. The result is only logged and doesn't change the flow.
     */
    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        val isRNInstalled = SplitCompat.installActivity(this)
        Logger.e("DFM", "RNActivity installation - $isRNInstalled")
    }

    override fun canHandleUrl(uri: Uri): Boolean {
        Logger.d(TAG, "canHandleUrl")
        return true
    }

    fun checkGooglePlayAppUpdate() {
        Logger.d(TAG, "checkGooglePlayAppUpdate")
        if (FlavorManager.isAnyPokerFlavor()) {
            (rnGameController as PokerController).checkGooglePlayAppUpdate()
        } else {
            (rnGameController as MecController).checkGooglePlayAppUpdate()
        }
    }

    /**
     * An in-range LAUNCH_GAME_CONSTANT extra (0 to 3) wins. When the key is missing, the default
     * of 99 falls through to matching substrings of str, and null extras do the same. For example,
     * a str containing "carrom" with no extra gives 3. An empty or unmatched str gives -1.
     */
    fun getGameToLoad(str: String?): Int? {
        Logger.d(TAG, "getGameToLoad")
        val gameToPlay: Int? = extras?.getInt("LAUNCH_GAME_CONSTANT", 99)
        if (gameToPlay != null && gameToPlay > -1 && gameToPlay <= 3) {
            return gameToPlay
        } else if (!TextUtils.isEmpty(str)) {
            if (str != null) {
                if (str.contains("rummycircle.com")) {
                    return 1
                } else if (str.contains("my11circle.com")) {
                    return 2
                } else if (str.contains("carrom")) {
                    return 3
                } else if (str.contains("playcircle.com")) {
                    return -1
                }
            }
        }
        return -1
    }

    fun getReactRootView(): ReactRootView? {
        Logger.d(TAG, "getReactRootView")
        return reactRootView
    }

    val screenSize: Double
        get() {
            Logger.d(TAG, "getScreenSize")
            return mScreenSize
        }

    override fun getScreenType(): ScreenType {
            Logger.d(TAG, "getScreenType")
            return ScreenType.MEC_LOBBY
        }

    /**
     * React calls this when JavaScript doesn't handle back, because onResume registers this
     * activity as the back handler. RC flavors with isMecToRcBackSupported (default true) post a
     * switch-to-RC event. Otherwise the task is finished and the process is ended with
     * exitProcess(0).
     */
    override fun invokeDefaultOnBackPressed() {
        Logger.d(TAG, "invokeDefaultOnBackPressed")
        when {
            (FlavorManager.isAnyRCFlavor()
                    && RunTimeVarsUtility.getBooleanRunTimeVar("isMecToRcBackSupported", true)) -> {
                Logger.d(
                    TAG,
                    "MEC is secondary app hence switching to RC on backPress"
                )
                KrakenApplication.getEventBus().postEvent(
                    SwitchToRCUtil.generateSwitchToRCFromMECEvent()
                )
            }
            else -> {
                super.onBackPressed()
                finishAffinity()
                exitProcess(0)
            }
        }
    }

    /**
     * Queries the system ConnectivityManager directly. It is false when there is no active
     * network.
     */
    val isConnected: Boolean
        get() {
            Logger.d(TAG, "isConnected")
            val connectivity =
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val currentNetwork = connectivity.activeNetworkInfo
            return currentNetwork != null && currentNetwork.isConnected
        }

    /**
     * Becomes false as soon as finishing has started.
     */
    override val isRunning: Boolean
        get() {
            Logger.d(TAG, "isRunning")
            return !isFinishing
        }

    /**
     * The result goes first to the React context, if there is one, so native modules can see it.
     * It is then routed by request code, and finally passed to the Poker or MEC controller by
     * flavor. The safe cast skips that last step when the controller has a different type.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e(
            TAG, "onActivityResult :: Got some response in OnActivityResult :: Request Code :: " + requestCode + " :: Result Code :: " + resultCode
                    + "  :: Result Intent is ::  " + data?.data
        )
        if (mReactInstanceManager != null) {
            val reactContext: ReactContext? =
                mReactInstanceManager?.currentReactContext
            reactContext?.onActivityResult(this, requestCode, resultCode, data)
        }
        when (requestCode) {
            DynamicFeatureManager.REQUEST_CODE_DFM_PERMISSION -> data?.let { DynamicFeatureManager.onActivityResult(it) }

            // Truecaller activity
            100 -> TrueCallerUtility.onActivityResult(
                requestCode,
                resultCode,
                data
            )

            // For UPI intent responses
            112, 101, 102 -> {
                // Converts the result extras to JSON and broadcasts them, tagged with a
                // payout-type label picked from the request code.
                val bundle = data?.extras
                val upiResponse: JSONObject = PaymentEventEmitUtil.paymentJsonFromBundle(bundle)
                val payoutType: String = when (requestCode) {
                    112 -> "Razorpay"
                    101 -> "Phonepe"
                    102 -> "PAYTMWALLETAD"
                    else -> return
                }
                PaymentEventEmitUtil.broadcastPaymentResponse(upiResponse, payoutType)
                Logger.i(
                    TAG,
                    "UPI response - $upiResponse"
                )
            }
        }

        if (FlavorManager.isAnyPokerFlavor()) {
            (rnGameController as? PokerController)?.onHostActivityResult(
                requestCode,
                resultCode,
                data
            )
        } else {
            (rnGameController as? MecController)?.onHostActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    /**
     * With a live instance manager, back is handed to React, which may call
     * invokeDefaultOnBackPressed. Without one, RC flavors switch to RC, and other flavors finish
     * the task without ending the process.
     */
    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed")
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onBackPressed()
        } else {
            Logger.d(TAG, "onBackPressed:: reactInstanceManager is null")
            if (FlavorManager.isAnyRCFlavor() && RunTimeVarsUtility.getBooleanRunTimeVar(
                    "isMecToRcBackSupported",
                    true
                )
            ) {
                Logger.d(
                    TAG,
                    "MEC is secondary app hence switching to RC on backPress"
                )
                KrakenApplication.getEventBus().postEvent(
                    SwitchToRCUtil.generateSwitchToRCFromMECEvent()
                )
            } else {
                super.onBackPressed()
                finishAffinity()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.d(TAG, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // Forces portrait again after every configuration change.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The resource check and the splash install happen before super.onCreate, and an unsupported
     * build exits here. super.onCreate gets null, so the framework restores no saved state. The
     * real savedInstanceState is used only for the restart check. setupComponents must run before
     * the controller-dependent calls that follow it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {

        if (!isThemeResourcesAvailable()) {
            FirebaseCrashlytics.getInstance()
                .recordException(Throwable("App Not Supported. Please download from PlayStore"))
            Logger.d(TAG, "theme res not available")
            Toast.makeText(
                KrakenApplication.getApplicationContext(),
                "App Not Supported. Please download from PlayStore.",
                Toast.LENGTH_SHORT
            ).show()
            NativeUtil.redirectUserToPlayStore(packageName)
            finishAffinity()
            System.exit(0)
        }

        // Shows a static splash screen while React loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && FlavorManager.isAnyMECFlavor()) {
            Logger.d(TAG, "installSplashScreen")
            showStaticSplash()
        }
        NativeUtil.trackRNCreateTrace("TRACE_START")
        // The create trace started just above is ended in onWindowFocusChanged.
        super.onCreate(null)
        if (KrakenApplication.isPokerBuild) {
            NativeUtil.setEnvironment(this)
            SplashScreen.show(this)
        }
        setSplashThemeBasedOnGame()
        FirebaseCrashlytics.getInstance().log("RNActivity::onCreate")
        checkSystemInitiatedAppRestart(savedInstanceState)

        ReactNativeExceptionHandlerModule.setNativeExceptionHandler(
            RNExceptionHandlerImpl()
        )
        KrakenApplication.setCurrentActivity(this)
        RNCoreCommunicator.initMainAppCommunicator()
        NativeUtil.setActiveFlavorToMEC()
        KrakenApplication.updateRuntimeVar("channelId", 2003)
        sendAppOpenEvent()
        setupComponents()
        getBundleData()
        sendAppSwitchEvent(intent.extras)
        rnGameController?.launchSplashBasedOnPushNotification(intent)
        setStatusBarColorAtFirstLaunching()
        Logger.d("DL_Text", "onCreate end")
        if (KrakenApplication.isPokerBuild) {
            checkInternetAndShowToast()
        }
        if (FlavorManager.isPokerNonPSFlavor()) {
            checkForAppUpdate()
        }
    }

    /**
     * Exceptions during teardown are printed and swallowed, so super.onDestroy always runs. The
     * root view is unmounted before the instance manager's host-destroy call.
     */
    public override fun onDestroy() {
        FirebaseCrashlytics.getInstance().log("RNActivity::onDestroy")
        try {
            if (FlavorManager.isAnyPokerFlavor()) {
                (rnGameController as? PokerController)?.onHostActivityDestroy()
            } else {
                (rnGameController as? MecController)?.onHostActivityDestroy()
            }
            if (reactRootView != null) {
                (reactRootView as ReactRootView).unmountReactApplication()
            }
            reactRootView = null
            mReactInstanceManager?.onHostDestroy(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Registers this activity again as the current and stacked activity. The new intent goes to
     * the controller, which may be null if setup failed.
     */
    public override fun onNewIntent(intent: Intent) {
        Logger.d(TAG, "onNewIntent")
        super.onNewIntent(intent)
        KrakenApplication.setCurrentActivity(this)
        KrakenApplication.addActivityInStack(this)
        Logger.d("DL_test", "navigateToLobbyViaNewIntent")
        getBundleData()
        rnGameController?.onNewIntent(intent)
    }

    public override fun onPause() {
        super.onPause()
        if (mReactInstanceManager != null) mReactInstanceManager?.onHostPause(this)
    }

    /**
     * Clears the deep link journey flags and restores channelId to 2003 each time the screen comes
     * back. onHostResume passes this activity as the back-button handler.
     */
    public override fun onResume() {
        super.onResume()
        FirebaseCrashlytics.getInstance().log("RNActivity::onResume")

        // Reset the deep link journey flags.
        KrakenApplication.updateRuntimeVar("isPokerDLJourney", false)
        KrakenApplication.updateRuntimeVar(
            "FROM_POKER_TO_RC_WEBVIEWS",
            false
        )
        KrakenApplication.setCurrentActivity(this)
        KrakenApplication.addActivityInStack(this)
        KrakenApplication.updateRuntimeVar("channelId", 2003)
        if (mReactInstanceManager != null) mReactInstanceManager!!.onHostResume(this, this)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.d(
            TAG,
            "RNActivity  onSaveInstanceState :: adding restart key for when activity is restarted"
        )
        // Always set, so any later onCreate with this state triggers
        // checkSystemInitiatedAppRestart's relaunch.
        outState.putBoolean("restartApp", true)
    }

    public override fun onStart() {
        super.onStart()
        NativeUtil.initDataSet()
    }

    /**
     * Runs on every focus change, gained or lost, and ends the app-start and RN-create traces each
     * time.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.d(
            TAG, "onWindowFocusChanged = $hasFocus"
        )
        NativeUtil.trackAppStartTrace("TRACE_END")
        NativeUtil.trackRNCreateTrace("TRACE_END")
    }
}
