/*
 * Dispatches events from the React Native bridge to per-event router objects and carries router
 * results back through NativeRNCommController. routeComplexAPICalls reads the event name and tests
 * it against each router's supportedEvents set in a fixed order. The first set that matches gets a
 * freshly built router, which is handed this layer. onRouterResponse then returns the event to the
 * caller as a callback or forwards it to native as a request, with the event data and callback
 * data serialized to JSON. The checkIf methods let callers test an event name against the
 * RNComplexEvent lists before routing, and setConfig forwards only network settings.
 */
package com.bralanor.dynamic_rn.communications.complex

import android.app.Activity
import android.content.Context

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.rn.RNComplexEvent
import com.bralanor.coregame.common.communication.nativecomm.rncomm.complex.routers.prioritydownloader.PriorityDownloadEventComplexRouter
import com.bralanor.coregame.common.communication.routers.analytics.AnalyticsEventInterceptor
import com.bralanor.coregame.common.communication.routers.downtime.DowntimeComplexEventRouter
import com.bralanor.coregame.common.communication.routers.handledeeplink.HandleDeeplinkComplexEventRouter
import com.bralanor.coregame.common.communication.routers.permission.CheckPermissionEventComplexRouter
import com.bralanor.coregame.common.communication.routers.runtimedata.RuntimeDataComplexEvent
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.dynamic_rn.communications.complex.routers.addcashsuccess.AddCashSuccessComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.appinfo.CheckUsageAccessStatusRouter
import com.bralanor.dynamic_rn.communications.complex.routers.appinfo.FetchAppUsageInfoRouter
import com.bralanor.dynamic_rn.communications.complex.routers.appinfo.OpenSpecialAccessSettingsRouter
import com.bralanor.dynamic_rn.communications.complex.routers.appsflyerevent.AppsFlyerComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.carrom.CarromRNRouter
import com.bralanor.dynamic_rn.communications.complex.routers.checklogin.CheckLoginDataComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.decideLobby.DecideGameLobbyRouter
import com.bralanor.dynamic_rn.communications.complex.routers.decideswitch.DecideSwitchComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.downloadsplashimg.DownloadSplashComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.dynamicasset.DynamicAssetComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.fcmrouter.FcmTokenComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.firebaseanalytics.FirebaseAnalyticsComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.initattributions.InitAttributionsComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.initzk.InitZKNLoadSOComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.launchpackage.LaunchPackageComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.loadso.LoadSoComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.logout.LogoutComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.naedata.NaeDataComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.naeloginregsuccess.NAELoginRegSuccessComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.pc.PCGameRouter
import com.bralanor.dynamic_rn.communications.complex.routers.processdeeplink.ProcessDeeplinkComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.rating.AppReviewComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.removelogindata.RemoveLoginDataComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.resetpassword.ResetPasswordComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.restartapp.RestartAppComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.rncallback.RNCallbackComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.startdownload.StartDownloadComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.statusbar.StatusBarUtilityRouter
import com.bralanor.dynamic_rn.communications.complex.routers.storeuserdataforattribution.StoreUserDataForAtrributionComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.switchmectorc.SwitchMecToRcComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.truecaller.TrueCallerComplexEventRouter
import com.bralanor.dynamic_rn.communications.complex.routers.webview.WebviewComplexEventRouter
import com.bralanor.pgeventbus.event.PGEvent

import com.google.gson.Gson

/**
 * Keeps no per-event state of its own, because every routed event gets a new router instance.
 * mContext reaches only the routers that ask for it, either through route or through a
 * constructor.
 */
class RNComplexLayer(private val mContext: Context, private val commController: NativeRNCommController) :
    ComplexLayerCommInterface {
  /**
   * Log tag for every Logger call here. It reads "RNBusinessLayer" rather than the class name, so
   * log filters must use this exact string.
   */
  private val TAG = "RNBusinessLayer"

  /**
   * Only userId is passed to the controller, and activity is ignored, so a null activity has no
   * effect.
   */
  override fun loadLazyModules(userId: String, activity: Activity?) {
    commController.initLazyModules(userId)
  }

  /**
   * There are three outcomes. An unrouted event and a routed callback both go back through
   * onCallbackFromNative, and only a routed non-callback goes to requestNative. For example,
   * isRouted=true and isCallback=false calls requestNative, while isRouted=false with either
   * isCallback value returns the event as a callback.
   */
  override fun onRouterResponse(pgEvent: PGEvent, isRouted: Boolean, isCallback: Boolean) {
    // The string template serializes the whole event with a new Gson before Logger.d is entered,
    // so this cost is paid on every response.
    Logger.d(TAG, "onRouterResponse -> ${Gson().toJson(pgEvent)}")
    if (!isRouted) {
      commController.onCallbackFromNative(pgEvent)
    } else if (isCallback) {
      commController.onCallbackFromNative(pgEvent)
    } else {
      // eventData and callbackData are each turned into their own JSON string, while payloadInfo
      // is passed through as it is. A null callbackData becomes the JSON text null rather than a
      // Kotlin null.
      commController.requestNative(Gson().toJson(pgEvent.eventData), pgEvent.payloadInfo, Gson().toJson(pgEvent.callbackData))
    }
  }

  /**
   * To handle complex API's Calls
   */
  fun routeComplexAPICalls(pgEvent: PGEvent) {
    // Only exceptions thrown while a router's route call is running on this thread are caught
    // here. They are logged and swallowed, so the bridge caller gets no error back from this
    // method.
    try {
      // The branches below are tested top to bottom and the first match wins. If a name appears in
      // two routers' supportedEvents, only the earlier router sees it. A name that matches no set
      // falls through silently and produces no callback or request.
      val eventName: String? = pgEvent.eventData.name
      if (eventName in PCGameRouter.supportedEvents) {
        // This router also receives mContext, as the third argument of route.
        PCGameRouter().route(this, pgEvent, mContext)
      } else if (eventName in DecideGameLobbyRouter.supportedEvents) {
        // This router and a few others lower down are called inline rather than through a private
        // handle method, with the same effect.
        DecideGameLobbyRouter().route(this, pgEvent)
      } else if (LogoutComplexEventRouter.supportedEvents.contains(eventName)) {
        handleDoLogoutEvent(pgEvent)
      } else if (AppReviewComplexEventRouter.supportedEvents.contains(eventName)) {
        handleAppReviewEvent(pgEvent)
      } else if (SwitchMecToRcComplexEventRouter.supportedEvents.contains(eventName)) {
        handleSwitchAppEvent(pgEvent)
      } else if (AddCashSuccessComplexEventRouter.supportedEvents.contains(eventName)) {
        handleAddSuccessEvent(pgEvent)
      } else if (ResetPasswordComplexEventRouter.supportedEvents.contains(eventName)) {
        handleShowResetPasswordEvent(pgEvent)
      } else if (StoreUserDataForAtrributionComplexEventRouter.supportedEvents.contains(eventName)) {
        handleStoreUserDataForAttribution(pgEvent)
      } else if (NAELoginRegSuccessComplexEventRouter.supportedEvents.contains(eventName)) {
        handleNaeLogRegSuccess(pgEvent)
      } else if (LoadSoComplexEventRouter.supportedEvents.contains(eventName)) {
        handleLoadSoEvent(pgEvent)
      } else if (StartDownloadComplexEventRouter.supportedEvents.contains(eventName)) {
        handleStartDownloadEvent(pgEvent)
      } else if (HandleDeeplinkComplexEventRouter.supportedEvents.contains(eventName)) {
        handleDeeplinkEvent(pgEvent)
      } else if (ProcessDeeplinkComplexEventRouter.supportedEvents.contains(eventName)){
        handleProcessDeeplinkEvent(pgEvent)
      } else if (InitAttributionsComplexEventRouter.supportedEvents.contains(eventName)) {
        handleInitAttributionsSuccess(pgEvent)
      } else if (RuntimeDataComplexEvent.supportedEvents.contains(eventName)) {
        handleRuntimeDataEvent(pgEvent)
      } else if (DecideSwitchComplexEventRouter.supportedEvents.contains(eventName)) {
        handleDecideSwitch(pgEvent)
      } else if (InitZKNLoadSOComplexEventRouter.supportedEvents.contains(eventName)) {
        handleInitZkNLoadSo(pgEvent)
      } else if (CheckPermissionEventComplexRouter.supportedEvents.contains(eventName)) {
        handleCheckPermission(pgEvent)
      } else if (RemoveLoginDataComplexEventRouter.supportedEvents.contains(eventName)) {
        handleRemoveLoginData(pgEvent)
      } else if (FcmTokenComplexEventRouter.supportedEvents.contains(eventName)) {
        handleFCMTokenSuccess(pgEvent)
      } else if (RestartAppComplexEventRouter.supportedEvents.contains(eventName)) {
        handleRestartAppEvent(pgEvent)
      } else if (FirebaseAnalyticsComplexEventRouter.supportedEvents.contains(eventName)) {
        handleFirebaseAnalyticsEvent(pgEvent)
      } else if (AppsFlyerComplexEventRouter.supportedEvents.contains(eventName)) {
        handleAppsFlyerEvent(pgEvent)
      } else if (CheckLoginDataComplexEventRouter.supportedEvents.contains(eventName)) {
        handleCheckLoginDataEvent(pgEvent)
      } else if (NaeDataComplexEventRouter.supportedEvents.contains(eventName)) {
        handleNaeDataComplexEvent(pgEvent)
      } else if (AnalyticsEventInterceptor.supportedEvents.contains(eventName)) {
        handleAnalyticsEvent(pgEvent)
      } else if (CarromRNRouter.supportedEvents.contains(eventName)) {
        // Carrom routing is built inline, the same way as the PC game and lobby routers above.
        CarromRNRouter().route(this, pgEvent)
      } else if(DynamicAssetComplexEventRouter.supportedEvents.contains(eventName)) {
        handleDynamicAssetDownloadResponse(pgEvent)
      } else if (DowntimeComplexEventRouter.supportedEvents.contains(eventName)) {
        handleDowntimeComplexEvent(pgEvent)
      } else if (WebviewComplexEventRouter.supportedEvents.contains(eventName)) {
        handleWebviewEvent(pgEvent)
      } else if (StatusBarUtilityRouter.supportedEvents.contains(eventName)) {
        handleStatusBarUtilityRouter(pgEvent)
      } else if (TrueCallerComplexEventRouter.supportedEvents.contains(eventName)) {
        handleTrueCallerEvents(pgEvent)
      } else if (PriorityDownloadEventComplexRouter.supportedEvents.contains(eventName)) {
        handlePriorityDownloadEvents(pgEvent)
      } else if (LaunchPackageComplexEventRouter.supportedEvents.contains(eventName)) {
        handleLaunchPackageEvent(pgEvent)
      } else if (RNCallbackComplexEventRouter.supportedEvents.contains(eventName)) {
        handleRNCallbackEvents(pgEvent)
      } else if (CheckUsageAccessStatusRouter.supportedEvents.contains(eventName)) {
        handleCheckUsageAccessEvent(pgEvent)
      } else if (OpenSpecialAccessSettingsRouter.supportedEvents.contains(eventName)) {
        handleOpenSpecialAccessSettingsEvent(pgEvent)
      } else if (FetchAppUsageInfoRouter.supportedEvents.contains(eventName)) {
        handleFetchAppUsageInfoEvent(pgEvent)
      } else if (DownloadSplashComplexEventRouter.supportedEvents.contains(eventName)) {
        // Last in the chain, so any name listed by an earlier router as well never reaches splash
        // download handling.
        DownloadSplashComplexEventRouter().route(this, pgEvent)
      }
    } catch (e: Exception) {
      // The message mentions parsing, but the catch covers any Exception thrown by any router in
      // the chain above.
      e.printStackTrace()
      Logger.e(TAG, "routeComplexAPICalls :: Exception in Parsing the data :: $e")
    }
  }

  /**
   * Like the other small handlers below, this builds a new router for each event and passes this
   * layer, so the router can reach onRouterResponse and the controller-backed methods.
   */
  private fun handleFetchAppUsageInfoEvent(pgEvent: PGEvent) {
    FetchAppUsageInfoRouter().route(this, pgEvent)
  }

  private fun handleOpenSpecialAccessSettingsEvent(pgEvent: PGEvent) {
    OpenSpecialAccessSettingsRouter().route(this, pgEvent)
  }

  private fun handleCheckUsageAccessEvent(pgEvent: PGEvent) {
    CheckUsageAccessStatusRouter().route(this, pgEvent)
  }

  private fun handleRNCallbackEvents(pgEvent: PGEvent) {
    RNCallbackComplexEventRouter().route(this, pgEvent)
  }

  private fun handleLaunchPackageEvent(pgEvent: PGEvent) {
    LaunchPackageComplexEventRouter().route(this, pgEvent)
  }

  /**
   * To handle Priority Download call in this layer.
   */
  private fun handlePriorityDownloadEvents(pgEvent: PGEvent){
    // A router from the common package is dispatched here just like the local ones.
    PriorityDownloadEventComplexRouter().route(this, pgEvent)
  }

  /**
   * To handle WebView Operation in this layer.
   */
  private fun handleWebviewEvent(pgEvent: PGEvent){
    WebviewComplexEventRouter().route(this, pgEvent)
  }

  private fun handleStatusBarUtilityRouter(pgEvent: PGEvent) {
    StatusBarUtilityRouter().route(this, pgEvent)
  }

  /**
   * Handle Downtime related complex API's Calls here.
   */
  private fun handleDowntimeComplexEvent(pgEvent: PGEvent) {
    DowntimeComplexEventRouter().route(this, pgEvent)
  }

  /**
   * Handle asset download response complex API's.
   */
  private fun handleDynamicAssetDownloadResponse(pgEvent: PGEvent) {
    DynamicAssetComplexEventRouter().route(this, pgEvent)
  }

  /**
   * Handle Analytics events.
   */
  private fun handleAnalyticsEvent(pgEvent: PGEvent) {
    // The interceptor gets the same route(this, pgEvent) call as the routers do.
    AnalyticsEventInterceptor().route(this, pgEvent)
  }

  /**
   * Handle NAE Load Data API Calls here.
   */
  private fun handleNaeDataComplexEvent(pgEvent: PGEvent) {
    // Unlike the other routers, this one takes the context in its constructor rather than as an
    // argument to route.
    NaeDataComplexEventRouter(mContext).route(this, pgEvent)
  }

  /**
   * Check If Internal Complex Calls
   */
  fun checkIfComplexCall(event: String): Boolean {
    // Tests membership in RNComplexEvent.originalEventList, which is a separate list from the one
    // used by checkIfRoutingRequired, so an event name can pass one check and fail the other.
    return RNComplexEvent.originalEventList.contains(event)
  }

  /**
   * Check for complex Calls for Processing and Manipulate Data
   */
  fun checkIfRoutingRequired(event: String): Boolean {
    // Tests membership in RNComplexEvent.complexEventList. A name that passes here is still
    // handled only if some router's supportedEvents in routeComplexAPICalls also contains it.
    return RNComplexEvent.complexEventList.contains(event)
  }

  private fun handleLoadSoEvent(pgEvent: PGEvent) {
    LoadSoComplexEventRouter().route(this, pgEvent)
  }

  private fun handleAddSuccessEvent(pgEvent: PGEvent) {
    // The context comes first in this route signature, ahead of the layer and the event, as it
    // also does for attribution init and permission checks.
    AddCashSuccessComplexEventRouter().route(mContext, this, pgEvent)
  }

  private fun handleDoLogoutEvent(pgEvent: PGEvent) {
    LogoutComplexEventRouter().route(this, pgEvent)
  }

  private fun handleInitAttributionsSuccess(pgEvent: PGEvent) {
    // Only a few handlers log on entry, so a missing debug line does not prove that other handlers
    // were skipped.
    Logger.d(TAG, "handleInitAttributionsSuccess")
    InitAttributionsComplexEventRouter().route(mContext, this, pgEvent)
  }

  private fun handleStoreUserDataForAttribution(pgEvent: PGEvent) {
    Logger.d(TAG, "handleStoreUserDataForAttribution")
    StoreUserDataForAtrributionComplexEventRouter().route(this, pgEvent)
  }

  private fun handleNaeLogRegSuccess(pgEvent: PGEvent) {
    Logger.d(TAG, "handleNaeLogRegSuccess")
    NAELoginRegSuccessComplexEventRouter().route(this, pgEvent)
  }

  private fun handleFCMTokenSuccess(pgEvent: PGEvent) {
    Logger.d(TAG, "handleFCMTokenSuccess")
    FcmTokenComplexEventRouter().route(this, pgEvent)
  }

  private fun handleAppReviewEvent(pgEvent: PGEvent) {
    AppReviewComplexEventRouter().route(this, pgEvent)
  }

  private fun handleShowResetPasswordEvent(pgEvent: PGEvent) {
    ResetPasswordComplexEventRouter().route(this, pgEvent)
  }

  private fun handleStartDownloadEvent(pgEvent: PGEvent) {
    StartDownloadComplexEventRouter().route(this, pgEvent)
  }

  private fun handleDeeplinkEvent(pgEvent: PGEvent) {
    HandleDeeplinkComplexEventRouter().route(this, pgEvent)
  }

  private fun handleProcessDeeplinkEvent(pgEvent: PGEvent){
    ProcessDeeplinkComplexEventRouter().route(this, pgEvent)
  }

  private fun handleRuntimeDataEvent(pgEvent: PGEvent) {
    // The runtime-data handler class comes from the common routers package, even though its name
    // does not end in Router.
    RuntimeDataComplexEvent().route(this, pgEvent)
  }

  private fun handleDecideSwitch(pgEvent: PGEvent) {
    DecideSwitchComplexEventRouter().route(this, pgEvent)
  }

  private fun handleInitZkNLoadSo(pgEvent: PGEvent) {
    InitZKNLoadSOComplexEventRouter().route(this, pgEvent)
  }


  private fun handleCheckPermission(pgEvent: PGEvent) {
    // The permission router gets mContext as well, because it is one of the three route calls that
    // take the context first.
    CheckPermissionEventComplexRouter().route(mContext, this, pgEvent)
  }

  private fun handleRemoveLoginData(pgEvent: PGEvent) {
    RemoveLoginDataComplexEventRouter().route(this, pgEvent)
  }

  private fun handleRestartAppEvent(pgEvent: PGEvent) {
    RestartAppComplexEventRouter().route(this, pgEvent)
  }

  private fun handleFirebaseAnalyticsEvent(pgEvent: PGEvent) {
    FirebaseAnalyticsComplexEventRouter().route(this, pgEvent)
  }

  private fun handleAppsFlyerEvent(pgEvent: PGEvent) {
    AppsFlyerComplexEventRouter().route(this, pgEvent)
  }

  private fun handleCheckLoginDataEvent(pgEvent: PGEvent) {
    CheckLoginDataComplexEventRouter().route(this, pgEvent)
  }

  private fun handleSwitchAppEvent(pgEvent: PGEvent) {
    SwitchMecToRcComplexEventRouter().route(this, pgEvent)
  }

  /**
   * To handle TrueCaller operations here
   * */
  private fun handleTrueCallerEvents(pgEvent: PGEvent){
    TrueCallerComplexEventRouter().route(this, pgEvent)
  }

  /**
   * To set network configuration.
   */
  override fun setConfig(moduleName: String, eventName: String, data: Any?) {
    // Only the module and event names are logged here, and data is left out of the log.
    Logger.d(TAG, "setConfig:: $moduleName, $eventName")
    // The match on "network" is exact and case-sensitive, and null data is ignored.
    // setConfig("network", "x", map) calls setNetworkConfig("x", map), while setConfig("Network",
    // "x", map) or a null data value does nothing and returns without any error.
    if (moduleName == "network" && data != null) {
      commController.setNetworkConfig(eventName, data)
    }
  }
}
