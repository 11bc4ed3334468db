/*
 * Handles three events tied to lobby launch and app switching. The lobby event builds a JSON
 * result from deep link data in DeepLinkRepository, a game id chosen by the isPokerMainApplication
 * runtime var, and a user agent. It returns that result through onRouterResponse. The journey
 * event maps three fixed URLs to page URLs from UrlUtility and opens DeepLinkActivity with the
 * result. The switch event sets switch flags, cleans up, sends analytics and an attribution event,
 * then hands off to SwitchToRCUtil. Runtime vars carry the state shared by these paths.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.decideLobby

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.AppLaunchDeepLinkData
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.switch_rc.SwitchToRCUtil
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.dynamic_rn.utility.showStatusBarForPoker
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonObject
import org.json.JSONException
import org.json.JSONObject

class DecideGameLobbyRouter : ComplexEventRouter {
  override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
    when (pgEvent.eventData.name) {
      "DECIDE_GAME_AND_LAUNCH_LOBBY" -> {
        decideGameAndLaunchLoby(pgEvent, commInterface)
      }
      "SWITCH_TO_RC_FROM_POKER" -> {
        switchToRCApp(pgEvent.payloadInfo, commInterface)
      }
      "LAUNCH_RC_JOURNEY" -> {
        launchRcJourneyLegos(pgEvent, commInterface)
      }
    }
  }

  /**
   * Replies with a payload shaped like
   * {"isSuccess":true,"result":"{\"gameId\":10,\"userAgent\":\"...\",\"deeplinkData\":{}}"}. The
   * result is a JSON string, not a nested object.
   */
  private fun decideGameAndLaunchLoby(pgEvent: PGEvent, clci: ComplexLayerCommInterface) {
    var eventInfo: EventInfo?
    val deeplinkPayload = DeeplinkPayload()
    var deepLinkDataPayload: JSONObject? = JSONObject()
    // deepLinkData stays an empty object when the repository has no inferred URI.
    val deepLinkData = JSONObject()
    //get data from sharedPref
    //create object of event with gameId, deeplink data, and user Agent
    val rnDataWrapper = JSONObject()
    val gameId: Int

    //get dl data from application memory.
    val deepLinkRepository = DeepLinkRepository
    val deepLinkUri = deepLinkRepository.getInferredUri()
    if (deepLinkUri != null) {
      deeplinkPayload.landingPageURL = deepLinkUri.toString()
      deeplinkPayload.source = deepLinkRepository.dlSource
      val appLaunchDeepLinkData = AppLaunchDeepLinkData()
      appLaunchDeepLinkData.source = deepLinkRepository.dlSource
      appLaunchDeepLinkData.payload = deeplinkPayload
      deepLinkDataPayload = JSONObject()
      deepLinkDataPayload.put("landingPageURL", deepLinkUri.toString())
      deepLinkDataPayload.put("source", deepLinkRepository.dlSource)
      // The helper returns the same object with a "queryParams" entry added.
      deepLinkDataPayload = putAllQueryParamsInDL(deepLinkDataPayload, deepLinkUri)
      deepLinkData.put("source", deepLinkRepository.dlSource)
      deepLinkData.put("payload", deepLinkDataPayload)
      Logger.d(TAG, "deepLinkData $deepLinkData")
      // Repository data is cleared only in the poker main application case, and only after it has
      // been copied into deepLinkData, so this reply still carries it.
      if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication")) {
        deepLinkRepository.clearDeepLinkData()
      }
    }
    // The game id is 7 when isPokerMainApplication is true and 10 otherwise. In the first case the
    // current activity must be an RNActivity, because it is cast directly.
    if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication")) {
      gameId = 7
      val rnActivityObject: RNActivity = KrakenApplication.getCurrentActivity() as RNActivity
      rnActivityObject.showStatusBarForPoker()
      KrakenApplication.updateRuntimeVar("isMECFirstLaunch", true)
    } else {
      gameId = 10
    }
    rnDataWrapper.put("gameId", gameId)
    // Uses the stored USER_AGENT, or the default string, with " [RCPKRAndroid/<versionName>]"
    // appended. For example, a stored "X" becomes "X [RCPKRAndroid/<versionName>]".
    rnDataWrapper.put(
      "userAgent",
      PreferenceManager.getInstance().unitySharedPref
        .getString(
          "USER_AGENT",
          "Mozilla/5.0 (Linux; Android ; ; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/54.0.2840.85 Mobile Safari/537.36"
        ) + " [RCPKRAndroid/" + NativeUtil.getVersionName() + "]"
    )
    rnDataWrapper.put("deeplinkData", deepLinkData)

    val eventObj = JSONObject()
    eventObj.put("isSuccess", true)
    eventObj.put("result", rnDataWrapper.toString())
    // The reply carries the incoming event's callback data when present; otherwise it uses a fresh
    // EventInfo.
    eventInfo = pgEvent.getCallbackData()
    if (eventInfo == null) {
      eventInfo = EventInfo()
    }
    clci.onRouterResponse(
      PGEvent(eventInfo, eventObj.toString(), pgEvent.getEventData()),
      true,
      true
    )
    // These two flags are cleared only after the response has been sent.
    KrakenApplication.updateRuntimeVar("isFirstTimeRNLaunch", false)
    KrakenApplication.updateRuntimeVar("isPokerCall", false)
  }

  /**
   * URLs containing neither checked host get a leading slash removed and UrlUtility.mrcUrl
   * prefixed. For example, "/withdraw" becomes mrcUrl + "withdraw". Any exception is printed
   * rather than thrown.
   */
  private fun handleDeeplink(deeplinkURL: String, sourceOfInvocation: String) {
    try {
      Logger.d(TAG, "handleDeeplink :: Starting Deeplink Handling...")

      // Relative paths get the MRC base URL
      var deeplinkURLWithPlayerBasePath = deeplinkURL
      if (!deeplinkURLWithPlayerBasePath.contains("cardportal.example", false)) {
        if ((deeplinkURLWithPlayerBasePath.isNotEmpty() )
          && (deeplinkURLWithPlayerBasePath.substring(0, 1) == "/")) {
          deeplinkURLWithPlayerBasePath = deeplinkURLWithPlayerBasePath.substring(1)
        }
        if (!deeplinkURLWithPlayerBasePath.contains("fantasyportal.example", false)) {
          deeplinkURLWithPlayerBasePath =
            UrlUtility.mrcUrl + deeplinkURLWithPlayerBasePath
        }
      }

      val currentActivity = KrakenApplication.getCurrentActivity()
      val intent = Intent(currentActivity, DeepLinkActivity::class.java)
      intent.data = Uri.parse(deeplinkURLWithPlayerBasePath)
      intent.action = Intent.ACTION_VIEW
      intent.putExtra("dl_source_of_invocation", sourceOfInvocation)
      // No activity is started when there is no current activity.
      currentActivity?.startActivity(intent)
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
  }

  /**
   * Both runtime flags are set before the payload is parsed, so they change even when no URL
   * matches. A JSONException is rethrown as a RuntimeException.
   */
  private fun launchRcJourneyLegos(pgEvent: PGEvent, clci: ComplexLayerCommInterface) {
    try {
      KrakenApplication.updateRuntimeVar("isPokerDLJourney", true)
      KrakenApplication.updateRuntimeVar("FROM_POKER_TO_RC_WEBVIEWS", false)
      val payloadObj = JSONObject(pgEvent.payloadInfo.toString())
      val uri = Uri.parse(payloadObj.optString("url"))
      val source = payloadObj.optString("source")
      var url: String? = null
      // Only these three exact URLs map to pages. Any other url leaves url as null, so
      // handleDeeplink is not called.
      when (uri.toString()) {
        "https://www.cardportal.example/myProfile" -> url = UrlUtility.profilePage
        "https://www.cardportal.example/uploadKYC" -> url = UrlUtility.kycUrl
        "https://www.cardportal.example/withdraw" -> url = UrlUtility.withdrawCashPageUrl
      }
      if (url != null) handleDeeplink(url, source)
    } catch (e: JSONException) {
      throw RuntimeException(e)
    }
  }

  /**
   * Copies each query parameter into "queryParams". For example, ?a=1&b=2 adds {"a":"1","b":"2"}.
   * When a name repeats, getQueryParameter returns its first value.
   */
  private fun putAllQueryParamsInDL(deepLinkDataPayload: JSONObject, deepLinkUri: Uri): JSONObject? {
    val queryParams = JsonObject()
    deepLinkUri.queryParameterNames?.let { names ->
      for (paramName in names) {
        queryParams.addProperty(paramName, deepLinkUri.getQueryParameter(paramName))
      }
      deepLinkDataPayload.put("queryParams", JSONObject(queryParams.toString()))
    }
    return deepLinkDataPayload
  }

  /**
   * Runs a fixed order: set the switch flags, clean up the current activity, send analytics, read
   * the initiation data, send the attribution event, then call SwitchToRCUtil.
   */
  fun switchToRCApp(initiation: String, commInterface: ComplexLayerCommInterface) {
    KrakenApplication.updateRuntimeVar("isSwitchInProgress", true)
    KrakenApplication.updateRuntimeVar("isLobbyLoadInProgress", true)
    KrakenApplication.updateRuntimeVar("isComingFromSwitch", true)
    // When running as the poker main application, that flag is turned off and isMECFirstLaunch is
    // set, so later reads of the flag see false.
    if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication", false)) {
      KrakenApplication.updateRuntimeVar("isPokerMainApplication", false)
      KrakenApplication.updateRuntimeVar("isMECFirstLaunch", true)
    }
    NativeUtil.cleanUpAndUpdateValuesBeforeSwitchingToRC(KrakenApplication.getCurrentActivity()!!)
    val finalPayloadForAnalytics =
      NativeUtil.getStringifyJson(
        "switchfromfttorc",
        null,
        null,
        null,
        null,
        "/reactLobby/switchFromFTToRC.html",
        null,
        null,
        null,
        "/player/nativeReactLobby.html"
      )
    // sending analytics.
    AnalyticsUtil.sendAnalyticsEvent(
      "clickStreamData",
      AnalyticsUtil.createAnalyticsPayload(finalPayloadForAnalytics)
    )
    var from = ""
    var firstTimeSwitch = false
    // Non-JSON initiation leaves from as "" and firstTimeSwitch as false. The error is recorded to
    // Crashlytics instead of stopping the switch.
    try {
      val initiationData = JSONObject(initiation)
      from = initiationData.optString("initiation_point")
      try {
        firstTimeSwitch = initiationData.optBoolean("firstTimeSwitch", false)
      } catch (exception: Exception) {
        FirebaseCrashlytics.getInstance().recordException(exception)
      }
    } catch (exception: Exception) {
      FirebaseCrashlytics.getInstance().recordException(exception)
      from = ""
    }
    // Only initiation_point is passed on to SwitchToRCUtil; firstTimeSwitch goes only into the
    // attribution bundle.
    val appSwitchData = JSONObject()
    appSwitchData.put("initiation_point", from)
    val payloadData = appSwitchData.toString()
    // The bundle holds the fixed values from 3, to 1 and channel "4003", plus the switch time in
    // wall-clock milliseconds and the stored user id as a string.
    val nAEExtraBundle = Bundle()
    nAEExtraBundle.putInt("from", 3)
    nAEExtraBundle.putInt("to", 1)
    nAEExtraBundle.putBoolean("firstTimeSwitch", firstTimeSwitch)
    nAEExtraBundle.putLong("appSwitchTime", System.currentTimeMillis())
    nAEExtraBundle.putString("userId", PreferenceManager.getInstance().userId.toString())
    val pokerChannelId = "4003"
    nAEExtraBundle.putString("channelId", pokerChannelId)
    NAEUtilityController.sendEventWithBundle("pkr_switchapp", nAEExtraBundle)
    SwitchToRCUtil.handleRCLifecycle(payloadData, false, clci = commInterface)
  }

  companion object {
    const val TAG = "Decide_Lobby_Router"
    val supportedEvents = listOf("DECIDE_GAME_AND_LAUNCH_LOBBY", "SWITCH_TO_RC_FROM_POKER", "LAUNCH_RC_JOURNEY")
  }
}
