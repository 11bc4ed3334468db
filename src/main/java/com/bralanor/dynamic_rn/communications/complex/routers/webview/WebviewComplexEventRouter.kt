/*
 * Connects webview requests and callbacks from the Unity side to RNFullScreenWebviewUtility
 * instances kept in that class's static utilityWebviewIdMap, keyed by webviewId.
 * UNITY_CREATE_WEBVIEW builds and stores an instance and launches it, so it must come before any
 * UNITY_WEBVIEW_RESPONSE for the same id. A response payload is nested JSON: payloadInfo holds a
 * "result" string, which holds eventType, webviewId and an "extraPayload" string, and that string
 * holds the per-event fields. Each response eventType is turned into the matching callback on the
 * stored instance. UNITY_FULLSCREEN_CHECK_PERMISSION falls into the empty else branch.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.webview

import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.PGEvent

import org.json.JSONObject

class WebviewComplexEventRouter : ComplexEventRouter {

    companion object{
        const val TAG = "WebviewRouter"

        val supportedEvents = listOf(
            "UNITY_CREATE_WEBVIEW",
            "UNITY_WEBVIEW_RESPONSE",
            "UNITY_FULLSCREEN_CHECK_PERMISSION",
        )
    }


    /**
     * Only eventType values in this list reach the map lookup in route. Any other value, including
     * the "" returned on a parse failure, is dropped without a log.
     */
    private val webviewSupportsSupportedEvents = listOf(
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
        "RESPONSE_FOR_UNITY"
    )


    /**
     * Unwraps three levels: the "result" string, then its "extraPayload" string, then dataKey. A
     * missing key gives "" through optString. If a level is missing, its "" fails to parse as a
     * JSONObject, and that exception is swallowed, so the result is "". Example:
     * {"result":"{\"extraPayload\":\"{\\\"url\\\":\\\"a\\\"}\"}"} with "url" gives "a".
     */
    private fun parseExtraMetaDataFromPayload(logString : String, dataKey: String) : String {
        var value = ""
        try{
            val rootPayload = JSONObject(logString).optString("result")
            value = JSONObject(JSONObject(rootPayload).optString("extraPayload")).optString(dataKey)
        }catch (e: Exception){
        }
        return value
    }

    @Suppress("UNUSED")
    private fun parseLocationResponseFromPayload(logString: String): String{
        var value = ""
        try{
            val rootPayload = JSONObject(logString).optString("result")
            value = JSONObject(JSONObject(rootPayload).optString("extraPayload")).optString("key")
        }catch (e: Exception){
        }
        return value
    }



    /**
     * If parsing fails, the exception goes to Crashlytics and the log, and the method returns "".
     * That value is not in webviewSupportsSupportedEvents, so the response is ignored.
     */
    private fun parseResponseEventTypeFromPayload(payload: String): String{
        return try{
            val value = JSONObject(JSONObject(payload).optString("result")).optString("eventType")
            value
        }catch (e:Exception){
            CrashlyticsUtility.logException(e)
            "".also { Logger.e(TAG, "parseResponseEventTypeFromPayload :: Got Exception while Parsing Payload :: Exception is ${e.message}") }
        }

    }

    /**
     * Returns "" both on a parse failure and when webviewId is absent. Unless a utility was
     * created under the "" key, the later map lookup then finds nothing.
     */
    private fun parseResponseWebviewIdFromPayload(payload: String): String{
        return try{
            val value = JSONObject(JSONObject(payload).optString("result")).optString("webviewId")
            value
        }catch (e: Exception){
            CrashlyticsUtility.logException(e)
            "".also { Logger.e(TAG, "parseResponseWebviewIdFromPayload :: Got Exception while Parsing Payload :: Exception is ${e.message}") }
        }

    }

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        when (pgEvent.eventData.name) {
            "UNITY_CREATE_WEBVIEW" -> {
                // Each field parses payloadInfo again. Missing keys give "" or false, but a
                // payloadInfo that is not valid JSON throws out of route, because nothing here
                // catches it.
                val webViewId = JSONObject(pgEvent.payloadInfo).optString("webviewId")
                val webviewType = JSONObject(pgEvent.payloadInfo).optString("webviewType")
                val url = JSONObject(pgEvent.payloadInfo).optString("url")
                val orientation = JSONObject(pgEvent.payloadInfo).optString("orientation")
                val isBackgroundTransparent = JSONObject(pgEvent.payloadInfo).optBoolean("isBackgroundTransparent")
                // An empty metaData becomes "{}", so JSONObject(metaData) below gets an empty
                // object. A non-empty string that is not JSON would throw there.
                val metaData = (JSONObject(pgEvent.payloadInfo).optString("metaData") ?: "{}").takeIf { it.isNotEmpty() && it != "" } ?: "{}"
                when (webviewType){
                    "FULLSCREEN" -> {
                        // This replaces any instance already stored under the same id, so a
                        // repeated create for an id points later responses at the new instance.
                        RNFullScreenWebviewUtility.utilityWebviewIdMap[webViewId] = RNFullScreenWebviewUtility()
                        RNFullScreenWebviewUtility.utilityWebviewIdMap[webViewId]?.apply {
                            // The comm interface is registered before launchJourney, so the
                            // instance already has it when the journey starts.
                            setupCommInterface(webViewId,commInterface)
                            launchJourney(
                                webviewId = webViewId,
                                url = url,
                                finishOnBackPress = isBackgroundTransparent,
                                orientationInfo = orientation.ifEmpty { "landscape" },
                                metaDataJson = JSONObject(metaData)
                            )
                        }
                    }
                    else -> {

                    }
                }
            }
            "UNITY_WEBVIEW_RESPONSE" ->{
                // Both lines log at error level. The parse helpers run here once and again just
                // below, so a bad payload is reported to Crashlytics more than once.
                Logger.e(TAG,"UNITY_WEBVIEW_RESPONSE :: Payload is :: ${pgEvent.payloadInfo}")
                Logger.e(TAG,"UNITY_CREATE_WEBVIEW_RESPONSE :: Supported Response Events Are :: ${parseResponseEventTypeFromPayload(pgEvent.payloadInfo)}  :: Webview Id is :: ${parseResponseWebviewIdFromPayload(pgEvent.payloadInfo)} :: Url is :: ${parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"url")}")
                val responseEventType = parseResponseEventTypeFromPayload(pgEvent.payloadInfo)
                val webviewId = parseResponseWebviewIdFromPayload(pgEvent.payloadInfo)
                // A supported type can still have an empty branch below, such as CREATED,
                // ON_DESTROY or EXCEPTION, and then nothing happens.
                if(webviewSupportsSupportedEvents.contains(responseEventType)) {
                    try {
                        // The `!!` throws when no instance is stored under webviewId. The catch
                        // below logs this as a missing mapping. Any other exception in this block,
                        // such as a failed toInt, gets the same missing-mapping message.
                        val webviewUtility = RNFullScreenWebviewUtility.utilityWebviewIdMap[webviewId]!!
                        when (responseEventType) {
                            "CREATED" -> {
                            }
                            "STARTED_LOADING" -> {
                                webviewUtility.onPageStarted(
                                    webviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url")
                                )
                            }
                            "LOADED" -> {
                                webviewUtility.onPageFinished(
                                    webviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo, "url")
                                )
                            }
                            "ON_CREATE" -> {
                                webviewUtility.onCreate(webviewId)
                            }

                            "ON_RESUME" -> {
                                webviewUtility.onResume(webviewId)
                            }

                            "ON_PAUSE" -> {
                                webviewUtility.onPause(webviewId)
                            }

                            "ON_RESTART" -> {
                                webviewUtility.onRestart(webviewId)
                            }

                            "ON_DESTROY" -> {
                            }

                            "ON_BACK_PRESSED" -> {
                                webviewUtility.onBackPress(webviewId)
                            }

                            "ON_ACTIVITY_RESULT" -> {
                                webviewUtility.onActivityResult(
                                    webviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"url"),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"requestCode").toInt(),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"resultCode").toInt(),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"intentDataInJSON")
                                )
                            }

                            "LOADERROR" -> {
                                webviewUtility.onReceivedError(
                                    webviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"errorCode").toInt(),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"description"),
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"failingUrl")
                                )
                            }

                            "CLOSED" -> {
                                // CLOSED calls onDestroy on the instance. Nothing in this router
                                // removes its map entry.
                                webviewUtility.onDestroy(webviewId)
                            }
                            "SHOULD_OVERRIDE_URL" -> {
                                webviewUtility.shouldOverrideUrlLoading(
                                    webviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"url")
                                )
                            }
                            "CANGOBACK" -> {
                                // toBoolean returns true only for "true", ignoring case. A missing
                                // value ("") becomes false.
                                val value = parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"value").toBoolean()
                                webviewUtility.onCanGoBack(webviewId, value )
                            }
                            "CANGOFORWARD" -> {
                                val value = parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"value").toBoolean()
                                webviewUtility.onCanGoForward(webviewId, value )
                            }
                            "SHOULD_INTERCEPT_REQUEST" -> {
                                webviewUtility.shouldInterceptRequest(
                                    webviewId,
                                    parseExtraMetaDataFromPayload(pgEvent.payloadInfo,"url")
                                )
                            }
                            "EXCEPTION" -> {
                            }
                            "MINIMIZED" -> {
                                webviewUtility.onMinimized(webviewId)
                            }

                            "MAXIMIZED" -> {
                                webviewUtility.onMaximized(webviewId)
                            }

                            "FINISH" -> {
                                webviewUtility.onFinish(webviewId)
                            }
                        }
                    } catch (e: Exception) {
                        // The exception is sent to Crashlytics first, followed by an error naming
                        // the webviewId.
                        CrashlyticsUtility.logException(e)
                        CrashlyticsUtility.logError("In UNITY_CREATE_WEBVIEW_RESPONSE :: No BaseWebUtility Mapping found for the webviewId $webviewId ::")
                        Logger.e(TAG, "route :: UNITY_CREATE_WEBVIEW_RESPONSE :: No Mapping found for the webviewId $webviewId :: Exception is ${e.message}")
                    }
                }
            }else -> {

            }
        }
    }
}
