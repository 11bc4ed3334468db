/*
 * Routes a deep link either into the React Native screen or, when a Unity screen or a rummy game
 * is in front, through the Unity bridge. route is the entry point: it stops if the context
 * reference is gone, checks connectivity, and then looks only at the topmost activity on the app's
 * stack. In the RN case it builds a JSON payload from the link and posts it to RN twice under two
 * keys. In the Unity case it asks the bridge to switch app. With no connection it only records an
 * analytics failure event.
 */
package com.bralanor.coregame.common.deeplink.router.rn

import android.content.Context
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class MECRouter : Router() {

    /**
     * Parses dL as a JSON object, adds a "queryParams" object holding every query parameter of
     * data by name, and serialises the result again. A name repeated in the query keeps only its
     * first value, so "?a=1&a=2" yields {"a":"1"}. dL must be a JSON object or asJsonObject
     * throws.
     */
    private fun putAllQueryParamsInDL(dL: String, data: Uri): String {
        val builder: JsonObject = JsonParser.parseString(dL).asJsonObject
        val queryParamsJsonBuilder = JsonObject()
        val queryParameterNames = data.queryParameterNames
        if (queryParameterNames != null) {
            queryParameterNames.forEach {
                queryParamsJsonBuilder.addProperty(it, data.getQueryParameter(it))
            }
            builder.add("queryParams", queryParamsJsonBuilder)
        }
        return Gson().toJson(builder)
    }

    private fun putPokerExtraInDL(dL: String, data: Uri): String {
        // Unlike putAllQueryParamsInDL, this writes its two keys at the top level of the object.
        // The cast throws if dL is not a JSON object.
        val builder: JsonObject = JsonParser.parseString(dL) as JsonObject
        builder.addProperty("private_table_invite_key", data.getQueryParameter("private_table_invite_key"))
        builder.addProperty("page", data.getQueryParameter("page"))
        return Gson().toJson(builder)
    }

    /**
     * The action is wrapped in an event named "unity_native_callback" with a placeholder callback
     * event. initiationPoint travels as a string field of the message, and callers pass either the
     * link source or a whole JSON payload here.
     */
    private fun requestUnityBridge(action: String, initiationPoint: String) {
        val unityEventData = EventInfo(action, "unity_native_callback")
        val callBackEventData = EventInfo("na", "na")
        val message = JSONObject().apply {
            put("initiationPoint", initiationPoint)
        }
        DynamicFeatureCommunicator.requestUnityBridge(Gson().toJson(unityEventData), message.toString(), Gson().toJson(callBackEventData))
    }

    override fun handleInternetDisconnected(nativeActivityRef: WeakReference<Context>?) {
        internetConnectionFailureDLEvent()
    }

    override fun internetConnectionFailureDLEvent() {
        // Without an inferred landing URI, no event is sent at all.
        val landingPageData = DeepLinkRepository.getInferredUri() ?: return
        val dLData = NativeUtil.getDLMetadata("deepLink no internet connection", "INTERNET_CONNECTION_ERROR",
            landingPageData.toString(), DeepLinkRepository.dlSource, landingPageData.getQueryParameter("campaign_info"), null, null, null, null, null)
        // metadata is stored as the string form of the JSON, not as a nested object.
        val analyticsBridgePayloadData = JSONObject().apply {
            put("metadata", dLData.toString())
            put("eventId", "deepLinking/deepLinkDiscarded")
            put("eventName", "action_failed")
        }
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(analyticsBridgePayloadData.toString()))
    }

    override fun route(landingPageURI: Uri?, nativeActivityRef: WeakReference<Context>?) {
        // The context itself is never used below; this line only stops routing once the referenced
        // context is gone.
        nativeActivityRef?.get() ?: return
        if (ConnectionStatusReceiver.isConnected()) {
            val stack = KrakenApplication.getActivityStack()
            var stackSize = stack.size
            val isRummyGameRunning = NativeUtil.isRummyGameRunning()
            // Only the top of the stack matters: with size 3, --stackSize picks index 2, the last
            // element. An empty stack routes nothing, and so does a top activity that is neither
            // RN nor Unity while no rummy game runs.
            if (stackSize > 0) {
                val activity = stack[--stackSize]
                if (DynamicFeatureCommunicator.checkIfRNActivity(activity)) {
                    val deeplinkData = DeeplinkPayload()
                    if (!landingPageURI.toString().contains("?")) {
                        deeplinkData.landingPageURL = landingPageURI.toString()
                    } else {
                        deeplinkData.landingPageURL = landingPageURI.toString()
                            .substring(0, landingPageURI.toString().indexOf("?"))
                    }
                    val referrerSource = landingPageURI?.getQueryParameter("referrerSource")
                    referrerSource?.let { deeplinkData.referrerSource = it }
                    deeplinkData.source = dlSource
                    deeplinkData.campaign_info = landingPageURI?.getQueryParameter("campaign_info")
                    var dLJsonPayload: String? = Gson().toJson(deeplinkData)
                    // These are plain substring tests on the whole URI string, query included, and
                    // both can apply. A link containing "gotopoker" also contains "poker", so it
                    // gets the queryParams object first and then the two top-level keys.
                    if (landingPageURI.toString().contains("poker") || landingPageURI.toString().contains("SNL")) {
                        dLJsonPayload = landingPageURI?.let { putAllQueryParamsInDL(dLJsonPayload!!, it) }
                    }
                    if (landingPageURI.toString().contains("gotopoker")) {
                        dLJsonPayload = putPokerExtraInDL(dLJsonPayload!!, landingPageURI!!)
                    }
                    // The platform update is sent first inside its own try. If it fails, the error
                    // is only printed and the "DL" message below is still sent.
                    try {
                        val message = NativeToJSHandlerModel()
                        message.setKey("UPDATE_DEEPLINK_DATA_IN_PLATFORM")
                        message.setPayload(dLJsonPayload.toString())
                        DynamicFeatureCommunicator.sendMessageToRN(PGEvent(EventInfo("na", "na"),
                            JSONObject().apply {
                                put("methodName", "NativeToJSHandlerKiwi")
                                put("message", Gson().toJson(message).toString())
                            }.toString(),
                            EventInfo("na", "na")))
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                    Logger.d("MyCRouter", "MyCRouter::route : deepLinkData : \n$dLJsonPayload")
                    // The same payload goes out again, this time under key "DL" and through the
                    // "NativeToJSHandler" method name.
                    val messageObj = NativeToJSHandlerModel()
                    messageObj.setKey("DL")
                    messageObj.setPayload(dLJsonPayload)
                    DynamicFeatureCommunicator.sendMessageToRN(PGEvent(EventInfo("na", "na"), JSONObject().apply {
                        put("methodName", "NativeToJSHandler")
                        put("message", Gson().toJson(messageObj).toString())
                    }.toString(), EventInfo("na", "na")))
                } else if (DynamicFeatureCommunicator.checkIfActivityUnity(activity) || isRummyGameRunning) {
                    try {
                        // Only the decoded path is tested here, whereas the runtime variable below
                        // tests the whole URI string. A link that has a source and whose path
                        // lacks "poker" leaves early, with the source as the initiation point.
                        if (dlSource != null && !landingPageURI?.path?.contains("poker")!!) {
                            requestUnityBridge("switchToReverieApp", dlSource)
                            return
                        }
                        // The variable is written and then read back at once, so the branch below
                        // follows this same contains test.
                        KrakenApplication.updateRuntimeVar("isPokerMainApplication",
                            landingPageURI.toString().contains("poker"))
                        if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication")) {
                            // The let block yields Unit, so the elvis fallback runs only when
                            // dlSource is null, and an empty JSON object is sent instead. When a
                            // source is present, the built link payload itself is sent as the
                            // initiation point.
                            dlSource?.let {
                                val deeplinkData = DeeplinkPayload()
                                if (!landingPageURI.toString().contains("?")) {
                                    deeplinkData.landingPageURL = landingPageURI.toString()
                                } else {
                                    deeplinkData.landingPageURL = landingPageURI.toString()
                                        .substring(0, landingPageURI.toString().indexOf("?"))
                                }
                                val referrerSource = landingPageURI?.getQueryParameter("referrerSource")
                                referrerSource?.let { deeplinkData.referrerSource = it }
                                deeplinkData.source = dlSource
                                deeplinkData.campaign_info = landingPageURI?.getQueryParameter("campaign_info")
                                var dLJsonPayload: String? = Gson().toJson(deeplinkData)
                                if (landingPageURI.toString().contains("poker") || landingPageURI.toString().contains("SNL")) {
                                    dLJsonPayload = landingPageURI?.let { putAllQueryParamsInDL(dLJsonPayload!!, it) }
                                }
                                if (landingPageURI.toString().contains("gotopoker")) {
                                    dLJsonPayload = putPokerExtraInDL(dLJsonPayload!!, landingPageURI!!)
                                }
                                requestUnityBridge("switchToPoker", dLJsonPayload.toString())
                            }
                                ?: requestUnityBridge("switchToPoker", JSONObject().toString())
                        } else {
                            // Same fallback pattern: the source string if present, otherwise an
                            // empty JSON object.
                            dlSource?.let { requestUnityBridge("switchToReverieApp", it) }
                                ?: requestUnityBridge("switchToReverieApp",
                                    JSONObject().toString())
                        }
                    } catch (e: JSONException) {
                        // Only JSON errors are caught in this branch; other exceptions from it
                        // reach the caller of route.
                        e.printStackTrace()
                        CrashlyticsUtility.logException(e)
                    }
                }
            }
        } else {
            // The offline path ignores the context and only sends an analytics event; no
            // navigation happens.
            handleInternetDisconnected(nativeActivityRef)
        }
    }
}
