/*
 * Routes events arriving from the Unity side to per-webview utility objects, choosing the action
 * by the event name. The single entry point is route. A create event builds a utility for the
 * requested webview type and stores it in the shared BaseWebviewUtility.utilityWebviewIdMap under
 * its webview id. It then wires the comm interface and launches the webview. Later response events
 * find that utility by id and call the matching lifecycle, page or touch callback, so a webview
 * must be registered before its responses can reach it. Payment, contact and permission responses
 * go to WebviewHandlerFactory managers instead, and some branches send replies back through
 * commInterface.onRouterResponse.
 */
package com.bralanor.dynamicrc.unitymodule.comm.unitycomm.complex.routers.webvview

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.handler.factory.WebviewHandlerFactory
import com.bralanor.dynamicrc.unitymodule.webview.webview_types.FullScreenWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.webview_types.MinMaxWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.webview_types.OverlayWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.webview_types.WindowWebviewUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import java.util.LinkedList

import org.json.JSONObject

/**
 * Keeps no state of its own apart from two fixed name lists; every webview it knows about lives in
 * BaseWebviewUtility.utilityWebviewIdMap, which other code can also change.
 */
class WebviewComplexEventRouter : ComplexEventRouter {
    /**
     * Unwraps three JSON layers: the payload object, then its "result" field parsed as a JSON
     * string, then that object's "extraPayload" field parsed again, and finally reads key. For
     * example, a result whose extraPayload is the string {"url":"u"} gives "u" for key "url". A
     * missing key yields "" through optString. A missing layer also yields "", because optString
     * returns "" and JSONObject("") throws, which the catch turns into "" with no logging.
     */
    private fun parseExtraMetaDataFromPayload(payload: String, key: String): String {
        return try {
            val payloadObject = JSONObject(payload)
            val resultString = payloadObject.optString("result")
            val resultObject = JSONObject(resultString)
            val extraMetaDataString = resultObject.optString("extraPayload")
            val extraMetaData = JSONObject(extraMetaDataString)
            extraMetaData.optString(key)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Follows the same three-layer path as parseExtraMetaDataFromPayload, but always reads the
     * fixed field "key" and returns "" on any parse failure.
     */
    private fun parseLocationResponseFromPayload(payload: String): String {
        return try {
            val payloadObject = JSONObject(payload)
            val resultString = payloadObject.optString("result")
            val resultObject = JSONObject(resultString)
            val extraMetaDataString = resultObject.optString("extraPayload")
            val extraMetaData = JSONObject(extraMetaDataString)
            extraMetaData.optString("key")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns the whole extraPayload object instead of one field. On any parse failure it returns
     * an empty JSONObject, so a caller that calls toString gets "{}".
     */
    private fun parsePayloadFromEvent(payload: String): JSONObject {
        return try {
            val payloadObject = JSONObject(payload)
            val resultString = payloadObject.optString("result")
            val resultObject = JSONObject(resultString)
            val extraMetaDataString = resultObject.optString("extraPayload")
            JSONObject(extraMetaDataString)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Reads eventType from the "result" layer only. Unlike the extraPayload helpers, a failure
     * here is reported to Crashlytics and the log before "" is returned. Because "" is not in
     * webviewSupportsSupportedEvents, route then ignores the event.
     */
    private fun parseResponseEventTypeFromPayload(payload: String): String {
        return try {
            val payloadObject = JSONObject(payload)
            val resultString = payloadObject.optString("result")
            val resultObject = JSONObject(resultString)
            resultObject.optString("eventType")
        } catch (e: Exception) {
            CrashlyticsUtility.logException(e)
            Logger.e(TAG, "parseResponseEventTypeFromPayload :: Got Exception while Parsing Payload :: Exception is ${e.message}")
            ""
        }
    }

    /**
     * Reads webviewId from the "result" layer, using lowercase "webviewId", unlike the "webViewId"
     * key that route reads from metadata. Failures are logged and give "", which route then uses
     * as the lookup key.
     */
    private fun parseResponseWebviewIdFromPayload(payload: String): String {
        return try {
            val payloadObject = JSONObject(payload)
            val resultString = payloadObject.optString("result")
            val resultObject = JSONObject(resultString)
            resultObject.optString("webviewId")
        } catch (e: Exception) {
            CrashlyticsUtility.logException(e)
            Logger.e(TAG, "parseResponseWebviewIdFromPayload :: Got Exception while Parsing Payload :: Exception is ${e.message}")
            ""
        }
    }

    /**
     * Dispatches on pgEvent.eventData.name. Names not matched by any branch are ignored without
     * logging. Branches that read eventData.metaData parse it with JSONObject outside any try, so
     * metaData must be a valid JSON object string for those events.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "UNITY_WEBVIEW_CONTACT_RESPONSE",
            "UNITY_WEBVIEW_FULLSCREEN_CONTACT_RESPONSE" -> {
                Logger.e(TAG, "UNITY_MODULE_RESPONSE :: Response Payload is :: ${pgEvent.payloadInfo}" +
                        " :: MetaData :: ${pgEvent.eventData.metaData}")
                // Contact responses are forwarded only when metadata carries a non-empty webViewId
                // that is already registered; otherwise the event is dropped without a log beyond
                // the payload line above.
                val metaData = pgEvent.eventData.metaData
                val webviewId: String = JSONObject(metaData).optString("webViewId")
                if (webviewId.isNotEmpty() && BaseWebviewUtility.utilityWebviewIdMap[webviewId] != null) {
                    // The handler manager receives the whole event, and the TYPE_CONTACT tag tells
                    // it which kind of native response this is.
                    WebviewHandlerFactory.getManager(webviewId).handleResponseFromNative(pgEvent, "TYPE_CONTACT")
                }
            }

            "UNITY_WEBVIEW_RESPONSE" -> {
                Logger.e(TAG, "UNITY_WEBVIEW_RESPONSE :: Payload is :: ${pgEvent.payloadInfo}")
                // The helpers in this log line run again just below, so a parse failure of
                // eventType or webviewId is reported twice for one event.
                Logger.e(TAG, "UNITY_CREATE_WEBVIEW_RESPONSE :: Supported Response Events Are :: ${parseResponseEventTypeFromPayload(pgEvent.payloadInfo)} " +
                " :: Webview Id is :: ${parseResponseWebviewIdFromPayload(pgEvent.payloadInfo)} :: Url is :: ${parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url")}")
                val responseEventType = parseResponseEventTypeFromPayload(pgEvent.payloadInfo)
                val responseWebviewId = parseResponseWebviewIdFromPayload(pgEvent.payloadInfo)
                // Only event types in webviewSupportsSupportedEvents go further. Every one of them
                // has a branch in the when below, so adding a type needs both a list entry and a
                // branch.
                if (webviewSupportsSupportedEvents.contains(responseEventType)) {
                    try {
                        // The non-null assertion throws when no utility is registered for the id.
                        // That exception, like any thrown by a callback or by number parsing
                        // below, lands in the catch and is logged as a missing mapping.
                        val utility: BaseWebviewUtility = BaseWebviewUtility.utilityWebviewIdMap[responseWebviewId]!!
                        when (responseEventType) {
                            "CREATED" -> {
                                utility.onWebviewCreated(responseWebviewId)
                            }

                            "ON_CREATE" -> {
                                utility.onCreate(responseWebviewId);
                            }

                            "ON_RESUME" -> {
                                utility.onResume(responseWebviewId);
                            }

                            "ON_PAUSE" -> {
                                utility.onPause(responseWebviewId);
                            }

                            "ON_RESTART" -> {
                                utility.onRestart(responseWebviewId);
                            }

                            "ON_DESTROY" -> {}

                            "ON_ACTIVITY_RESULT" -> {
                                // requestCode and resultCode are parsed with toInt. If a field is
                                // absent the helper gives "", toInt throws NumberFormatException,
                                // and onActivityResult is not called.
                                utility.onActivityResult(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url"),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "requestCode").toInt(),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "resultCode").toInt(),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "intentDataInJSON"));
                            }

                            "ON_BACK_PRESSED" -> {
                                utility.onBackPress(responseWebviewId);
                            }

                            "STARTED_LOADING" -> {
                                // The page URL comes from the extraPayload layer; when it is
                                // absent the callback still runs, with "".
                                utility.onPageStarted(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url"));
                            }

                            "SHOULD_OVERRIDE_URL" -> {
                                utility.shouldOverrideUrlLoading(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url"));
                            }

                            "SHOULD_INTERCEPT_REQUEST" -> {
                                utility.shouldInterceptRequest(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url"));
                            }
                            "EXCEPTION" -> {}

                            "LOADERROR" -> {
                                // errorCode goes through toInt, so a missing or non-numeric code
                                // skips onReceivedError through the catch. Missing description or
                                // failingUrl only become "".
                                utility.onReceivedError(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "errorCode").toInt(),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "description"),
                                        parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "failingUrl"));
                            }

                            "LOADED" -> {
                                utility.onPageFinished(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url"));
                            }

                            "FINISH" -> {
                                utility.onFinish(responseWebviewId);
                            }

                            "CLOSED" -> {
                                // The CLOSED event, not ON_DESTROY, is the one that calls
                                // utility.onDestroy. The map entry is not removed here.
                                utility.onDestroy(responseWebviewId);
                            }

                            "MAXIMIZED" -> {
                                utility.onMaximized(responseWebviewId);
                            }

                            "MINIMIZED" -> {
                                utility.onMinimized(responseWebviewId);
                            }

                            "CANGOBACK" -> {
                                // toBoolean is true only for "true" in any letter case, so a
                                // missing value reports false.
                                utility.onCanGoBack(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "value").toBoolean());
                            }

                            "CANGOFORWARD" -> {
                                utility.onCanGoForward(responseWebviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "value").toBoolean());
                            }

                            "RESPONSE_FOR_UNITY" -> {
                                // The registered-utility lookup above still runs first, so this
                                // reply is sent only for a known webview id, even though utility
                                // is not used here.
                                val complexEventInfo = EventInfo("_onJsCallback");
                                val unityListenerEventInfo = EventInfo("unity_native_callback", "unity_native_callback");
                                val responsePayloadObject = JSONObject()
                                responsePayloadObject.put("isSuccess", true)
                                val resultObject = JSONObject()
                                resultObject.put("message", parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "message"))
                                // The reply nests "result" as a JSON string instead of an object,
                                // which is the same layering the parse helpers in this class
                                // unwrap. For example, the message "hi" yields
                                // {"isSuccess":true,"result":"{\"message\":\"hi\"}"}.
                                responsePayloadObject.put("result", resultObject.toString())
                                commInterface.onRouterResponse(PGEvent(complexEventInfo, responsePayloadObject.toString(), unityListenerEventInfo));
                            }

                            "WEBVIEW_CRASH" -> {
                                utility.onWebviewCrashed(responseWebviewId,
                                        parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url"));
                            }
                            "ON_TOUCH" -> {
                                // The whole extraPayload object is passed on as a string, and it
                                // becomes "{}" when the payload cannot be parsed.
                                val touchPayload = parsePayloadFromEvent(pgEvent.payloadInfo).toString();
                                utility.onTouch(responseWebviewId, touchPayload);
                            }
                            else -> return;
                        }
                    } catch (e: Exception) {
                        // Any exception from the lookup or a callback ends up here, so the log
                        // names a missing mapping even when the cause was a parse or callback
                        // error.
                        CrashlyticsUtility.logException(e);
                        CrashlyticsUtility.logError("In UNITY_CREATE_WEBVIEW_RESPONSE :: No BaseWebUtility Mapping found for the webviewId ${responseWebviewId} ::")
                        Logger.e(TAG, "route :: UNITY_CREATE_WEBVIEW_RESPONSE :: No Mapping found for the webviewId ${responseWebviewId} :: Exception is ${e.message}");
                    }
                }
            }

            "UNITY_WEBVIEW_LOCATION_RESPONSE" -> {
                Logger.e(TAG, "UNITY_WEBVIEW_LOCATION_RESPONSE :: Response Payload is :: ${pgEvent.payloadInfo}" +
                        " :: MetaData :: ${pgEvent.eventData.metaData}")
                val metaData = pgEvent.eventData.metaData
                // Location responses need the same registered webViewId check as the contact and
                // payment branches.
                val webviewId: String = JSONObject(metaData).optString("webViewId")
                if (webviewId.isNotEmpty() && BaseWebviewUtility.utilityWebviewIdMap[webviewId] != null) {
                    val metaData = pgEvent.eventData.metaData
                    // The location string is taken from the metadata "url" field and the origin
                    // from "source", while the full payload is passed through unchanged.
                    val locationResponseString = JSONObject(metaData).optString("url")
                    val metaData2 = pgEvent.eventData.metaData
                    val metaDataOrigin = JSONObject(metaData2).optString("source")
                    // The registered utility must be a FullScreenWebviewUtility, because this cast
                    // throws for other types and is not inside a try.
                    val fullScreenWebviewUtility: FullScreenWebviewUtility = BaseWebviewUtility.utilityWebviewIdMap[webviewId] as FullScreenWebviewUtility
                    fullScreenWebviewUtility.onValidLocationResponse(pgEvent.payloadInfo, metaDataOrigin, locationResponseString, webviewId)
                }
            }

            "destroyOverlayIfExists" -> {
                // Closes every MIN_MAX webview and removes it from the shared map, then always
                // reports onOverlayClosed, even when none existed or closing threw.
                Logger.e(TAG, "UNITY_DESTROY_MIN_MAX_WEBVIEW :: Response Payload is :: ${pgEvent.payloadInfo} ::")
                try {
                    // Keys are collected during the loop and removed in a second pass, so the map
                    // is not changed while its entries are being iterated.
                    val keysToRemove: LinkedList<String> = LinkedList()
                    for ((key, value) in BaseWebviewUtility.utilityWebviewIdMap) {
                        if (value is MinMaxWebviewUtility) {
                            // The action head is hidden before closeOverlay is called for the same
                            // utility, and each is removed only after both calls return.
                            value.hideActionHead()
                            value.closeOverlay()
                            keysToRemove.add(key)
                        }
                    }
                    for (key in keysToRemove) {
                        BaseWebviewUtility.utilityWebviewIdMap.remove(key)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "UNITY_DESTROY_MIN_MAX_WEBVIEW :: Got Exception in destroying the MinMax Webviews :: Exception is ${e.message}")
                    CrashlyticsUtility.logException(e);
                }
                // The reply goes to the same listener as the webview callbacks, with an empty
                // result string.
                val complexEventInfo = EventInfo("onOverlayClosed", "unity_native_callback");
                val unityListenerEventInfo = EventInfo("unity_native_callback", "unity_native_callback");
                val responsePayloadObject = JSONObject()
                responsePayloadObject.put("isSuccess", true)
                responsePayloadObject.put("result", "")
                commInterface.onRouterResponse(PGEvent(complexEventInfo, responsePayloadObject.toString(), unityListenerEventInfo))
            }

            "ACR_START_FETCH_UPI_APP_RESPONSE",
            "ACR_INIT_SDK_RESPONSE",
            "ACR_CANCEL_PAYMENT_RESPONSE",
            "ACR_INITIATE_PAYMENT_RESPONSE",
            "ACR_RETURN_UPI_APPS_RESPONSE",
            "ACR_INITIATE_JUSPAY_PAYMENT" -> {
                // Payment responses use the same registered-id check as the contact branch and are
                // tagged TYPE_ADD_CASH for the handler manager.
                Logger.e(TAG, "UNITY_MODULE_RESPONSE :: Response Payload is :: ${pgEvent.payloadInfo}" +
                        " :: MetaData :: ${pgEvent.eventData.metaData}")
                val metaData = pgEvent.eventData.metaData
                val webviewId: String = JSONObject(metaData).optString("webViewId")
                if (webviewId.isNotEmpty() && BaseWebviewUtility.utilityWebviewIdMap[webviewId] != null) {
                    WebviewHandlerFactory.getManager(webviewId).handleResponseFromNative(pgEvent, "TYPE_ADD_CASH")
                }
            }

            "UNITY_CREATE_WEBVIEW" -> {

                // Each field is read from a fresh parse of payloadInfo; a missing field gives "",
                // false or 0 instead of failing.
                val webviewId: String = JSONObject(pgEvent.payloadInfo).optString("webviewId")
                val webviewType: String = JSONObject(pgEvent.payloadInfo).optString("webviewType")
                val url: String = JSONObject(pgEvent.payloadInfo).optString("url")
                // An empty orientation becomes null here and is replaced by "landscape" at launch.
                // metaData is kept as a string and defaults to "{}" so it can always be parsed.
                val orientation: String? = JSONObject(pgEvent.payloadInfo).optString("orientation").takeIf { it.isNotEmpty() }
                val isBackgroundTransparent: Boolean = JSONObject(pgEvent.payloadInfo).optBoolean("isBackgroundTransparent")
                val metaData: String = JSONObject(pgEvent.payloadInfo).optString("metaData")
                val metaJSON = if (metaData.isEmpty()) "{}" else metaData
                // When offline, every type except WINDOW shows a toast on the current activity, or
                // on webviewActivity when that is null. It logs the attempt and returns before
                // anything is registered.
                if (!ConnectionStatusReceiver.isConnected() && webviewType != "WINDOW") {
                    NativeUtil.showDisconnectToast(KrakenApplication.currentActivity ?: KrakenApplication.webviewActivity);
                    CrashlyticsUtility.logException(Exception("Trying to create webview without internet. WebviewID :: $webviewId :: Url is :: $url"))
                    return
                }
                when (webviewType) {
                    "WINDOW" -> {
                        // Position and size come from metaJSON; absent values become 0 through
                        // optInt.
                        val x: Int = JSONObject(metaJSON).optInt("posX")
                        val y: Int = JSONObject(metaJSON).optInt("posY")
                        val height: Int = JSONObject(metaJSON).optInt("height")
                        val width: Int = JSONObject(metaJSON).optInt("width")
                        // Registering under an existing id replaces the previous utility without
                        // closing it.
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId] = WindowWebviewUtility()
                        // The comm interface is set before launchJourney, so the utility already
                        // has it while launching.
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.setupCommInterface(webviewId, commInterface);
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.launchJourney(webviewId, x, y, height, width, url, webviewType,
                            isBackgroundTransparent, orientation ?: "landscape", JSONObject(metaJSON))
                    }

                    "OVERLAY" -> {
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId] = OverlayWebviewUtility()
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.setupCommInterface(webviewId, commInterface);
                        // OVERLAY and FULLSCREEN pass 0 for position and size, and hand over the
                        // parsed metaJSON.
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.launchJourney(webviewId, 0, 0, 0, 0, url, webviewType,
                            isBackgroundTransparent, orientation ?: "landscape", JSONObject(metaJSON))
                    }
                    "FULLSCREEN" -> {
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId] = FullScreenWebviewUtility()
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.setupCommInterface(webviewId, commInterface);
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.launchJourney(webviewId, 0, 0, 0, 0, url, webviewType,
                            isBackgroundTransparent, orientation ?: "landscape", JSONObject(metaJSON))
                    }
                    "MIN_MAX" -> {
                        // At most one MIN_MAX webview stays registered: older ones are closed and
                        // removed first. For example, a map with a MIN_MAX under "a" and a
                        // FULLSCREEN under "b" ends as "b" plus the new id after creating "c".
                        try {
                            val keysToRemove: LinkedList<String> = LinkedList()
                            for ((key, value) in BaseWebviewUtility.utilityWebviewIdMap) {
                                if (value is MinMaxWebviewUtility) {
                                    value.hideActionHead()
                                    value.closeOverlay()
                                    keysToRemove.add(key)
                                }
                            }
                            for (key in keysToRemove) {
                                BaseWebviewUtility.utilityWebviewIdMap.remove(key)
                            }
                        } catch (e: Exception) {
                            Logger.e(TAG, "UNITY_DESTROY_MIN_MAX_WEBVIEW :: Got Exception in destroying the MinMax Webviews :: Exception is ${e.message}")
                            CrashlyticsUtility.logException(e);
                        }
                        // The new utility is registered after the cleanup, so reusing an old
                        // MIN_MAX id still ends with a fresh entry.
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId] = MinMaxWebviewUtility()
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.setupCommInterface(webviewId, commInterface);
                        // MIN_MAX launches with empty metadata rather than metaJSON.
                        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.launchJourney(webviewId, 0, 0, 0, 0, url, webviewType,
                            isBackgroundTransparent, orientation ?: "landscape", JSONObject())
                    }
                    else -> return
                }
            }

            "UNITY_FULLSCREEN_CHECK_PERMISSION" -> {
                // Permission checks follow the contact pattern and are tagged TYPE_PERMISSION.
                Logger.e(TAG, "UNITY_MODULE_RESPONSE :: Response Payload is :: ${pgEvent.payloadInfo}" +
                        " :: MetaData :: ${pgEvent.eventData.metaData}")
                val metaData = pgEvent.eventData.metaData
                val webviewId: String = JSONObject(metaData).optString("webViewId")
                if (webviewId.isNotEmpty() && BaseWebviewUtility.utilityWebviewIdMap[webviewId] != null) {
                    WebviewHandlerFactory.getManager(webviewId).handleResponseFromNative(pgEvent, "TYPE_PERMISSION")
                }
            }
        }
    }

    /**
     * supportedEvents holds the same 13 top-level names that route matches, including the
     * lowercase destroyOverlayIfExists.
     */
    companion object {
        const val TAG = "WebviewRouter"
        val supportedEvents: List<String> = listOf(
            "UNITY_CREATE_WEBVIEW",
            "UNITY_WEBVIEW_RESPONSE",
            "destroyOverlayIfExists",
            "UNITY_WEBVIEW_LOCATION_RESPONSE",
            "ACR_START_FETCH_UPI_APP_RESPONSE",
            "ACR_INIT_SDK_RESPONSE",
            "ACR_CANCEL_PAYMENT_RESPONSE",
            "ACR_INITIATE_PAYMENT_RESPONSE",
            "ACR_RETURN_UPI_APPS_RESPONSE",
            "ACR_INITIATE_JUSPAY_PAYMENT",
            "UNITY_WEBVIEW_CONTACT_RESPONSE",
            "UNITY_WEBVIEW_FULLSCREEN_CONTACT_RESPONSE",
            "UNITY_FULLSCREEN_CHECK_PERMISSION"
        )
    }

    /**
     * Gate for UNITY_WEBVIEW_RESPONSE event types. It lists 23 names, each matched by a branch in
     * route, including ON_DESTROY and EXCEPTION, whose branches take no action.
     */
    private val webviewSupportsSupportedEvents: List<String> = listOf(
        "CREATED",
        "ON_CREATE",
        "ON_RESUME",
        "ON_PAUSE",
        "ON_RESTART",
        "ON_DESTROY",
        "ON_ACTIVITY_RESULT",
        "ON_BACK_PRESSED",
        "STARTED_LOADING",
        "SHOULD_OVERRIDE_URL",
        "SHOULD_INTERCEPT_REQUEST",
        "EXCEPTION",
        "LOADERROR",
        "LOADED",
        "CLOSED",
        "CANGOBACK",
        "CANGOFORWARD",
        "MINIMIZED",
        "MAXIMIZED",
        "FINISH",
        "RESPONSE_FOR_UNITY",
            "WEBVIEW_CRASH",
            "ON_TOUCH"
    )
}
