/*
 * Drives one window-style webview for a Unity-hosted journey and relays its page, error and touch
 * events back to the client. setupCommInterface stores the comm interface and webview id in the
 * base class and registers a JS interface for that id. launchJourney reads that comm interface to
 * build a WebviewOperation, resolves the load URL against baseUrl, creates a performance trace and
 * requests a "WINDOW" webview. The trace is started in onPageStarted and stopped in
 * onPageFinished, which also reports success to the client. Errors report failure, touches are
 * forwarded, onFinish drops the factory's manager for the id, and most other callbacks only log.
 */
package com.bralanor.dynamicrc.unitymodule.webview.webview_types

import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.nativecomm.unity.webview.WebviewOperation
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgwebview.custom.WebJsCommInterface as BaseJSCallBackInterface
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.dynamicrc.unitymodule.webview.handler.JsInterfaceHandler
import com.bralanor.dynamicrc.unitymodule.webview.handler.factory.WebviewHandlerFactory
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.external.eventbus.events.JsInterfaceHolder
import com.bralanor.pgwebview.custom.PGWebView
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.FirebasePerformance
import org.json.JSONObject

/**
 * Implements the JS callback interface itself, so the JsInterfaceHandler built in
 * setupCommInterface can be given this instance.
 */
class WindowWebviewUtility : BaseWebviewUtility(), BaseJSCallBackInterface {
    private val TAG = "WindowJourney"

    override fun launchJourney(
        webviewId: String,
        top: Int,
        left: Int,
        height: Int,
        width: Int,
        url: String,
        webviewType: String,
        isTransparent: Boolean,
        orientationInfo: String,
        metaDataJson: JSONObject
    ) {
        // A new handler is built on every launch and bound to the given id and to whatever
        // eventCommInterface holds at that moment.
        webViewOperationHandler = WebviewOperation(webviewId, eventCommInterface)
        // Sets webLoadUrl from the url; an empty url returns early, leaving webLoadUrl at its
        // earlier value.
        setupWebViewUrl(url)
        FirebasePerformance.getInstance()
        // The trace is named after the endpoint of the resolved URL and is only created here;
        // onPageStarted starts it.
        mPerformanceTrace = Trace.create(getUrlEndPoint(webLoadUrl))
        webViewOperationHandler?.createWebView(
            webLoadUrl, top, left, height, width, "WINDOW",
            JSONObject().run {
                put("unityCanvasHeight", metaDataJson.optInt("unityCanvasHeight"))
                put("unityCanvasWidth", metaDataJson.optInt("unityCanvasWidth"))
                toString()
            }, isTransparent, orientationInfo, configuration = mWebViewConfiguration
        )
        Logger.i(TAG, "launchJourney :: Loading Url is :: $webLoadUrl")
    }

    // Appends the url to the base url, dropping a leading "/"
    private fun setupWebViewUrl(url: String) {
        // Because of this return, the when below only ever sees a non-empty url.
        if (url.isEmpty()) return
        when {
            url.isNotEmpty() -> {
                var cleanedUrl = url
                // Only one leading "/" is removed, so "/games/x" becomes "games/x" and "//x"
                // becomes "/x" before being appended to baseUrl.
                val substring = url.substring(0, 1)
                if (substring == "/") {
                    cleanedUrl = url.substring(1)
                }
                webLoadUrl = baseUrl + cleanedUrl
            }
            else -> {
                webLoadUrl = baseUrl + url
            }
        }
    }

    override fun sendBackButtonEvent(webview: PGWebView) {
        Logger.i(TAG, "sendBackButtonEvent :: Webview Id is :: $webview")
    }

    override fun onActivityResult(
        webviewId: String,
        url: String,
        requestCode: Int,
        resultCode: Int,
        intentDataInJSON: String
    ) {
        Logger.i(TAG, "onActivityResult :: Webview Id is $webviewId")
    }

    override fun shouldInterceptRequest(webviewId: String, url: String) {
        Logger.i(TAG, "shouldInterceptRequest :: Webview Id is $webviewId :: Url is :: $url")
    }

    override fun shouldOverrideUrlLoading(webviewId: String, url: String) {
        Logger.i(TAG, "shouldOverrideUrlLoading :: Webview Id is $webviewId")
    }

    override fun onBackPress(webviewId: String) {
        Logger.e(TAG, "onBackPress :: Webview Id is :: $webviewId")
    }

    override fun onCanGoBack(webviewId: String, canGoBack: Boolean) {
        Logger.e(TAG, "onCanGoBack :: Webview Id is :: $webviewId")
    }

    override fun onCanGoForward(webviewId: String, canGoForward: Boolean) {
        Logger.e(TAG, "onCanGoForward :: Webview Id is $webviewId")
    }

    override fun onCreate(webviewId: String) {
        Logger.e(TAG, "onCreate :: Webview Id is :: $webviewId")
    }

    override fun onDestroy(webviewId: String) {
        Logger.i(TAG, "onDestroy :: Webview Id is $webviewId")
    }

    override fun onFinish(webviewId: String) {
        Logger.i(TAG, "onFinish :: Webview Id is $webviewId")
        // Removes the manager registered under this id from the factory, so later lookups for it
        // find nothing.
        WebviewHandlerFactory.removeManager(webviewId)
    }

    override fun onMaximized(webviewId: String) {
        Logger.e(TAG, "onMaximized :: Webview Id is $webviewId")
    }

    override fun onMinimized(webviewId: String) {
        Logger.e(TAG, "onMinimized :: Webview Id is $webviewId")
    }

    override fun onPageFinished(webviewId: String, url: String) {
        Logger.i(TAG, "onPageFinished :: Webview Id is $webviewId :: Url is $url")
        // Null-safe, so a page finishing before launchJourney has created the trace does not
        // throw.
        mPerformanceTrace?.stop()
        // Payload for id "w1" is {"isSuccess":true,"result":{"webviewId":"w1"}}.
        sendMessageToClient(
            "onWebviewLoaded",
            JSONObject().run {
                put("isSuccess", true)
                put("result", JSONObject().apply {
                    put("webviewId", webviewId)
                })
                toString()
            }
        )
    }

    override fun onPageStarted(webviewId: String, url: String) {
        Logger.i(TAG, "onPageStarted :: Webview Id is $webviewId :: Url is $url")
        mPerformanceTrace?.start()
    }

    override fun onPause(webviewId: String) {
        Logger.e(TAG, "onPause :: Webview Id is $webviewId")
    }

    override fun onReceivedError(
        webviewId: String,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        Logger.e(TAG, "onReceivedError :: Webview ID is $webviewId :: Error Code is $errorCode")
        // Same payload shape as onWebviewLoaded, with isSuccess false.
        sendMessageToClient(
            "_didFailLoading",
            JSONObject().run {
                put("isSuccess", false)
                put("result", JSONObject().apply {
                    put("webviewId", webviewId)
                })
                toString()
            }
        )
    }

    override fun onResponseFromNative(pgEvent: PGEvent) {
        Logger.e(TAG, "onResponseFromNative :: Got Response from Native :: PgEvent is $pgEvent")
    }

    override fun onRestart(webviewId: String) {
        Logger.e(TAG, "onRestart :: WebviewId is :: $webviewId")
    }

    override fun onResume(webviewId: String) {
        Logger.e(TAG, "onResume :: Webview Id is $webviewId")
    }

    override fun onTouch(webviewId: String, payload: String) {
        Logger.e(TAG, "onTouch :: Webview Id : $webviewId received payload : $payload")
        // JSONObject throws JSONException on a malformed payload, and nothing here catches it.
        val payLoadJson = JSONObject(payload)
        // A missing field gives an empty string, which falls to the else branch; missing booleans
        // read as false.
        val motionEventType = payLoadJson.optString("motionEventType")
        val isPressed = payLoadJson.optBoolean("isPressed")
        val isClicked = payLoadJson.optBoolean("isClicked")
        Logger.d(
            TAG,
            "Recevied motionEvent from Window Webview : $motionEventType isPressed: $isPressed isClicked: $isClicked"
        )
        // Down and up both send DialogTouchEvents with the two flags, while a move sends an empty
        // object as DismissDialogSwipeEvent.
        when (motionEventType) {
            "ACTION_DOWN" -> {
                sendMessageToClient(
                    "DialogTouchEvents",
                    JSONObject().run {
                        put("isPressed", isPressed)
                        put("isClicked", isClicked)
                        toString()
                    }
                )
            }

            "ACTION_MOVE" -> {
                sendMessageToClient("DismissDialogSwipeEvent", "{}")
            }

            "ACTION_UP" -> {
                sendMessageToClient(
                    "DialogTouchEvents",
                    JSONObject().run {
                        put("isPressed", isPressed)
                        put("isClicked", isClicked)
                        toString()
                    }
                )
            }

            else -> {
                Logger.d(TAG, "Unrecognized motion Event type")
            }
        }
    }

    override fun onWebviewCrashed(webviewId: String, url: String) {
        Logger.e(
            TAG,
            "onWebviewCrashed :: WebviewId is :: $webviewId :: Crashing url is :: $url"
        )
        // Records both a log line and an exception object, each carrying the crashing url.
        CrashlyticsUtility.logError("Window Webview Crashed for url :: $url")
        CrashlyticsUtility.logException(Exception("Window Webview :: onRenderProcessGone :: Stopping WebView for Url :: $url"))
    }

    override fun onWebviewCreated(webviewId: String) {
        super.onWebviewCreated(webviewId)
    }

    override fun setupCommInterface(webviewId: String, commInterface: ComplexLayerCommInterface) {
        // These base fields must be set before launchJourney, which reads eventCommInterface to
        // build the operation handler.
        super.eventCommInterface = commInterface
        super.webviewId = webviewId
        val arrList = ArrayList<JsInterfaceHolder>()
        // A single holder exposes a JsInterfaceHandler wrapping this instance under the JavaScript
        // name "Android".
        arrList.add(
            JsInterfaceHolder(
                "Android",
                JsInterfaceHandler(this@WindowWebviewUtility)
            )
        )
        // The entry is keyed by webviewId, so it applies only to the webview created with that id.
        WebviewRequestEventHandler.addJsInterfaceEntry(webviewId, arrList)
    }
}
