/*
 * Turns calls on a single native webview into JSON command events and hands each one to a router.
 * The webview is named by the id fixed at construction, and the calls cover creating, loading,
 * moving, scaling, navigating and closing it. Each public method takes the same path: check
 * commInterface, build an EventInfo naming the action, build the reply EventInfo, and fill a
 * JSONObject that starts with "id" and "action". It then wraps all three in a PGEvent and passes
 * it to onRouterResponse. No state changes between calls, and nothing here records whether CREATE
 * was sent, so ordering such as creating before loading rests with callers and with whatever
 * handles the events. Query-style methods such as canGoBack return Unit, so their answers can only
 * come back through the reply event.
 */
package com.bralanor.coregame.common.communication.nativecomm.unity.webview

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.models.CustomWebviewResponse
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Sends one webview command per call to the router through commInterface, each tagged with
 * webviewId. With a null commInterface every method does nothing, quietly. Replies go to the
 * host's callback type: Unity's unless the host names its own.
 */
class WebviewOperation(
    private val webviewId: String,
    private val commInterface: ComplexLayerCommInterface?,
    private val callbackType: String = "unity_native_callback",
) {
    /**
     * Log tag used only by the Logger calls in createWebView and loadUrlIntoWebview.
     */
    private val TAG = "WebviewOperation"
    /**
     * Shared serializer for the optional objects in createWebView; Gson instances hold no per-call
     * state and can be reused across calls and threads.
     */
    private val gsonObj = Gson()

    /**
     * Sends the target position and height with a duration; width is not part of this payload. No
     * value is checked here, so zero or negative numbers go out exactly as given.
     */
    fun animatedMoveToWebview(posX: Int, posY: Int, height: Int, duration: Float) {

        if(commInterface != null){
            // Every method pairs an event named by its action with the "webview" target, and sets
            // UNITY_WEBVIEW_RESPONSE on the host's callback type as the reply route.
            val eventInfo = EventInfo("ANIMATEDMOVE", "webview")

            // A fresh reply EventInfo is built per call; it carries the same two values in every
            // method, so changing the reply route means editing each method.
            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "ANIMATEDMOVE")
            jsonData.put("posX", posX)
            jsonData.put("posY", posY)
            // org.json refuses NaN and infinite numbers with a JSONException, which nothing here
            // catches, so a non-finite duration makes the method throw before anything is sent.
            jsonData.put("duration", duration)
            jsonData.put("height", height)

            // The payload reaches PGEvent as serialized text rather than as the JSONObject, so the
            // receiver parses it from the string.
            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            // The second argument is true in every call this class makes.
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Arguments are positional with toScale before fromScale; for example, (1.0f, 0.5f, 0.3f, 0,
     * 200, 800) sends toScale 1.0, fromScale 0.5, duration 0.3, posX 0, posY 200 and height 800.
     */
    fun animatedScaleAndMoveToWebview(
        toScale: Float,
        fromScale: Float,
        duration: Float,
        posX: Int,
        posY: Int,
        height: Int
    ) {

        if(commInterface != null){
            val eventInfo = EventInfo("ANIMATEDSCALEANDMOVE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "ANIMATEDSCALEANDMOVE")
            jsonData.put("toScale", toScale)
            jsonData.put("fromScale", fromScale)
            jsonData.put("duration", duration)
            jsonData.put("posX", posX)
            jsonData.put("posY", posY)
            jsonData.put("height", height)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Scales without moving: the payload carries no posX, posY or height.
     */
    fun animatedScaleToWebview(toScale: Float, fromScale: Float, duration: Float) {

        if(commInterface != null){
            val eventInfo = EventInfo("ANIMATEDSCALE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "ANIMATEDSCALE")
            jsonData.put("toScale", toScale)
            jsonData.put("fromScale", fromScale)
            jsonData.put("duration", duration)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Sends only id and action; whether the webview can go back is not returned, it can only
     * arrive in the UNITY_WEBVIEW_RESPONSE event routed to callbackType.
     */
    fun canGoBack() {

        if(commInterface != null){
            val eventInfo = EventInfo("CANGOBACK", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "CANGOBACK")

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Like canGoBack, the answer can come back only through the reply event.
     */
    fun canGoForward() {

        if(commInterface != null){
           val eventInfo = EventInfo("CANGOFORWARD", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "CANGOFORWARD")

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * metaData is put as a string, so the default yields "metaData":"{}" as a quoted string rather
     * than a nested object, and the receiver has to parse it. Unlike createWebView, this method
     * always includes the key.
     */
    fun closeWebview(metaData : String = "{}") {

        if(commInterface != null) {
            val eventInfo = EventInfo("CLOSE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "CLOSE")
            jsonData.put("metaData", metaData)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Builds the largest payload in the class: fixed geometry and type fields are always sent,
     * while metaData, response and configuration are added only when non-null. Positional order is
     * posX, posY, height, width, though the keys are written width then height.
     */
    fun createWebView(
        url: String,
        posX: Int,
        posY: Int,
        height: Int,
        width: Int,
        webviewType: String,
        metaData: String? = null,
        isBackGroundTransparent: Boolean = false,
        orientation: String = "portrait",
        response: CustomWebviewResponse? = null,
        configuration: WebViewConfiguration? = null
    ) {
        // Logged before the null check, so the message appears even when commInterface is null and
        // nothing is sent.
        Logger.i(TAG, "createWebView :: Webview Created for WebviewId as :: $webviewId")
        if(commInterface != null){
            val eventInfo = EventInfo("CREATE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "CREATE")
            jsonData.put("url", url)
            jsonData.put("posX", posX)
            jsonData.put("posY", posY)
            jsonData.put("width", width)
            jsonData.put("height", height)
            jsonData.put("webviewType", webviewType)
            jsonData.put("isBackGroundTransparent", isBackGroundTransparent)
            jsonData.put("orientation", orientation)
            // The reply route is serialized by Gson into a string and stored as a string value, so
            // it appears escaped inside the payload. customWebviewResponse and
            // webViewConfiguration are stored as nested objects instead. The same route also
            // travels as the PGEvent's third argument.
            jsonData.put("responseCallBack", Gson().toJson(EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)))

            // A null metaData leaves the key out entirely instead of sending it empty.
            if(metaData != null){
                jsonData.put("metaData",metaData)
            }

            // Round-tripping through a Gson string into a JSONObject makes the response nest as a
            // real JSON object, with keys as Gson serializes the class's fields.
            if(response != null){
                val responseString = gsonObj.toJson(response)
                val responseJSON = JSONObject(responseString)
                jsonData.put("customWebviewResponse",responseJSON)
            }

            // The configuration is handled the same way, ending up as a nested object under
            // webViewConfiguration.
            if(configuration != null){
                val configString = gsonObj.toJson(configuration)
                val configJSON = JSONObject(configString)
                jsonData.put("webViewConfiguration",configJSON)
            }

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * The script goes out as a plain JSON string; JSONObject.toString escapes quotes and
     * backslashes, so the receiver gets the text back unchanged after parsing.
     */
    fun executeScriptIntoWebview(script: String) {

        if(commInterface != null){
            val eventInfo = EventInfo("EXECUTESCRIPT", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "EXECUTESCRIPT")
            jsonData.put("script", script)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    fun goBackInWebview() {

        if(commInterface != null){
            val eventInfo = EventInfo("GOBACK", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "GOBACK")

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    fun goForwardInWebview() {

        if(commInterface != null){
            val eventInfo = EventInfo("GOFORWARD", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "GOFORWARD")

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * All four values pass through unchecked; an empty mimetype or encoding is sent as an empty
     * string rather than omitted.
     */
    fun loadDataIntoWebview(url: String, data: String, mimetype: String, encoding: String) {

        if(commInterface != null){
            val eventInfo = EventInfo("LOADDATA", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "LOADDATA")
            jsonData.put("url", url)
            jsonData.put("data", data)
            jsonData.put("mimetype", mimetype)
            jsonData.put("encoding", encoding)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Only the path string is sent; nothing here checks that the file exists.
     */
    fun loadFileIntoWebview(filePath: String) {

        if(commInterface != null){
            val eventInfo = EventInfo("LOADFILE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "LOADFILE")
            jsonData.put("filePath", filePath)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Sends the HTML with a url, both as plain strings.
     */
    fun loadHtmlIntoWebview(url: String, html: String) {

        if(commInterface != null){
            val eventInfo = EventInfo("LOADHTML", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "LOADHTML")
            jsonData.put("url", url)
            jsonData.put("html", html)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    fun loadUrlIntoWebview(url: String) {
        // Logs the full url before the null check, so it is written even when no event is sent.
        Logger.e(TAG, "loadUrlIntoWebview :: Loading Url into Webview :: Webview Id is :: $webviewId :: Url is $url")
        if(commInterface != null){
            val eventInfo = EventInfo("LOADURL", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "LOADURL")
            jsonData.put("url", url)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Maximize, minimize and reload below carry no parameters beyond id and action.
     */
    fun maximizeWebview() {

        if(commInterface != null){
            val eventInfo = EventInfo("MAXIMIZE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "MAXIMIZE")

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    fun minimizeWebview() {

        if(commInterface != null){
            val eventInfo = EventInfo("MINIMIZE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "MINIMIZE")

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    fun reloadWebview() {

        if(commInterface != null){
            val eventInfo = EventInfo("RELOAD", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "RELOAD")

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * The flag is sent as a JSON boolean under scaleToFit.
     */
    fun scaleToFitToWebview(scaleToFit: Boolean) {

        if(commInterface != null){
            val eventInfo = EventInfo("SETSCALETOFIT", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "SETSCALETOFIT")
            jsonData.put("scaleToFit", scaleToFit)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * resId is sent as a raw int; nothing here resolves or checks it against any resources.
     */
    fun setBackgroundColor(resId: Int) {

        if(commInterface != null){
            val eventInfo = EventInfo("SETBACKGROUNDCOLOR", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "SETBACKGROUNDRECOLOR")
            jsonData.put("resId", resId)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Same payload shape as setBackgroundColor, with resId passed through unchanged.
     */
    fun setBackgroundResource(resId: Int) {

        if(commInterface != null){
            val eventInfo = EventInfo("SETBACKGROUNDRESOURCE", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "SETBACKGROUNDRESOURCE")
            jsonData.put("resId", resId)

            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Parameters take height before width; for example, (0, 100, 600, 400) sends posX 0, posY 100,
     * width 400 and height 600.
     */
    fun setPositionToWebview(posX: Int, posY: Int, height: Int, width: Int) {

        if(commInterface != null){
            val eventInfo = EventInfo("SETPOSITION", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "SETPOSITION")
            jsonData.put("posX", posX)
            jsonData.put("posY", posY)
            jsonData.put("width", width)
            jsonData.put("height", height)


            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Sends a JSON boolean, not an Android View visibility constant, so the receiver maps true and
     * false itself.
     */
    fun setVisibilityToWebview(visibility: Boolean) {

        if(commInterface != null){
            val eventInfo = EventInfo("SETVISIBILITY", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "SETVISIBILITY")
            jsonData.put("visibility", visibility)


            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }

    /**
     * Sends only id and action, like the other parameterless commands.
     */
    fun stopLoadingWebview() {

        if(commInterface != null){
            val eventInfo = EventInfo("STOPLOADING", "webview")

            val responseEventInfo =
                EventInfo("UNITY_WEBVIEW_RESPONSE", callbackType)

            val jsonData = JSONObject()
            jsonData.put("id", webviewId)
            jsonData.put("action", "STOPLOADING")


            val pgEvent = PGEvent(eventInfo, jsonData.toString(), responseEventInfo)
            commInterface.onRouterResponse(pgEvent, true)
        }
    }
}
