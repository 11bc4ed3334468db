/*
 * Switches the app into RC and builds the PGEvents that report on it. handleRCLifecycle marks RC
 * as the game and merges the current activity's intent extras with the routing bundle from
 * getSwitchAppBundle. It then launches Unity through NativeUtil, replies success through the
 * optional ComplexLayerCommInterface and stores lobby start time runtime variables. The other
 * methods build the clickstream analytics record and the error, success and back-press callback
 * events.
 */
package com.bralanor.coregame.common.utility.switch_rc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.unitymodule.comm.bridge.GameIdentifierBridge
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

object SwitchToRCUtil {
    const val TAG = "SwitchToRCUtil"
    const val REVERIE_CHANNEL_ID = 2003
    /**
     * REVERIE, POKER and RC are the values written under the bundle's from and to keys; RC is also
     * the game identifier set on switch.
     */
    const val REVERIE = 2
    const val POKER = 6
    const val RC = 1

    /**
     * The IsPokerCall runtime flag picks POKER or REVERIE as the source and the matching channel
     * id, and the target is always RC. Both first-time flags are true only for an MEC flavor with
     * toggleCount 0, so a null count gives false.
     */
    private fun getSwitchAppBundle(toggleCount: Int?): Bundle {
        var bundle = Bundle()
        if(RunTimeVarsUtility.getBooleanRunTimeVar("IsPokerCall")) {
            bundle.putInt("from", POKER)
        }
        else {
            bundle.putInt("from", REVERIE)
        }
        bundle.putInt("to", RC)
        if(RunTimeVarsUtility.getBooleanRunTimeVar("IsPokerCall"))
            bundle.putInt(KrakenApplication.applicationContext.getString(R.string.channel_id), 3004003)
        else
            bundle.putInt(KrakenApplication.applicationContext.getString(R.string.channel_id), REVERIE_CHANNEL_ID)
        bundle.putLong("startTime", System.currentTimeMillis())
        if (toggleCount != null) {
            if(FlavorManager.isAnyMECFlavor() && toggleCount==0)
            {
                Logger.i("FirstTimeSwitchCount","firstTimeSwitchtrue")
                bundle.putBoolean("firstTimeSwitch", true)
                bundle.putBoolean("firstTimeSwitchToRC", true)
            }
            else
            {
                Logger.i("FirstTimeSwitchCount","firstTimeSwitchfalse")
                bundle.putBoolean("firstTimeSwitch", false)
                bundle.putBoolean("firstTimeSwitchToRC", false)
        }}
        else
            {
            bundle.putBoolean("firstTimeSwitch", false)
            bundle.putBoolean("firstTimeSwitchToRC", false)
        }
        return bundle
    }

    /**
     * Sends a fixed clickstream record; the metadata JSON is turned into a string before
     * createAnalyticsPayload wraps it.
     */
    fun generateSwitchAnalyticsEvent(eventData: String) {
        Logger.d(TAG, "generateSwitchAnalyticsEvent")
        val metaData = JSONObject()
        metaData.put("event", "switchfromfttorc")
        metaData.put("id", "/reactLobby/switchFromFTToRC.html")
        metaData.put("url", "/player/nativeReactLobby.html")
        val metaDataString = metaData.toString()
        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData",
            AnalyticsUtil.createAnalyticsPayload(metaDataString)
        )
    }

    /**
     * Keeps the incoming event's payload unchanged under the SWITCH_TO_RC_APP name, routed to
     * rn_native_callback, so the caller's failure details pass through.
     */
    fun generateSwitchAppErrorEvent(pgEvent: PGEvent): PGEvent {
        return PGEvent(
            EventInfo("SWITCH_TO_RC_APP"),
            pgEvent.payloadInfo,
            EventInfo(name = "rn_native_callback")
        )
    }

    /**
     * Side effect: records RC as the game_identifier runtime variable. The result field is a JSON
     * string nested inside the payload string:
     * {"isSuccess":true,"result":"{\"status\":\"Success\"}"}.
     */
    fun generateSwitchAppSuccessEvent(): PGEvent {
        KrakenApplication.updateRuntimeVar("game_identifier", RC)
        return PGEvent(
            EventInfo("SWITCH_TO_RC_APP"),
            JSONObject().apply {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("status", "Success")
                }.toString())
            }.toString(),
            EventInfo(name = "rn_native_callback")
        )
    }
    /**
     * Builds an internal switch request whose initiation_point is onBackPress, the same key
     * handleRCLifecycle reads from its metaData.
     */
    fun generateSwitchToRCFromMECEvent(): PGEvent {
        return PGEvent(
            EventInfo("SWITCH_TO_RC_APP_INTERNAL","rn_native_callback"),
            JSONObject().apply {
                put("initiation_point", "onBackPress")
            }.toString(),
            EventInfo("Na","Na")
        )
    }

    fun handleRCLifecycle(
        metaData: String,
        isMecExpTest : Boolean=true,
        activity: Activity? = null,
        clci: ComplexLayerCommInterface? = null){
        Logger.d(TAG, "handleRCLifecycle:: metadata:: $metaData")
        GameIdentifierBridge.GAME_IDENTIFIER = RC
        // metaData must be valid JSON or the JSONObject constructor throws JSONException. A
        // missing toggleCount yields 0 from optInt, which for an MEC flavor marks the switch as
        // first-time.
        val initiation = JSONObject(metaData).optString("initiation_point")
        val toggleCount = JSONObject(metaData).optInt("toggleCount")

        Logger.d(TAG, "switchToRC: ${initiation}")
        Logger.d(TAG, "currentActivity:: ${KrakenApplication.currentActivity}")
        val launchBundle = Bundle()
        val unityBundle = Bundle()
        val intent = KrakenApplication.currentActivity?.intent
        intent?.getStringExtra("value")?.let {
            unityBundle.putString("value", intent.getStringExtra("value"))
        }
        launchBundle.putBundle("KEY_UNITY_BUNDLE", unityBundle)
        // Intent extras are copied first so the switch keys put afterwards override any extras
        // with the same names.
        if(intent?.extras!= null) {
            launchBundle.putAll(KrakenApplication.currentActivity?.intent?.extras ?: Bundle(0))
        }
        if (isMecExpTest)
            launchBundle.putAll(getSwitchAppBundle(toggleCount))
        launchBundle.putBoolean("isRCToMECSwitch",true)
        launchBundle.putBoolean("isMECtoRCSwitch",true)
        launchBundle.putString("initiation", initiation)
        // With no activity passed, the app's current activity launches Unity.
        if(activity!=null)
            NativeUtil.launchUnity(activity,launchBundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        else
            NativeUtil.launchUnity(KrakenApplication.currentActivity,launchBundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        val keepCallback = true
        clci?.onRouterResponse(generateSwitchAppSuccessEvent(), true, keepCallback)
        // The same timestamp goes into lobbyStartTime and lobbyStartTimeMeta, tagged with
        // initiation point mec.
        val lobbyStartTime = System.currentTimeMillis()
        KrakenApplication.updateRuntimeVar("lobbyStartTime", lobbyStartTime)
        val lobbyStartMeta = JSONObject().apply {
            put("lobbyStartTime", lobbyStartTime)
            put("initiationPoint", "mec")
        }
        KrakenApplication.updateRuntimeVar(
            "lobbyStartTimeMeta",
            lobbyStartMeta
        )
    }
}
