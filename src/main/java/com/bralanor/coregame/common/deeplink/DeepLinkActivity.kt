/*
 * Receives incoming deep links and decides whether a registered processor handles them or the app
 * opens normally. onCreate first checks that density-specific splash drawables load; if not, it
 * records a Crashlytics exception, sends the user to the Play Store and ends the process.
 * Otherwise it registers attribution URI processors and host-specific deep link processors on
 * shared handler objects and starts AppsFlyer attribution. onStart runs the shared-login setup,
 * then launches the app when the intent has no URI, or passes the URI to the attribution handler.
 * Handled links finish this activity; unhandled ones are logged as discarded and go to launchApp.
 */
package com.bralanor.coregame.common.deeplink

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.bralanor.coregame.BuildConfig
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.attribution.DeepLinkAttributionListener
import com.bralanor.coregame.common.deeplink.handler.DefaultDLAttributionHandler
import com.bralanor.coregame.common.deeplink.handler.DefaultDeepLinkHandler
import com.bralanor.coregame.common.deeplink.listener.DeeplinkCallbackListener
import com.bralanor.coregame.common.deeplink.processor.dlProcessor.My11CircleDeepLinkProcessor
import com.bralanor.coregame.common.deeplink.processor.dlProcessor.PokerCircleDeepLinkProcessor
import com.bralanor.coregame.common.deeplink.processor.dlProcessor.RummyCircleDeepLinkProcessor
import com.bralanor.coregame.common.deeplink.processor.dlUriAttributionProcessor.AppsFlyerUriProcessor
import com.bralanor.coregame.common.deeplink.processor.dlUriAttributionProcessor.PlayGamesUriProcessor
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.OEMUtils
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.sharedlogin.controller.SharedLoginController
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.attributions.AttributionListener
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.branch.referral.Branch
import org.json.JSONObject
import kotlin.system.exitProcess

/**
 * Acts as the DeeplinkCallbackListener that the processors below receive, so their callbacks land
 * in the handle and launch methods of this activity.
 */
class DeepLinkActivity : AppCompatActivity(), DeeplinkCallbackListener {
  private val TAG = "DeepLinkActivity"
  /**
   * Assigned in onCreate before initializeAppsFlyer reads it; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var appsFlyerUtilityController: AttributionController
  private lateinit var dlAttributionListener: AttributionListener

  /**
   * Launches the Play Store build of the app, if installed, and closes this one.
   */
  private fun checkForApkPsMigration() {
    Logger.e(
      TAG,
      "checkForApkPsMigration :: Checking for Apk Migration. Current Flavor is :: poker_primary"
    )
    if (FlavorManager.isRCPrimaryFlavor()) {
      val rummyPsIntent = NativeUtil.getRummyPsIntent(KrakenApplication.applicationContext)
      if (rummyPsIntent != null) {
        Logger.e(TAG, "checkForApkPsMigration :: PS App is Available? :: $rummyPsIntent")
        // NEW_TASK with CLEAR_TASK starts the other app in a fresh task, replacing any task it
        // already has.
        rummyPsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        //Forward extras  of current intent to Destination intent..
        val currentIntentExtras = intent.extras
        // Copies all extras of the incoming intent so its deep link data reaches the launched app.
        currentIntentExtras?.let { rummyPsIntent.putExtras(currentIntentExtras) }
        startActivity(rummyPsIntent)
        // Removes this task from recents as well as finishing, so only the launched app remains.
        finishAndRemoveTask()
        Logger.e(TAG, "checkForApkPsMigration :: PS App launched from Non-PS app...")
      }
    }
  }

  private val intentAction: String?
    get() = intent.action

  /**
   * Both attribution processors get this activity as their listener, so a matched URI calls back
   * into this class.
   */
  private fun initDeeplinkAttributionProcessors() {

    // AppsFlyer dl attribution listener
    DefaultDLAttributionHandler.addProcessor(AppsFlyerUriProcessor(applicationContext, this))
    DefaultDLAttributionHandler.addProcessor(PlayGamesUriProcessor(applicationContext, this))
  }

  private fun initDeeplinkProcessors() {
    // Adding Deeplink Processor using our Circle Deeplinks.
    DefaultDeepLinkHandler.removeAllProcessors()
    if (KrakenApplication.isPokerBuild) DefaultDeepLinkHandler.addProcessor(PokerCircleDeepLinkProcessor())
    DefaultDeepLinkHandler.addProcessor(My11CircleDeepLinkProcessor())
    if (!BuildConfig.IS_MEC_ONLY_APP) DefaultDeepLinkHandler.addProcessor(RummyCircleDeepLinkProcessor())
  }

  private fun initSharedLoginFlow() {
    Logger.d(TAG, "initSharedLoginFlow")
    // Local copy of the activity's intent, passed to the controller.
    val intent = intent
    val sharedLoginController = SharedLoginController(intent)
    sharedLoginController.init()
    val preferenceManager = PreferenceManager.getInstance()
    // Clears IS_FIRST_LAUNCH on every onStart, including returns from the background.
    preferenceManager.setBoolean(
      KrakenApplication.applicationContext, "sprefLoggedInOnce", "IS_FIRST_LAUNCH", false)
  }

  private fun initializeAppsFlyer() {
    // Builds the AppsFlyer init payload from the stored user id and session id; both flavor and
    // debug flags are fixed to false.
    val map = JSONObject()
      .put("user_id", PreferenceManager.getInstance(applicationContext).userId.toString())
      .put("session_id", PreferenceManager.getInstance(applicationContext).getSSID())
      .put("is_reverie_flavor", false)
      .put("is_debug_enabled", false)
    appsFlyerUtilityController.initializeAttribution(map, dlAttributionListener, null)
  }

  /**
   * Returns true only when pre_splash_background resolves at the device density and, for MEC
   * flavors, pre_splash_anim_1 does too. For non-MEC flavors the second lookup is skipped by
   * short-circuit. A null drawable or a NotFoundException gives false.
   */
  private fun isThemeResourcesAvailable(): Boolean {
    try {
      // MEC flavors additionally need the splash animation drawable.
      if (resources.getDrawableForDensity(R.drawable.pre_splash_background, resources.displayMetrics.densityDpi, null) != null &&
        (!FlavorManager.isAnyMECFlavor() || resources.getDrawableForDensity(R.drawable.pre_splash_anim_1, resources.displayMetrics.densityDpi, null) != null)) {
        return true
      }
      Logger.e(TAG, "onCreate :: App density not supported...")
      return false
    } catch (r: Resources.NotFoundException) {
      r.printStackTrace()
      Logger.e(TAG, "onCreate :: App density not supported...")
      return false
    }
  }

  /**
   * True only for OEM-store or RC lite installs that have not yet received AppsFlyer attribution.
   * For example, an OEM-store install with the received flag set returns false.
   */
  private fun shouldCheckForAppsflyerAttribution(): Boolean {
    return ((OEMUtils.isOemStore() ||
      NativeUtil.isRCLiteFlavour()) &&
      !PreferenceManager.getInstance(this).isAppsflyerAttributionRecievedOnce)
  }
  /**
   * Use this method to retrieve _uri from Intent according to Implementation..
   *
   * @return Uri : if URI is available else null..
   */
  override val deepLinkUriFromIntent: Uri?
    get() = intent.data

  override val deepLinkIntent: Intent
    get() = intent

  /**
   * This method is being used to handle Attribution deeplinks.
   */
  override fun handleDeepLinkAttribution(deepLinkUri: Uri, campaignInfo: String?) {
    Logger.d(TAG, "handleDeeplinkUri: $deepLinkUri")
    // Falls back to "EXTERNAL" when the caller set no source extra; the repository keeps this
    // value for the handling processor.
    val dlSoureOfInvocation = intent.getStringExtra("dl_source_of_invocation") ?: "EXTERNAL"
    DeepLinkRepository.dlSource = dlSoureOfInvocation
    val ignoreGameState =
      intent.getBooleanExtra("dl_ignore_game_state", false)
    DeepLinkRepository.ignoreGameState = ignoreGameState

    // If URI is handled successfully finish current activity else launch App.
    if (DefaultDLAttributionHandler.handle(deepLinkUri)) {
      // Finish Current Activity on success..
      finish()
    } else {
      Logger.d(TAG, "no deeplink uri handler")
      // Passes campaignInfo unchanged, which may be null, unlike handleDeeplink below.
      trackDeepLinkDiscardEvent(deepLinkUri, campaignInfo, dlSoureOfInvocation)
      launchApp()
    }
  }

  /**
   * This method will be used to handle DeepLinks starting with Rummy| Poker| My11Circle host.
   * If URI handling is successful, then finish current activity else track the discarded deeplink and launch the app.
   */
  override fun handleDeeplink(deepLinkUri: Uri, campaignInfo: String?) {
    Logger.d(TAG, "handleDeeplink")
    val dlSoureOfInvocation = intent.getStringExtra("dl_source_of_invocation") ?: "EXTERNAL"
    val ignoreGameState =
      intent.getBooleanExtra("dl_ignore_game_state", false)
    DeepLinkRepository.dlSource = dlSoureOfInvocation
    DeepLinkRepository.ignoreGameState = ignoreGameState

    // If URI is handled successfully finish current activity else launch App..
    if (DefaultDeepLinkHandler.handle(deepLinkUri)) {
      finish()
    } else {
      Logger.d(TAG, "No Processor to handle $deepLinkUri DeepLink...")
      // When no campaign info was passed, it is read from the URI's campaign_info query parameter
      // so the discard event still carries it.
      if (campaignInfo == null) {
        val campaignInfoFromUri = NativeUtil.getUriQueryParameter(deepLinkUri, "campaign_info")
        trackDeepLinkDiscardEvent(deepLinkUri, campaignInfoFromUri, dlSoureOfInvocation)
      } else {
        trackDeepLinkDiscardEvent(deepLinkUri, campaignInfo, dlSoureOfInvocation)
      }
      launchApp()
    }
  }

  override fun launchApp() {
    Logger.d(TAG, "launchApp::")
    // The app is started only when KrakenApplication's activity stack is empty and no rummy game
    // is running. Otherwise this activity just closes.
    if (KrakenApplication.activityStack.size < 1 && !NativeUtil.isRummyGameRunning()) {
        Logger.d(TAG, "app open")
        if (KrakenApplication.isMECBuild || KrakenApplication.isPokerBuild) {
          val myIntent = DynamicFeatureCommunicator.RNIntent
          // Copies every extra of the incoming intent onto the RN intent before starting it.
          myIntent.putExtras(intent)
          startActivity(myIntent)
        } else {
          NativeUtil.launchPlaceholderActivity(this, intent.extras)
        }
      }
    // Runs whether or not anything was launched, so this activity never stays open after
    // launchApp.
    finishActivity()
  }

  override fun finishActivity() {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // check app density support
    if (!isThemeResourcesAvailable()) {
      FirebaseCrashlytics.getInstance()
        .recordException(Throwable("App Not Supported. Please download from PlayStore"))
      Logger.d(TAG, "theme res not available")
      Toast.makeText(
        KrakenApplication.applicationContext,
        "App Not Supported. Please download from PlayStore.",
        Toast.LENGTH_SHORT
      ).show()
      val packageName = packageName
      NativeUtil.redirectUserToPlayStore(packageName)
      finishAffinity()
      exitProcess(0)
    }
    // Only on API 31+ MEC flavors; the condition always returns true, so the splash stays up for
    // as long as this activity is shown.
    if (Build.VERSION.SDK_INT >= 31 && FlavorManager.isAnyMECFlavor()) {
      Logger.d(TAG, "installSplashScreen")
      val splashScreen = installSplashScreen()
      splashScreen.setKeepOnScreenCondition { true }
    }
    // installSplashScreen must be called before super.onCreate, which is why the splash setup sits
    // above this line.
    super.onCreate(savedInstanceState)
    // Branch tracking is disabled only when a Branch instance exists.
    if (Branch.getInstance() != null) {
      Branch.getInstance().disableTracking(true)
    }
    // Both lateinit fields must be set here before initializeAppsFlyer at the end of onCreate uses
    // them.
    appsFlyerUtilityController = AttributionProviderFactory.createInstance(this, "appsflyer")
    dlAttributionListener = DeepLinkAttributionListener(this)
    // The returned "nae" provider is not kept; it is only created, with the application context.
    AttributionProviderFactory.createInstance(KrakenApplication.applicationContext, "nae")
    initDeeplinkAttributionProcessors()
    initDeeplinkProcessors()
    initializeAppsFlyer()
  }

  override fun onStart() {
    super.onStart()
    // Runs on every start, before any URI is looked at.
    initSharedLoginFlow()
    val deepLinkUri = deepLinkUriFromIntent
    Logger.i(TAG, "onStart :: Deeplink URI :: ${deepLinkUri}")
    if (deepLinkUri == null) {
      Logger.d(TAG, "onStart:: deepLinkUri == null")
      if (shouldCheckForAppsflyerAttribution()) {
        // Stores the attribution wait start time as a runtime variable before the app opens
        // without a URI.
        KrakenApplication.updateRuntimeVar("appsFlyerAttributionInitStartTS",System.currentTimeMillis());
      }
      launchApp()
      return
    } else  {
      // onStart routes every URI through the attribution handler first; handleDeeplink is not
      // called anywhere in this class.
      handleDeepLinkAttribution(deepLinkUri, NativeUtil.getUriQueryParameter(deepLinkUri, "campaign_info"))
    }
  }

  /**
   * Both discard paths report the same fixed category, action and INCORRECT_DEEPLINK_HOST reason.
   * Only the URL, source and campaign info differ.
   */
  private fun trackDeepLinkDiscardEvent(deepLinkUri: Uri, campaignInfo: String?, dlSource : String?) {
    AnalyticsUtil.trackEventWithMetaData(
      "clickStreamData",
      "action_failed",
      "deepLinking/deepLinkDiscarded",
      "",
      "deepLink url missing",
      "INCORRECT_DEEPLINK_HOST",
      deepLinkUri.toString(),
      dlSource,
      campaignInfo
    )
  }

}
