/*
 * Receives events from Unity, picks a router by event name and passes itself to that router, so
 * the router can answer through onRouterResponse. onRouterResponse then hands the result to the
 * shared NativeUnityCommController, either as a callback to Unity or as a new native request built
 * from JSON. setConfig and loadLazyModules hand their arguments to the same controller. The three
 * check functions only test an event name against lists kept in UnityComplexEvent, so callers can
 * decide whether an event should come here at all.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex

import android.app.Activity
import android.content.Context

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.UnityComplexEvent
import com.bralanor.coregame.common.communication.routers.analytics.AnalyticsEventInterceptor
import com.bralanor.coregame.common.communication.routers.downtime.DowntimeComplexEventRouter
import com.bralanor.coregame.common.communication.routers.handledeeplink.HandleDeeplinkComplexEventRouter
import com.bralanor.coregame.common.communication.routers.permission.CheckPermissionEventComplexRouter
import com.bralanor.coregame.common.communication.routers.runtimedata.RuntimeDataComplexEvent
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.NativeUnityCommController
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.config.NativeConfigComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.eds.EdsComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.geolocation.GeoLocationComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.lobbyload.LobbyLoadedComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.navigation.NavigationComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.navigation.NavigationLogoutComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.network.NetworkComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.psredirection.PSRedirectionComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.rap.RapComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.rating.AppReviewComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.session.SessionComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.sockets.GameTableSocketComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.sockets.LobbySocketComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.switchApp.SwitchToPokerComplexRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.switchApp.SwitchToReverieComplexRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.upgrade.AppUpgradeComplexEventRouter
import com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.webvview.WebviewComplexEventRouter
import com.bralanor.pgeventbus.event.PGEvent

import com.google.gson.Gson

/**
 * mContext and commController are set once at construction and shared by every routed event;
 * mContext is handed on only to the permission router.
 */
class UnityComplexLayer(private val mContext: Context, private val commController: NativeUnityCommController) :
    ComplexLayerCommInterface {

    private val TAG = "UnityBsLayer"
    override fun setConfig(
        moduleName: String,
        eventName: String,
        config: Any?
    ) {
        // Every setConfig call is logged, including the ones that are then ignored.
        Logger.d(TAG, "setConfig:: $moduleName, $eventName")
        // Only the "network" module with a non-null config reaches the controller. For example,
        // setConfig("network", "x", cfg) calls setNetworkConfig("x", cfg), while setConfig("eds",
        // "x", cfg) or a null config is only logged.
        if (moduleName.equals("network") && config != null)
            commController.setNetworkConfig(eventName, config)
    }

    /**
     * Picks one of two paths. When routable is false, the event goes back to Unity as a callback,
     * whatever forceCallback is. When routable is true, forceCallback chooses between a callback
     * (true) and a new native request (false). So forceCallback matters only for routable events.
     */
    override fun onRouterResponse(
        pgEvent: PGEvent,
        routable: Boolean,
        forceCallback: Boolean
    ) {
        if (!routable) {
            commController.onCallbackFromNative(pgEvent);
        } else {
            if (!forceCallback)
                // eventData and callbackData are turned into JSON separately with a fresh Gson
                // instance, while payloadInfo is passed as it is. Gson turns a null object into
                // the text "null", so a missing callbackData still reaches requestNative as a
                // string.
                commController.requestNative(Gson().toJson(pgEvent.eventData), pgEvent.payloadInfo, Gson().toJson(pgEvent.callbackData));
            else
                commController.onCallbackFromNative(pgEvent)
        }
    }

    override fun loadLazyModules(userId: String, activity: Activity?) {
        // activity may be null here; it is passed on without a check.
        commController.initLazyModules(userId, activity)
    }

    /**
     * Sends one event to at most one router, and each router calls back into this object through
     * onRouterResponse or setConfig.
     */
    fun routeComplexAPICalls(pgEvent: PGEvent) {
        try {
            Logger.e(TAG, pgEvent.eventData.name)
            val eventName = pgEvent.eventData.name
            // The when has no else branch, so an event name found in no supportedEvents set is
            // silently dropped. The branches are tested from top to bottom and only the first
            // match runs. If a name appears in two sets, the earlier router wins, so moving a line
            // changes which router gets the event.
            when {
                NativeConfigComplexEventRouter.supportedEvents.contains(eventName) -> handleConfigEvent(pgEvent)
                GeoLocationComplexEventRouter.supportedEvents.contains(eventName) -> handleGeoLocationEvent(pgEvent)
                RapComplexEventRouter.supportedEvents.contains(eventName) -> handleRapEvent(pgEvent)
                EdsComplexEventRouter.supportedEvents.contains(eventName) -> handleEdsEvent(pgEvent)
                SessionComplexEventRouter.supportedEvents.contains(eventName) -> handleSessionEvent(pgEvent)
                LobbySocketComplexEventRouter.supportedEvents.contains(eventName) -> handleLobbySocketEvent(pgEvent)
                GameTableSocketComplexEventRouter.supportedEvents.contains(eventName) -> handleGameTableSocketEvent(
                    pgEvent
                )
                WebviewComplexEventRouter.supportedEvents.contains(eventName) -> handleWebviewEvent(pgEvent)
                LobbyLoadedComplexEventRouter.supportedEvents.contains(eventName) -> handleLobbyLoaded(pgEvent)
                NetworkComplexEventRouter.supportedEvents.contains(eventName) -> handleNetworkCall(pgEvent)
                CheckPermissionEventComplexRouter.supportedEvents.contains(eventName) -> handleCheckPermission(
                    pgEvent
                )
                RuntimeDataComplexEvent.supportedEvents.contains(eventName) -> handleRuntimeDataEvent(pgEvent)
                AnalyticsEventInterceptor.supportedEvents.contains(eventName) -> handleAnalyticsEvent(pgEvent)
                
                
                NavigationLogoutComplexEventRouter.supportedEvents.contains(eventName) -> handleLogoutEvent(pgEvent)
                SwitchToReverieComplexRouter.supportedEvents.contains(eventName) -> handleSwitchEvent(pgEvent)
                // Unlike the other branches, this one builds and calls its router inline rather
                // than through a private handler, but the call is the same.
                SwitchToPokerComplexRouter.supportedEvents.contains(eventName) -> SwitchToPokerComplexRouter().route(this, pgEvent)
                NavigationComplexEventRouter.supportedEvents.contains(eventName) -> handleNavigationEvent(pgEvent)
                HandleDeeplinkComplexEventRouter.supportedEvents.contains(eventName) -> handleDeeplinkEvent(pgEvent)

                DowntimeComplexEventRouter.supportedEvents.contains(eventName) -> handleDowntimeComplexEvent(pgEvent)

                AppUpgradeComplexEventRouter.supportedEvents.contains(eventName) -> handleAppUpgradeEvent(pgEvent)

                PSRedirectionComplexEventRouter.supportedEvents.contains(eventName) -> handlePSRedirectionEvent(
                    pgEvent
                )

                AppReviewComplexEventRouter.supportedEvents.contains(eventName) -> handleAppReviewEvent(pgEvent)
            }

        } catch (e: Exception) {
            Logger.e(
                TAG,
                "routeComplexAPICalls :: Exception in Parsing the data :: " + e.printStackTrace()
            )
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Each handler makes a new router instance for every event, so nothing a router keeps in its
     * own fields carries over between events routed from here.
     */
    private fun handleWebviewEvent(pgEvent: PGEvent) {
        WebviewComplexEventRouter().route(this, pgEvent)
    }

    private fun handleCheckPermission(pgEvent: PGEvent) {
        // This is the only router given the Context as well as this layer.
        CheckPermissionEventComplexRouter().route(mContext, this, pgEvent)
    }

    private fun handleEdsEvent(pgEvent: PGEvent) {
        EdsComplexEventRouter().route(this, pgEvent)
    }

    private fun handleNetworkCall(pgEvent: PGEvent) {
        NetworkComplexEventRouter().route(this, pgEvent);
    }

    private fun handleLobbyLoaded(pgEvent: PGEvent) {
        LobbyLoadedComplexEventRouter().route(this, pgEvent)
    }
    
    private fun handleLogoutEvent(pgEvent: PGEvent) {
        NavigationLogoutComplexEventRouter().route(this, pgEvent)
    }

    private fun handleNavigationEvent(pgEvent: PGEvent) {
        NavigationComplexEventRouter().route(this, pgEvent)
    }

    private fun handleDeeplinkEvent(pgEvent: PGEvent) {
        HandleDeeplinkComplexEventRouter().route(this, pgEvent)
    }

    private fun handleDowntimeComplexEvent(pgEvent: PGEvent) {
        DowntimeComplexEventRouter().route(this, pgEvent)
    }

    private fun handleAppUpgradeEvent(pgEvent: PGEvent) {
        AppUpgradeComplexEventRouter().route(this, pgEvent)
    }

    private fun handlePSRedirectionEvent(pgEvent: PGEvent) {
        PSRedirectionComplexEventRouter().route(this, pgEvent)
    }

    private fun handleAppReviewEvent(pgEvent: PGEvent) {
        AppReviewComplexEventRouter().route(this, pgEvent)
    }

    private fun handleConfigEvent(pgEvent: PGEvent) {
        NativeConfigComplexEventRouter().route(this, pgEvent)
    }

    private fun handleGeoLocationEvent(pgEvent: PGEvent) {
        GeoLocationComplexEventRouter().route(this, pgEvent)
    }

    private fun handleRapEvent(pgEvent: PGEvent) {

        RapComplexEventRouter().route(this, pgEvent)
    }

    private fun handleGameTableSocketEvent(pgEvent: PGEvent) {
        GameTableSocketComplexEventRouter().route(this, pgEvent)
    }

    private fun handleSessionEvent(pgEvent: PGEvent) {
        SessionComplexEventRouter().route(this, pgEvent)
    }



    /**
     * Lobby and game-table socket events are split between two routers by their supportedEvents
     * sets, and lobby is checked first in routeComplexAPICalls.
     */
    private fun handleLobbySocketEvent(pgEvent: PGEvent) {
        LobbySocketComplexEventRouter().route(this, pgEvent)
    }
    private fun handleSwitchEvent(pgEvent: PGEvent) {
        SwitchToReverieComplexRouter().route(this, pgEvent)
    }

    /**
     * Runtime-data and analytics routers come from the common package, yet they are called exactly
     * like the module's own routers.
     */
    private fun handleRuntimeDataEvent(pgEvent: PGEvent) {
        RuntimeDataComplexEvent().route(this, pgEvent)
    }

    private fun handleAnalyticsEvent(pgEvent: PGEvent) {
        AnalyticsEventInterceptor().route(this, pgEvent)
    }


    /**
     * Tests the name against originalEventList. This list is separate from the one
     * checkIfRoutingRequired uses, so a name can pass one check and fail the other.
     */
    fun checkIfComplexCall(event: String): Boolean {
        return UnityComplexEvent.originalEventList.contains(event)
    }

    /**
     * Tests the name against complexEventList. Passing here does not by itself mean
     * routeComplexAPICalls has a branch for the name; a name with no matching supportedEvents set
     * is still dropped there.
     */
    fun checkIfRoutingRequired(event: String): Boolean {
        var contains = UnityComplexEvent.complexEventList.contains(event)
        return contains
    }

    /**
     * Tests against a third list, onBoardingEventList. The three checks are independent, and a
     * name may be in any mix of the three lists.
     */
    fun checkIfOnboardingEvent(event: String): Boolean {
        return UnityComplexEvent.onBoardingEventList.contains(event)
    }
}
