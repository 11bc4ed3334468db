/*
 * Forwards a deep link into the React Native layer when the app is online, and records a
 * discarded-link analytics event when it is offline. route picks the last activity on the
 * application's stack. For a React Native screen, or for a Unity screen or while NativeUtil
 * reports a live game, it builds a DeeplinkPayload from the uri and enriches it with
 * putPokerExtraInDL and putAllQueryParamsInDL. It then wraps the payload in an
 * UPDATE_DEEPLINK_DATA_IN_PLATFORM message, sends it through DynamicFeatureCommunicator and clears
 * the stored deep link in DeepLinkRepository. The Unity path first asks the Unity bridge to switch
 * away, but only when dlSource is set.
 */
package com.bralanor.coregame.common.deeplink.router.rn

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class PokerRouter : Router() {

    /**
     * Needs a live context. The call sends nothing and leaves the repository's deep link in place
     * when the activity stack is empty. It does the same when the last activity is neither React
     * Native nor Unity and no game is live.
     */
    override fun route(uri: Uri?, context: WeakReference<Context>?) {
        if (context?.get() == null) return
        if (ConnectionStatusReceiver.isConnected()) {
            var deepLinkData: String?
            val activityStack: List<Activity> = KrakenApplication.getActivityStack()
            // Index of the last entry of the stack, or -1 when it is empty, which the check below
            // turns into a no-op.
            val top: Int = activityStack.size - 1
            val isGameLive: Boolean = NativeUtil.isRummyGameRunning()
            if (top >= 0) {
                val activity = activityStack.get(top)
                if (DynamicFeatureCommunicator.checkIfRNActivity(activity)) {
                    val deepLinkModel = DeeplinkPayload()
                    // The landing page is the uri text up to the first '?', so a uri ending in
                    // 'lobby?page=2' yields one ending in 'lobby'. Without a query the whole text
                    // is used.
                    if (uri.toString().contains("?").not()) {
                        deepLinkModel.landingPageURL = uri.toString()
                    } else {
                        var landingPageUrlAsPerTemplate = uri.toString()
                            .substring(0, uri.toString().indexOf("?"))
                        deepLinkModel.landingPageURL = landingPageUrlAsPerTemplate
                    }
                    // referrerSource is assigned only when present, so the model keeps its own
                    // value otherwise, while campaign_info is always assigned, null included.
                    val referrerId = uri?.getQueryParameter("referrerSource")
                    if (referrerId != null) deepLinkModel.referrerSource = referrerId
                    deepLinkModel.source = dlSource
                    deepLinkModel.campaign_info = uri?.getQueryParameter("campaign_info")
                    deepLinkData = Gson().toJson(deepLinkModel)
                    // A uri containing 'gotopoker' also contains 'poker', so it gets both
                    // enrichments: first the invite key and page, then the full queryParams object
                    // added to that result.
                    if (uri.toString().contains("gotopoker")) deepLinkData = putPokerExtraInDL(
                        deepLinkData, uri!!
                    )
                    val uriStr = uri.toString()
                    if (uriStr.contains("poker") || uriStr.contains("SNL")) {
                        deepLinkData = uri?.let { putAllQueryParamsInDL(deepLinkData!!, it) }
                    }
                    Log.d("MyCRouter POKER", "MyCRouter::route : deepLinkData : \n$deepLinkData")
                    val nativeToJSHandlerModel = NativeToJSHandlerModel()
                    // The JS side receives deepLinkData as a JSON string inside this model, and
                    // the model is serialized again into the event's message field.
                    nativeToJSHandlerModel.setKey("UPDATE_DEEPLINK_DATA_IN_PLATFORM")
                    nativeToJSHandlerModel.setPayload(deepLinkData)

                    val event = PGEvent(
                        EventInfo("na", "na"),
                        JSONObject().put(
                            "methodName",
                            "NativeToJSHandlerPoker"
                        ).put("message", Gson().toJson(nativeToJSHandlerModel).toString())
                            .toString(),
                        EventInfo("na", "na")
                    )
                    // Clearing happens only after the event is handed off, so an exception earlier
                    // in this block leaves the stored link in place.
                    DynamicFeatureCommunicator.sendMessageToRN(event)
                    DeepLinkRepository.clearDeepLinkData()
                } else if (DynamicFeatureCommunicator.checkIfActivityUnity(activity) || isGameLive) {
                    try {
                        if (dlSource != null) {
                            // The switch request carries dlSource as initiationPoint. With no
                            // source it is skipped, but the deep link is still built and sent to
                            // React Native below.
                            DynamicFeatureCommunicator.requestUnityBridge(
                                Gson().toJson(
                                    EventInfo(
                                        "switchToReverieApp",
                                        "unity_native_callback"
                                    )
                                ),
                                JSONObject().put("initiationPoint", dlSource).toString(),
                                Gson().toJson(EventInfo("na", "na"))
                            )
                        }
                        val deepLinkModel = DeeplinkPayload()
                        if (uri.toString().contains("?").not()) {
                            deepLinkModel.landingPageURL = uri.toString()
                        } else {
                            var landingPageUrlAsPerTemplate = uri.toString()
                                .substring(0, uri.toString().indexOf("?"))
                            deepLinkModel.landingPageURL = landingPageUrlAsPerTemplate
                        }
                        val referrerId = uri?.getQueryParameter("referrerSource")
                        if (referrerId != null) deepLinkModel.referrerSource = referrerId
                        deepLinkModel.source = dlSource
                        deepLinkModel.campaign_info = uri?.getQueryParameter("campaign_info")
                        deepLinkData = Gson().toJson(deepLinkModel)
                        // The order is reversed from the React Native branch, with queryParams
                        // added before the poker extras. Neither step removes the other's keys, so
                        // both fields end up in the payload.
                        if (uri.toString().contains("poker")) deepLinkData =
                            uri?.let { putAllQueryParamsInDL(deepLinkData!!, it) }
                        if (uri.toString().contains("gotopoker")) deepLinkData = putPokerExtraInDL(
                            deepLinkData, uri!!
                        )

                        val nativeToJSHandlerModel = NativeToJSHandlerModel()
                        nativeToJSHandlerModel.setKey("UPDATE_DEEPLINK_DATA_IN_PLATFORM")
                        nativeToJSHandlerModel.setPayload(deepLinkData)

                        val event = PGEvent(
                            EventInfo("na", "na"),
                            JSONObject().put("methodName", "NativeToJSHandlerPoker").put(
                                "message",
                                Gson().toJson(nativeToJSHandlerModel).toString()
                            ).toString(),
                            EventInfo("na", "na")
                        )
                        DynamicFeatureCommunicator.sendMessageToRN(event)
                        DeepLinkRepository.clearDeepLinkData()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        CrashlyticsUtility.logException(e)
                    }
                }
            }
        } else handleInternetDisconnected(context)
    }

    /**
     * The context is not used; being offline only produces the analytics event.
     */
    override fun handleInternetDisconnected(context: WeakReference<Context>?) {
        internetConnectionFailureDLEvent()
    }

    override fun internetConnectionFailureDLEvent() {
        val repository = DeepLinkRepository
        // With no inferred uri stored, nothing is reported.
        val inferredUri: Uri? = repository.getInferredUri()
        if (inferredUri != null) {
            // Metadata records the failure reason and code, the inferred uri, the repository's
            // source and the uri's campaign_info; the remaining fields are passed as null.
            val formattedDLString: String = NativeUtil.getDLMetadata(
                "deepLink no internet connection",
                "INTERNET_CONNECTION_ERROR",
                inferredUri.toString(),
                repository.dlSource,
                inferredUri.getQueryParameter("campaign_info"),
                null,
                null,
                null,
                null,
                null
            ).toString()
            // Sent as clickStreamData, marking the deep link as discarded under the action_failed
            // name.
            val clickStreamEvent = JSONObject()
            clickStreamEvent.put("metadata", formattedDLString)
            clickStreamEvent.put("eventId", "deepLinking/deepLinkDiscarded")
            clickStreamEvent.put("eventName", "action_failed")
            AnalyticsUtil.sendAnalyticsEvent(
                "clickStreamData",
                AnalyticsUtil.createAnalyticsPayload(clickStreamEvent.toString())
            )
        }
    }

    /**
     * Parses the payload and adds private_table_invite_key and page from the uri. If parsing or
     * the cast to a JSON object fails, the exception is swallowed and the input is returned
     * unchanged.
     */
    private fun putPokerExtraInDL(deepLinkData: String?, url: Uri): String? {
        var deepLinkData = deepLinkData
        try {
            (JsonParser.parseString(deepLinkData) as JsonObject).apply {
                addProperty("private_table_invite_key", url.getQueryParameter("private_table_invite_key"))
                addProperty("page", url.getQueryParameter("page"))
            }.also {
                deepLinkData = Gson().toJson(it)
            }
        } catch (_: Exception) {
        }
        return deepLinkData
    }

    // Copies every query parameter of the uri into a "queryParams" object of the deep link data
    private fun putAllQueryParamsInDL(deepLinkData: String, url: Uri): String {
        var deepLinkData = deepLinkData
        // Any failure, such as unparsable JSON or a uri whose query cannot be read, is swallowed
        // and the original string is returned.
        try {
            val currentParsedDLObj = JsonParser.parseString(deepLinkData).asJsonObject

            val queryParamsObj = JsonObject()
            url.queryParameterNames?.let { names ->
                names.forEach {
                    // For a repeated name such as 'a=1&a=2', getQueryParameter gives only the
                    // first value, so queryParams holds a as '1'.
                    queryParamsObj.addProperty(it, url.getQueryParameter(it))
                }
                // Replaces any queryParams member already in the payload.
                currentParsedDLObj.add("queryParams", queryParamsObj)
            }

            deepLinkData = Gson().toJson(currentParsedDLObj)
        } catch (_: Exception) {
        }
        return deepLinkData
    }
}
