/*
 * Drives a set of WebViews laid over the host activity's content frame, keyed by string id, in
 * response to typed request events, and reports state changes back through
 * WebviewManagerCallbacks. Requests arrive on any thread, and nearly all view and map work is
 * posted to the UI thread with runOnUiThread or Dispatchers.Main. A create request records the
 * canvas size and orientation, resizes the device dimensions to match, then builds and places the
 * view. Later position and animation calls map canvas coordinates to screen pixels through
 * calculateScale and the getScaled helpers. The canvas size, device size and useScale are shared
 * by every webview, and each create overwrites them.
 */
package com.bralanor.pgwebview.controller

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import com.bralanor.pgwebview.WebviewManagerCallbacks
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.external.eventbus.events.AnimatedMoveWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.AnimatedScaleAndMoveWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.AnimatedScaleWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.CanGoBackWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.CanGoForwardWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.CloseWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.CreateWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.ExecuteScriptWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.GoBackWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.GoForwardWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadDataWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadFileWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadHtmlWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadUrlWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.PositionWebivewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.ReloadWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.ScaleToFitWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.SetBackgroundColorWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.SetBackgroundResourceWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.SetJavaScriptInterfaceSchemaWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.StopLoadingWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.VisibilityWebviewPGEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.WindowWebviewEvent
import com.bralanor.pgwebview.custom.WindowWebView
import com.bralanor.pgwebview.custom.WindowWebviewCommInterface
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.util.WebviewUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import com.google.gson.Gson

import org.json.JSONObject

/**
 * Needs a Context that is an Activity: the init block casts it and throws ClassCastException
 * otherwise.
 */
class WindowWebviewController(
    val context: Context,
    private val managerCallbacks: WebviewManagerCallbacks
) :
    BaseWebviewController(managerCallbacks), WindowWebviewCommInterface {

    private val TAG = "WindowWebviewController"

    /**
     * Every runOnUiThread call in this class goes through this activity.
     */
    private var hostActivity: Activity
    /**
     * Is read and written only inside UI-thread blocks, so it needs no locking; one id maps to at
     * most one view, and a second create with the same id replaces the first.
     */
    private val windowWebViewMap: HashMap<String, WindowWebView> = HashMap()

    /**
     * The activity's android.R.id.content frame; every webview is added to it with wrap_content
     * params and then sized by setWebViewFrame.
     */
    private val sLayout: FrameLayout
    /**
     * Canvas width and height come from the create metadata and stay 0 when those keys are
     * missing; calculateScale divides the device size by them.
     */
    private var unityCanvasHeight: Int = 0
    private var unityCanvasWidth: Int = 0
    /**
     * These defaults hold only until the first create calls updateDimensions.
     */
    private var deviceHeight: Int = 1080
    private var deviceWidth: Int = 720
    private var offsetLeft: Int = 0
    private var offsetTop: Int = 0
    /**
     * Holds the scale and the offsets from the last calculateScale run, which the getScaled
     * helpers read.
     */
    private var scale: Double = 1.0
    /**
     * Set by each create from its orientation; when false, setWebViewFrame and animateMove use raw
     * coordinates and calculateScale drops the centring offsets.
     */
    private var useScale = true

    /**
     * Returns the current device width, so it reflects the most recent updateDimensions.
     */
    val viewportWidth: Int
        get() = deviceWidth

    val viewportHeight: Int
        get() = deviceHeight

    init {
        hostActivity = context as Activity
        // The non-null assertion throws at construction if the content view is missing.
        sLayout = hostActivity.window.decorView.findViewById(android.R.id.content)!!
        deviceHeight = viewportHeight
        deviceWidth = viewportWidth
    }

    /**
     * A null isScaleRequired counts as true; the payload height is passed on as the height used to
     * flip y.
     */
    override fun animatedMove(animatedMoveRequest: AnimatedMoveWebviewPGEvent) {
        with(animatedMoveRequest) {
            animateMove(
                parsedPayload.id,
                parsedPayload.duration,
                parsedPayload.posX,
                parsedPayload.posY,
                parsedPayload.height,
                viewportWidth,
                viewportHeight, parsedPayload.isScaleRequired ?: true
            )
        }
    }

    override fun animatedScale(animatedScaleRequest: AnimatedScaleWebviewPGEvent) {
        with(animatedScaleRequest) {
            scaleToAnimate(
                parsedPayload.id,
                parsedPayload.duration,
                parsedPayload.fromScale,
                parsedPayload.toScale
            )
        }
    }

    override fun animatedScaleAndMove(animatedScaleAndMoveRequest: AnimatedScaleAndMoveWebviewPGEvent) {
        with(animatedScaleAndMoveRequest) {
            scaleToAnimateAndMove(
                parsedPayload.id,
                parsedPayload.duration,
                parsedPayload.fromScale,
                parsedPayload.toScale,
                parsedPayload.posX,
                parsedPayload.posY,
                parsedPayload.height,
                viewportWidth,
                viewportHeight
            )
        }
    }

    /**
     * Blocks the calling thread until the main thread has computed the answer. A missing id throws
     * at the !! and is caught, giving false.
     */
    override fun canGoBack(canGoBackRequest: CanGoBackWebviewPGEvent): Boolean {
        val canGoBack = runBlocking(Dispatchers.Main) {
            try {
                // Reports false when the previous history entry is blank, even if
                // WebView.canGoBack is true.
                !WebviewUtil.isPreviousWebPageBlank(getCurrentWebview(canGoBackRequest.parsedPayload.id)!!) && getCurrentWebview(
                    canGoBackRequest.parsedPayload.id
                )!!.canGoBack()
            } catch (e: Exception) {
                false
            }
        }

        // The result is also pushed out as a CANGOBACK event with {"value": result}, as well as
        // returned.
        val eventRequest = WindowWebviewEvent(
            canGoBackRequest.parsedPayload.id,
            WebviewEventType.CANGOBACK, JSONObject().put("value", canGoBack)
        )
        sendWebviewEvent(eventRequest)
        return canGoBack
    }

    /**
     * Works like canGoBack without the blank-page check: a missing id gives false, and the result
     * is sent as a CANGOFORWARD event.
     */
    override fun canGoForward(canGoForwardRequest: CanGoForwardWebviewPGEvent): Boolean {
        val canGoForward = runBlocking(Dispatchers.Main) {
            try {
                getCurrentWebview(canGoForwardRequest.parsedPayload.id)!!.canGoForward()
            } catch (e: Exception) {
                false
            }
        }

        val eventRequest = WindowWebviewEvent(
            canGoForwardRequest.parsedPayload.id,
            WebviewEventType.CANGOFORWARD, JSONObject().put("value", canGoForward)
        )
        sendWebviewEvent(eventRequest)
        return canGoForward
    }

    override fun close(closeRequest: CloseWebviewPGEvent) {
        Log.i(TAG, "close :: Closing Webview with id as " + closeRequest.parsedPayload.id)
        hostActivity.runOnUiThread {
            val webView = getCurrentWebview(closeRequest.parsedPayload.id)
            val eventRequest = WindowWebviewEvent(
                closeRequest.parsedPayload.id, WebviewEventType.CLOSED,
                pgWebView = webView
            )
            // CLOSED is sent before the view is stopped and destroyed; a missing id still sends
            // it, with a null view.
            sendWebviewEvent(eventRequest)
            webView?.stopLoading()
            webView?.destroy()
            // Looks the view up in the map again, so the map entry must be removed only after this
            // line.
            sLayout.removeView(getCurrentWebview(closeRequest.parsedPayload.id))
            windowWebViewMap.remove(closeRequest.parsedPayload.id)
        }
    }

    /**
     * Runs in three stages: a UI post removes any view with the same id, then the calling thread
     * parses metadata and sends ON_CREATE, then a second UI post builds the new view. Both posts
     * run in order, so removal comes before creation.
     */
    override fun create(webviewCreateRequest: CreateWebviewPGEvent) {
        Log.i(
            TAG,
            "create :: Creating Webview for Webview Id as :: " + webviewCreateRequest.parsedPayload.id
        )
        Log.i(
            TAG, "create ::Payload is :: " +
                    Gson().toJson(webviewCreateRequest)
        )
        // Replaces an existing view with the same id: it is stopped, destroyed and taken off the
        // layout.
        hostActivity.runOnUiThread {
            if (windowWebViewMap.containsKey(webviewCreateRequest.parsedPayload.id)) {
                Log.i(TAG, "create :: Webview Already exist and we need to destroy it.")
                val webView = getCurrentWebview(webviewCreateRequest.parsedPayload.id)
                windowWebViewMap.remove(webviewCreateRequest.parsedPayload.id)
                webView?.stopLoading()
                webView?.destroy()
                sLayout.removeView(webView)
            }
        }
        // Runs on the calling thread; metadata that is not valid JSON throws here, after the
        // removal post but before ON_CREATE.
        val jsonObject = JSONObject(webviewCreateRequest.parsedPayload.metaData)
        unityCanvasHeight = jsonObject.optInt("unityCanvasHeight")
        unityCanvasWidth = jsonObject.optInt("unityCanvasWidth")
        val eventRequest = WindowWebviewEvent(
            webviewCreateRequest.parsedPayload.id,
            WebviewEventType.ON_CREATE, JSONObject().apply {
                put("webviewId", webviewCreateRequest.parsedPayload.id)
                put("url", webviewCreateRequest.parsedPayload.url)
            }
        )
        sendWebviewEvent(eventRequest)

        hostActivity.runOnUiThread {
            // A portrait create turns scaling off; any other orientation turns it back on.
            if (webviewCreateRequest.parsedPayload.orientation == "portrait") {
                useScale = false
            } else {
                useScale = true
            }
            // Must come after useScale is set and before setWebViewFrame, because calculateScale
            // reads both useScale and the device size set here.
            updateDimensions(webviewCreateRequest.parsedPayload.orientation)
            val webView = WindowWebView(
                hostActivity,
                webviewCreateRequest.parsedPayload.id,
                webviewCreateRequest.parsedPayload.webViewConfiguration!!,
                this,
                webviewCreateRequest.parsedPayload.customWebviewResponse
            )
            // JS interfaces are registered before any load, so the first page already sees them.
            val jsInterfaceList = WebviewRequestEventHandler.getJsInterfaceList(webviewCreateRequest.parsedPayload.id)
            jsInterfaceList?.forEach {
                webView.addJavascriptInterface(it.jsClass, it.jsName)
            }
            val frameLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT
            )
            // This is a static WebView setting, so every create turns content debugging off for
            // all WebViews in the process.
            WebView.setWebContentsDebuggingEnabled(false)
            sLayout.addView(webView, frameLayoutParams)
            // The view goes into the map before setWebViewFrame and loadUrlWebview, because both
            // look it up by id. Inside this UI block their own runOnUiThread calls run at once.
            windowWebViewMap[webviewCreateRequest.parsedPayload.id] = webView
            Log.e(
                TAG,
                "createWebview :: Added Webview into WindowWebview :: WebviewId is :: " + webviewCreateRequest.parsedPayload.id
            )
            val createdEventRequest = WindowWebviewEvent(
                webviewCreateRequest.parsedPayload.id, WebviewEventType.CREATED,
                pgWebView = webView
            )
            sendWebviewEvent(createdEventRequest)
            // Null position or size values become 0, and the frame is computed against the
            // just-updated device size.
            setWebViewFrame(
                webviewCreateRequest.parsedPayload.id, webviewCreateRequest.parsedPayload.posX?.toFloat() ?: 0f, webviewCreateRequest
                    .parsedPayload.posY?.toFloat() ?: 0f, webviewCreateRequest.parsedPayload.width ?: 0, webviewCreateRequest.parsedPayload.height ?: 0,
                deviceWidth, deviceHeight)
            // An empty url loads about:blank only in a debuggable build; otherwise the view is
            // left with nothing loaded.
            if (webviewCreateRequest.parsedPayload.url.isEmpty()) {
                if (WebviewUtil.isApplicationDebuggable(hostActivity)) {
                    Log.d(TAG, "Empty url with Debuggable build")
                    loadUrlWebview(webviewCreateRequest.parsedPayload.id, "about:blank")
                } else {
                    Log.d(TAG, "Empty url with Non debuggable build")
                }
            } else {
                loadUrlWebview(webviewCreateRequest.parsedPayload.id, webviewCreateRequest.parsedPayload.url)
            }
            // A new view always starts INVISIBLE, so a later visibility request is needed to show
            // it.
            setVisibleWebview(webviewCreateRequest.parsedPayload.id, false)
        }
    }

    override fun executeScript(executeScriptRequest: ExecuteScriptWebviewPGEvent) {
        evaluateJS(executeScriptRequest.parsedPayload.id, executeScriptRequest.parsedPayload.script)
    }

    override fun goBack(goBackRequest: GoBackWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(goBackRequest.parsedPayload.id)?.goBack()
        }
    }

    override fun goForward(goForwardRequest: GoForwardWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(goForwardRequest.parsedPayload.id)?.goForward()
        }
    }

    override fun loadData(loadDataRequest: LoadDataWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(loadDataRequest.parsedPayload.id)?.loadDataWithBaseURL(
                loadDataRequest.parsedPayload.url,
                loadDataRequest.parsedPayload.data,
                loadDataRequest.parsedPayload.mimetype,
                loadDataRequest.parsedPayload.encoding, null
            )
        }
    }

    override fun loadFile(loadFileRequest: LoadFileWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(loadFileRequest.parsedPayload.id)?.loadUrl(loadFileRequest.parsedPayload.filePath)
        }
    }

    /**
     * Passes null for the mime type and encoding, and uses the payload url as the base url.
     */
    override fun loadHtml(loadHtml: LoadHtmlWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(loadHtml.parsedPayload.id)?.loadDataWithBaseURL(
                loadHtml.parsedPayload.url,
                loadHtml.parsedPayload.html,
                null, null, null
            )
        }
    }

    override fun loadUrl(loadUrlRequest: LoadUrlWebviewPGEvent) {
        loadUrlWebview(loadUrlRequest.parsedPayload.id, loadUrlRequest.parsedPayload.url)
    }

    override fun reload(reloadRequest: ReloadWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(reloadRequest.parsedPayload.id)?.reload()
        }
    }

    /**
     * Only logs on this controller; the background colour is not changed.
     */
    override fun setBackgroundColor(setBackgroundColorRequest: SetBackgroundColorWebviewPGEvent) {
        Log.e(TAG, "setBackgroundColor :: Called on wrong Controller...")
    }

    override fun setBackgroundResource(setBackgroundRequest: SetBackgroundResourceWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(setBackgroundRequest.parsedPayload.id)?.setBackgroundResource(
                setBackgroundRequest.parsedPayload.resId
            )
        }
    }

    override fun setJavaScriptInterfaceSchema(setJsSchemaRequest: SetJavaScriptInterfaceSchemaWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(setJsSchemaRequest.parsedPayload.id)?.setJavascriptInterfaceScheme(
                setJsSchemaRequest.parsedPayload.schema
            )
        }
    }

    /**
     * Width and height are used as given, and a null isScaleRequired counts as true.
     */
    override fun setPosition(positionRequest: PositionWebivewPGEvent) {
        with(positionRequest) {
            setWebViewFrame(
                parsedPayload.id,
                parsedPayload.posX.toFloat(),
                parsedPayload.posY.toFloat(),
                parsedPayload.width,
                parsedPayload.height,
                viewportWidth,
                viewportHeight,
                parsedPayload.isScaleRequired ?: true
            )
        }
    }

    override fun setScaleToFit(scaleToFitRequest: ScaleToFitWebviewPGEvent) {
        setScalesPageToFit(
            scaleToFitRequest.parsedPayload.id,
            scaleToFitRequest.parsedPayload.scaleToFit
        )
    }

    override fun setVisibility(visibilityRequest: VisibilityWebviewPGEvent) {
        setVisibleWebview(visibilityRequest.parsedPayload.id, visibilityRequest.parsedPayload.visibility)
    }

    override fun stopLoading(stopLoadingRequest: StopLoadingWebviewPGEvent) {
        hostActivity.runOnUiThread {
            getCurrentWebview(stopLoadingRequest.parsedPayload.id)?.stopLoading()
        }
    }

    /**
     * Maximize and minimize only log on this controller.
     */
    override fun maximize(id: String, requestId: String) {
        Log.i(TAG, "maximize called on wrong controller")
    }

    override fun minimize(id: String, requestId: String) {
        Log.i(TAG, "minimize called on wrong controller")
    }

    /**
     * Runs the script by loading a javascript: URL, so no result comes back, and an unknown id is
     * silently ignored.
     */
    internal fun evaluateJS(webviewId: String, js: String) {
        hostActivity.runOnUiThread {
            Log.e(TAG, "evaluateJS :: WebviewId is :: $webviewId :: JS is :: $js")
            val currentWebview = getCurrentWebview(webviewId)
            currentWebview?.loadUrl("javascript:$js")
        }
    }

    /**
     * Any load, including the one in create, goes through here; an unknown id does nothing.
     */
    internal fun loadUrlWebview(webviewId: String, url: String) {
        hostActivity.runOnUiThread {
            Log.i(TAG, "loadUrlWebview :: Loading url into webviewId as $webviewId :: Url is $url")
            val currentWebview = getCurrentWebview(webviewId)
            currentWebview?.loadUrl(url)
        }
    }

    /**
     * Crash events also drop the view from the layout and the map, keyed by the webviewId inside
     * extraJson rather than event.id. Every event, crash or not, is passed on to
     * updateToClientEvent.
     */
    override fun onEventReceived(event: WindowWebviewEvent) {
        Log.d(TAG, "Window WebviewEvent received at Controller ::  $event")
        if (event.eventType == WebviewEventType.WEBVIEW_CRASH) {
            hostActivity.runOnUiThread {
                // A missing webviewId gives an empty string, so no map entry is removed, though
                // the view itself is still taken off the layout.
                val webviewId = JSONObject(event.extraJson.toString()).optString("webviewId")
                sLayout.removeView(event.pgWebView)
                windowWebViewMap.remove(webviewId)
            }
        }
        updateToClientEvent(event.id, event.eventType, event.extraJson)
    }

    private fun setScalesPageToFit(webviewId: String, scaleToFit: Boolean) {
        hostActivity.runOnUiThread {
            getCurrentWebview(webviewId)?.setScalesPageToFit(scaleToFit)
        }
    }

    /**
     * Returns null for an unknown id; callers use ?. so most requests on a closed id do nothing.
     */
    private fun getCurrentWebview(webviewId: String) = windowWebViewMap[webviewId]

    internal fun setVisibleWebview(webviewId: String, isVisible: Boolean) {
        // The catch covers only errors raised while posting, or inside the block when already on
        // the UI thread, where runOnUiThread runs it at once.
        try {
            hostActivity.runOnUiThread {
                Log.e(
                    TAG, "setVisibleWebview :: WebviewId is $webviewId" +
                            " :: Webview Visibility is Changing in Host Activity " +
                            ":: $isVisible"
                )
                val currentWebview = getCurrentWebview(webviewId)
                // INVISIBLE keeps the view's frame in the layout; it does not collapse it as GONE
                // would.
                currentWebview?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                TAG, "setVisibleWebview :: " +
                        "Got Exception in webviewId as $webviewId" +
                        " :: Exception is :: $e"
            )
        }
    }

    /**
     * The duration is multiplied by 1500 and truncated, so 0.4 becomes 600. The fifth parameter
     * carries the webview height, not a canvas height.
     */
    private fun animateMove(
        webviewId: String,
        animateDuration: Float,
        x: Int,
        y: Int,
        canvasHeight: Int,
        canvasWidth: Int,
        canvasHeightViewportHeight: Int,
        isScaleRequired: Boolean
    ) {
        Log.i(
            TAG, "animateMove :: $webviewId $animateDuration $x $y $canvasWidth" +
                    " $canvasHeightViewportHeight"
        )
        hostActivity.runOnUiThread {
            calculateScale()
            // Moves in screen pixels only when both the request and the current orientation allow
            // scaling; otherwise x and y pass through unchanged.
            if (isScaleRequired && useScale) {
                getCurrentWebview(webviewId)?.animateMove(
                    (animateDuration * 1500).toInt(),
                    getScaledX(x.toFloat()),
                    getScaledYTop(y.toFloat(), canvasHeight)
                )
            } else {
                getCurrentWebview(webviewId)?.animateMove((animateDuration * 1500).toInt(), x, y)
            }
        }
    }

    /**
     * Only the scale is animated, with no position change and no recalculation of the scale state.
     */
    private fun scaleToAnimate(webviewId: String, animationDuration: Float, fromScale: Float, toScale: Float) {
        Log.i(TAG, "scaleToAnimate :: $webviewId $animationDuration $fromScale $toScale")
        hostActivity.runOnUiThread {
            getCurrentWebview(webviewId)?.animateScale(
                (animationDuration * 1500).toInt(), fromScale, toScale
            )
        }
    }

    /**
     * Unlike animateMove, this always maps x and y through the scaled helpers, whatever the value
     * of useScale.
     */
    private fun scaleToAnimateAndMove(
        webviewId: String,
        animationDuration: Float,
        fromScale: Float,
        toScale: Float,
        x: Int,
        y: Int,
        canvasHeight: Int,
        canvasWidth: Int,
        canvasHeightViewportHeight: Int
    ) {
        Log.i(TAG, "scaleToAnimate :: $webviewId $animationDuration $fromScale $toScale")
        hostActivity.runOnUiThread {
            calculateScale()
            getCurrentWebview(webviewId)?.animateScaleAndMove(
                (animationDuration * 1500).toInt(),
                fromScale,
                toScale,
                getScaledX(x.toFloat()),
                getScaledYTop(y.toFloat(), canvasHeight)
            )
        }
    }

    /**
     * Places a view at canvas coordinates. The stored scale and offsets are recalculated first,
     * because the device size or canvas size may have changed since the last call.
     */
    internal fun setWebViewFrame(
        webviewId: String,
        x: Float,
        y: Float,
        width: Int,
        height: Int,
        windowWidth: Int,
        windowHeight: Int,
        isScaleRequired: Boolean = true
    ) {
        Log.i(
            TAG, "setWebViewFrame :: x=$x" +
                    "  y=$y" +
                    "  width=$width" +
                    "  height=$height" +
                    "  windowHeight=$windowHeight" +
                    "  windowWidth=$windowWidth"
        )
        hostActivity.runOnUiThread {
            calculateScale()
            val currentWebView = getCurrentWebview(webviewId)
            val scaledX = getScaledX(x)
            // Y is flipped with the unscaled height. For example, with deviceHeight 1080, scale 1
            // and no offset, y=100 and height=200 give a top of 780.
            val scaledY = getScaledYTop(y, height)
            val scaledWidth = getScaledXSize(width)
            val scaledHeight = getScaledYSize(height)
            Log.i(
                TAG, "setWebViewFrame :: scaledX=$scaledX" +
                        "  scaledY=$scaledY" +
                        "  scaledXSize=$scaledWidth" +
                        "  scaledYSize=$scaledHeight"
            )
            // In the unscaled branch, x and y are truncated to Int and width and height are used
            // as given.
            if (isScaleRequired && useScale) {
                currentWebView?.setWebViewRect(
                    scaledX,
                    scaledY, scaledWidth, scaledHeight
                )
            } else {
                currentWebView?.setWebViewRect(x.toInt(), y.toInt(), width, height)
            }
        }
    }

    /**
     * Takes the display size and then swaps width and height so that they match the requested
     * orientation.
     */
    internal fun updateDimensions(orientation: String) {
        Log.d(TAG, "updateDimensions :: Started Fetching device heigth and width")
        deviceHeight = WebviewUtil.getDisplayHeight(hostActivity)
        deviceWidth = WebviewUtil.getDisplayWidth(hostActivity)
        Log.d(
            TAG, "updateDimensions :: Original deviceWidth=" +
                    "$deviceWidth :: Original deviceHeight=$deviceHeight"
        )
        Log.e(TAG, "updateDimension :: Orientation is :: $orientation")
        // In portrait the height is made the larger side: a reported 2400x1080 becomes width 1080
        // and height 2400.
        if (orientation == "portrait") {
            if (deviceWidth > deviceHeight) {
                val t = deviceHeight
                deviceHeight = deviceWidth
                deviceWidth = t
            }
        } else {
            // Any string other than "portrait" counts as landscape, so width becomes the larger
            // side: 1080x2400 becomes 2400x1080.
            if (deviceHeight > deviceWidth) {
                val d = deviceHeight
                deviceHeight = deviceWidth
                deviceWidth = d
            }
        }
        Log.d(TAG, "deviceWidth=$deviceWidth, deviceHeight=$deviceHeight")

    }

    // Fits the Unity canvas into the device, centring it along the axis that has spare room
    internal fun calculateScale() {
        // The smaller ratio becomes the scale, so the whole canvas fits. With a 2400x1080 device
        // and a 1920x1080 canvas, scaleX is 1.25 and scaleY is 1.0.
        val scaleX = deviceWidth.toDouble() / unityCanvasWidth
        val scaleY = deviceHeight.toDouble() / unityCanvasHeight
        Log.e(
            TAG, "calculateScale :: deviceWidth = " +
                    deviceWidth +
                    " :: unityCanvasWidth = " + unityCanvasWidth
        )
        Log.e(
            TAG, "calculateScale :: deviceHeight = " +
                    deviceHeight +
                    " :: unityCanvasHeight = " + unityCanvasHeight
        )
        Log.e(
            TAG, "calculateScale :: ScaleX = " +
                    scaleX + " :: ScaleY = "
                    + scaleY
        )
        if (scaleX > scaleY) {
            // Continuing that example: (1.25 - 1.0) / 2 * 1920 = 240, so the canvas sits 240px
            // from the left and scale is 1.0. With useScale false the offset is 0 but the scale is
            // still set.
            offsetLeft =
                if (useScale) ((scaleX - scaleY) / 2 * unityCanvasWidth).toInt() else 0
            offsetTop = 0
            scale = scaleY
        } else if (scaleY > scaleX) {
            offsetLeft = 0
            offsetTop =
                if (useScale) ((scaleY - scaleX) / 2 * unityCanvasHeight).toInt() else 0
            scale = scaleX
            Log.e(TAG, "calculateScale :: offsetTop =  $offsetTop")
        } else {
            // Equal ratios, such as 1920x1080 on a 1280x720 canvas (both 1.5), need no offset.
            offsetLeft = 0
            offsetTop = 0
            scale = scaleX
            Log.d(
                TAG, "useScale=" + useScale +
                        ", offsetLeft=" + offsetLeft +
                        ", offsetTop=" + offsetTop +
                        ", scaleX=" + scaleX
            )
        }

    }

    /**
     * Only the id, type and extraJson reach the manager callbacks; pgWebView appears only in the
     * log line.
     */
    fun sendWebviewEvent(windowWebviewEvent: WindowWebviewEvent) {
        Log.d(
            TAG, "Window WebviewEvent: id-" + windowWebviewEvent.id +
                    " \neventType-" + windowWebviewEvent.eventType +
                    " \npgWebview-" + windowWebviewEvent.pgWebView +
                    " \nextraJson-" + windowWebviewEvent.extraJson
        )
        managerCallbacks.onWebviewEvent(windowWebviewEvent.id, windowWebviewEvent.eventType,
            windowWebviewEvent.extraJson)
    }

    /**
     * Truncates before adding the offset: with scale 1.5, offset 240 and x 101, the result is 151
     * + 240 = 391.
     */
    internal fun getScaledX(x: Float): Int {
        return (x * scale).toInt() + offsetLeft
    }

    internal fun getScaledY(y: Float): Int {
        return (y * scale).toInt() + offsetTop
    }

    /**
     * Size helpers apply the scale without any offset, because widths and heights do not shift
     * with centring.
     */
    internal fun getScaledXSize(x: Int): Int {
        return (x * scale).toInt()
    }

    internal fun getScaledYSize(y: Int): Int {
        return (y * scale).toInt()
    }

    // Canvas y grows upwards from the bottom, view y grows downwards from the top
    internal fun getScaledYTop(y: Float, height: Int): Int {
        // Adds the scaled height to the scaled bottom edge and subtracts the sum from
        // deviceHeight, which gives the view's top edge in screen pixels.
        return deviceHeight - (getScaledY(y) + getScaledYSize(height))
    }
}
