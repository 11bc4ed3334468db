/*
 * Hosts a floating web page inside a FrameLayout and reports what happens to it as
 * WindowWebviewEvent objects through commInterface. The constructor applies the
 * WebViewConfiguration and installs the inner WebViewClient, which turns page loads, load errors,
 * renderer crashes and URLs using the scheme from setJavascriptInterfaceScheme into events.
 * Position and size are set through layout margins in setWebViewRect, which the three animate
 * methods call once per frame. When the scheme is "notification-dialog", a touch listener lets the
 * user drag the view sideways and reports press, release and edge-drag gestures. Every event goes
 * through sendWebviewEvent.
 */
package com.bralanor.pgwebview.custom

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.bralanor.pgwebview.BuildConfig
import com.bralanor.pgwebview.communication.internal.eventbus.event.WindowWebviewEvent
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.models.CustomWebviewResponse
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.bralanor.pgwebview.util.WebviewUtil
import java.io.IOException
import java.net.URI
import org.json.JSONObject

/**
 * A WebView subclass with an id, a settings object and a receiver for its events; webviewId is
 * copied into every event so the receiver can tell windows apart.
 */
@SuppressLint("SetJavaScriptEnabled")
class WindowWebView(
    hostActivity: Activity,
    private val webviewId: String,
    config: WebViewConfiguration,
    var commInterface: WindowWebviewCommInterface,
    var customWebviewResponse: CustomWebviewResponse?
) : PGWebView(hostActivity) {

    companion object {
        const val TAG = "WindowWebView"
    }

    /**
     * URL scheme treated as a message channel by shouldOverrideUrlLoading; it stays empty until
     * setJavascriptInterfaceScheme is called.
     */
    private var mJSScheme: String = ""
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, so ACTION_UP reports a click only when
     * the finger did not move.
     */
    private var isClicked = false

    /**
     * Horizontal distance between the finger and the view's left margin, recorded on ACTION_DOWN
     * and reused on every ACTION_MOVE.
     */
    private var _xDelta = 0
    var hostActivity: Activity

    init {
        this.hostActivity = hostActivity
        configureWebView(config)

        // Runs after configureWebView, so zoom support ends up off whatever
        // configuration.setSupportZoom says; setScalesPageToFit can turn it on again later.
        this.settings.setSupportZoom(false)
        this.webViewClient = WindowWebViewClient()
        this.webChromeClient = WebChromeClient()

        this.mJSScheme = ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(configuration: WebViewConfiguration) {
        this.settings.userAgentString = configuration.customUserAgent
        this.requestFocus(View.FOCUS_DOWN)
        this.settings.domStorageEnabled = configuration.domStorageEnabled
        this.settings.javaScriptEnabled = configuration.javaScriptEnabled
        this.settings.cacheMode = WebSettings.LOAD_DEFAULT

        this.settings.allowFileAccess = configuration.allowFileAccess
        this.settings.builtInZoomControls = configuration.builtInZoomControls
        this.settings.displayZoomControls = configuration.displayZoomControls
        this.settings.mediaPlaybackRequiresUserGesture =
            configuration.mediaPlaybackRequiresUserGesture
        this.isVerticalScrollBarEnabled = configuration.isVerticalScrollBarEnabled
        this.isHorizontalScrollBarEnabled = configuration.isHorizontalScrollBarEnabled
        this.isFocusable = configuration.isFocusable
        this.isFocusableInTouchMode = configuration.isFocusableInTouchMode
        this.settings.loadsImagesAutomatically = true
        this.settings.setSupportZoom(configuration.setSupportZoom)
        this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        this.setBackgroundColor(0x00000000)//transparent background

        // This is a static WebView switch, so it turns off content debugging for every WebView in
        // the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false)

        setWebViewHeaders()
    }

    /**
     * Moves the view's top-left corner from its current x and y to toX and toY by linear
     * interpolation on a 0..1 animator. For example, from (100, 200) to (300, 200), a frame at 0.5
     * places it at (200, 200). Width and height stay the same.
     */
    fun animateMove(duration: Int, toX: Int, toY: Int) {
        val fromX = x.toInt()
        val fromY = y.toInt()
        val dx = toX - fromX
        val dy = toY - fromY
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration.toLong()
        animator.addUpdateListener { animation ->
            val x = (fromX + animation.animatedValue as Float * dx).toInt()
            val y = (fromY + animation.animatedValue as Float * dy).toInt()
            Log.i(TAG + "UNITY_BRIDGE", " $x $y " + animation.animatedValue as Float)
            setWebViewRect(x, y, this.width, this.height, false)
            // ANIMATIONFINISHED is sent only from an update whose value is exactly 1f.
            if (animation.animatedValue as Float == 1f) {
                Log.i(TAG + "UNITY_BRIDGE", " Animation Completed " + animation.animatedValue as Float)
                sendWebviewEvent(
                    WindowWebviewEvent(
                        webviewId,
                        WebviewEventType.ANIMATIONFINISHED
                    )
                )
            }
        }
        animator.start()
    }

    /**
     * fromDuration and toDuration are used as scale factors, not times. The view grows or shrinks
     * around the centre it had at the start. A 200x100 view at (0, 0) has centre (100, 50); at
     * scale 0.5 it becomes 100x50 placed at (50, 25).
     */
    fun animateScale(duration: Int, fromDuration: Float, toDuration: Float) {
        val fromX = this.x.toInt()
        val fromY = this.y.toInt()
        val viewWidth = this.width
        val viewHeight = this.height
        // The centre is fixed before the animation starts, so resizing never shifts it.
        val centerX = (fromX + viewWidth / 2.0).toInt()
        val centerY = (fromY + viewHeight / 2.0).toInt()

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration.toLong()
        animator.addUpdateListener { animation ->
            val scale = fromDuration + animation.animatedValue as Float * (toDuration - fromDuration)
            val width = (viewWidth * scale).toInt()
            val height = (viewHeight * scale).toInt()
            val x = centerX - width / 2
            val y = centerY - height / 2
            Log.i(
                TAG + "UNITY_BRIDGE", " $x $y $height $width " + animation.animatedValue as Float
            )
            setWebViewRect(x, y, width, height, false)
            if (animation.animatedValue as Float == 1f) {
                Log.i(TAG + "UNITY_BRIDGE", " Animation Completed " + animation.animatedValue as Float)
                sendWebviewEvent(
                    WindowWebviewEvent(
                        webviewId,
                        WebviewEventType.ANIMATIONFINISHED
                    )
                )
            }
        }
        animator.start()
    }

    /**
     * Scales like animateScale while moving the centre from where it starts to where it would be
     * if the unscaled top-left sat at toX, toY. For example, a 200x100 view at (0, 0) moving to
     * (100, 0) shifts its centre from (100, 50) to (200, 50).
     */
    fun animateScaleAndMove(duration: Int, fromScale: Float, toScale: Float, toX: Int, toY: Int) {
        val fromX = this.x.toInt()
        val fromY = this.y.toInt()
        val viewWidth = this.width
        val viewHeight = this.height
        val centerX = (fromX + viewWidth / 2.0).toInt()
        val centerY = (fromY + viewHeight / 2.0).toInt()
        // These hold the displacement of the centre, not an absolute target; each frame adds
        // animatedValue times this to the starting centre.
        val toCenterX = (toX + viewWidth / 2.0).toInt() - centerX
        val toCenterY = (toY + viewHeight / 2.0).toInt() - centerY

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration.toLong()
        animator.addUpdateListener { animation ->
            val scale = fromScale + animation.animatedValue as Float * (toScale - fromScale)
            val width = (viewWidth * scale).toInt()
            val height = (viewHeight * scale).toInt()
            val x = (centerX + animation.animatedValue as Float * toCenterX).toInt()
            val y = (centerY + animation.animatedValue as Float * toCenterY).toInt()
            // Converts the interpolated centre back to a top-left corner for the current scaled
            // size.
            val rectX = x - width / 2
            val rectY = y - height / 2
            Log.i(
                TAG, " $rectX $rectY $height $width " + animation.animatedValue as Float)
            setWebViewRect(rectX, rectY, width, height, false)
            if (animation.animatedValue as Float == 1f) {
                Log.i(TAG, " Animation Completed " + animation.animatedValue as Float)
                sendWebviewEvent(
                    WindowWebviewEvent(
                        webviewId,
                        WebviewEventType.ANIMATIONFINISHED
                    )
                )
            }
        }
        animator.start()
    }

    /**
     * Places the view by replacing its layout params. Top-left gravity makes leftMargin and
     * topMargin act as x and y inside the parent FrameLayout. The animate methods pass false so
     * that frames do not each send SETCONTENTSIZEFINISH.
     */
    fun setWebViewRect(
        leftMargin: Int,
        topMargin: Int,
        width: Int,
        height: Int,
        shouldSendContentSize: Boolean = true
    ) {
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = leftMargin
        params.topMargin = topMargin
        params.width = width
        params.height = height
        params.gravity = Gravity.TOP or Gravity.LEFT
        layoutParams = params
        // maxWidth and maxHeight carry the same width and height just applied.
        val data = JSONObject()
            .put("maxWidth", width)
            .put("maxHeight", height)
        if (shouldSendContentSize) {
            sendWebviewEvent(
                WindowWebviewEvent(
                    webviewId,
                    WebviewEventType.SETCONTENTSIZEFINISH,
                    data
                )
            )
        }
    }

    /**
     * Drags the view horizontally and reports touch events.
     *
     * @param event      MotionEvent
     * @return false
     */
    fun onTouch(view: View, event: MotionEvent): Boolean {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        val parent = view.parent as? ViewGroup
        Log.i(TAG,"View: $view Parent: $parent")
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // This cast assumes the touched view is laid out with FrameLayout.LayoutParams,
                // which setWebViewRect provides.
                val lParams = view.getLayoutParams() as FrameLayout.LayoutParams
                // Storing the grab offset keeps the point under the finger fixed while dragging,
                // since later moves set leftMargin to rawX minus this offset.
                _xDelta = x - lParams.leftMargin
                Log.i(TAG, "View ACTION_DOWN ")
                sendWebviewEvent(
                    WindowWebviewEvent(
                        webviewId,
                        WebviewEventType.ON_TOUCH,
                        JSONObject()
                            .put("webviewId", webviewId)
                            .put("isPressed", true)
                            .put("isClicked", false)
                            .put("motionEventType", "ACTION_DOWN")
                    )
                )
                // Set after the ACTION_DOWN event is sent, so that event always reports isClicked
                // false.
                isClicked = true
            }

            MotionEvent.ACTION_UP -> {
                Log.i(TAG, "View ACTION_UP")
                sendWebviewEvent(
                    WindowWebviewEvent(
                        webviewId,
                        WebviewEventType.ON_TOUCH,
                        JSONObject()
                            .put("webviewId", webviewId)
                            .put("isPressed", false)
                            .put("isClicked", isClicked)
                            .put("motionEventType", "ACTION_UP")
                    )
                )
            }

            MotionEvent.ACTION_MOVE -> {
                Log.i(TAG,"View : ACTION_MOVE")
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                // Only the horizontal margin follows the finger; topMargin is left as it was.
                layoutParams.leftMargin  = x - _xDelta
                if (parent != null) {
                    // Finger position as a whole-number percentage of the parent width; outside
                    // 15..85 an edge event is sent. With a parent 1000 px wide, rawX 900 gives 90
                    // and sends the event, while rawX 500 gives 50 and sends nothing. rawX is a
                    // screen coordinate compared against the parent's width.
                    if ((x * 100 / parent.width > 85) || (x * 100 / parent.width < 15)) {
                        Log.i(TAG,"View: Need to dismiss now!!")
                        sendWebviewEvent(
                            WindowWebviewEvent(
                                webviewId,
                                WebviewEventType.ON_TOUCH,
                                JSONObject()
                                    .put("webviewId", webviewId)
                                    .put("motionEventType", "ACTION_MOVE")
                            )
                        )
                    }
                }
                // Reassigning the params makes the changed margin take effect in the next layout.
                view.layoutParams = layoutParams
                // Any movement cancels the pending click for the coming ACTION_UP.
                isClicked = false
            }
        }
        if (parent != null) {
            parent.invalidate()
        }
        // Returning false leaves the event unconsumed, so the WebView's own touch handling still
        // runs after this.
        return false
    }

    /**
     * Every event this class emits passes through here to commInterface.
     */
    fun sendWebviewEvent(event: WindowWebviewEvent) {
        commInterface.onEventReceived(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setJavascriptInterfaceScheme(scheme: String?) {
        // A null scheme becomes empty, which shouldOverrideUrlLoading then compares against
        // request schemes.
        mJSScheme = scheme ?: ""
        // Only this scheme installs the drag listener; other values only set the message scheme,
        // and a listener installed earlier stays in place.
        if (mJSScheme == "notification-dialog") {
            Log.i(TAG, "Adding touch listener for notification dialog")
            setOnTouchListener { v, event -> onTouch(v, event) }
        }
    }

    fun setScalesPageToFit(scalePage: Boolean) {
        this.settings.setSupportZoom(scalePage)
    }

    inner class WindowWebViewClient : WebViewClient() {
        /**
         * Sends LOADED with the finished URL after the default handling runs.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Log.e(TAG, "Loaded webview id $webviewId")
            sendWebviewEvent(
                WindowWebviewEvent(
                    webviewId, WebviewEventType.LOADED, JSONObject()
                        .put("webviewId", webviewId)
                        .put("url", url)
                )
            )
        }

        /**
         * This override of the older error callback takes an integer code, description and URL,
         * and forwards all three as a LOADERROR event.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            sendWebviewEvent(
                WindowWebviewEvent(
                    webviewId, WebviewEventType.LOADERROR, JSONObject()
                        .put("errorCode", errorCode)
                        .put("description", description)
                        .put("failingUrl", failingUrl)
                )
            )
        }

        /**
         * Reports the crash, including the WebView reference, then detaches the dead view from its
         * parent. Returning true tells the system the app has handled the renderer loss, so the
         * app process is not killed.
         */
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
            Log.e(
                TAG,
                "onRenderProcessGone :: " +
                        " Stopping WebView crash :: Webview Id is :: $webviewId " +
                        ":: Crash Details are :: " +
                        detail.rendererPriorityAtExit()
            )
            sendWebviewEvent(
                WindowWebviewEvent(
                    webviewId,
                    WebviewEventType.WEBVIEW_CRASH,
                    JSONObject()
                        .put("webviewId", webviewId)
                        .put("url", url),
                    view
                )
            )
            if (view != null) {
                val parent = view.parent
                if (parent != null) {
                    if (parent is ViewGroup) {
                        parent.removeView(view)
                    }
                }
            }
            return true
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Requests are served from local assets only when a CustomWebviewResponse is set, its
            // override flag is on and the host activity is not finishing; otherwise null lets the
            // WebView fetch normally.
            customWebviewResponse?.let { customWebViewResponse ->               // null check
                if (customWebViewResponse.webViewResponseOverrideRequired && !hostActivity.isFinishing) {   //override flag
                                val assetManager = hostActivity.getAssets()
                                try {
                                    val localPath = request!!.url.path
                                    if (BuildConfig.DEBUG) {
                                        Log.d(TAG, "shouldInterceptRequest(): localPath: $localPath")
                                    }
                                    // skip favicon
                                    if (localPath == null || localPath.endsWith(".ico")) {
                                        return null
                                    }

                                    // The request path is appended to the "tutorial" asset folder,
                                    // so a request for /a/b.js reads asset tutorial/a/b.js; a
                                    // missing asset throws IOException and falls back to the
                                    // default handling.
                                    val inputStream = assetManager.open("tutorial" + localPath)
                                    if (inputStream != null) {
                                        // Drops everything up to the first slash at index 6 or
                                        // later: "/assets/css/site.css" gives "css/site.css". If
                                        // no such slash exists, indexOf gives -1 and the whole
                                        // path is kept. The result is passed to
                                        // WebviewUtil.getMimeType, and what it returns is used as
                                        // the MIME type of the response.
                                        val url = localPath.substring(localPath.indexOf("/", 6) + 1)
                                        val mimeType = WebviewUtil.getMimeType(url)
                                        return WebResourceResponse(mimeType, "UTF-8", inputStream)
                                    }
                                } catch (exception: IOException) {
                                    exception.printStackTrace()
                                    return super.shouldInterceptRequest(view, request)
                                }
                                return super.shouldInterceptRequest(view, request)
                            }
            }
            return null;
        }
        /**
         * Every path returns true, so a navigation reaching this method is handled here and never
         * loaded by the WebView itself. Mail links, phone links and links using the message scheme
         * start actions or send events; the rest are dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            super.shouldOverrideUrlLoading(view, request)
            try {
                // The mailto: and tel: checks use the requested URL.
                val url = request.url.toString()
                if (url != null) {
                    // This is a substring test, so "mailto:" anywhere in the URL sends the whole
                    // URL to an email chooser.
                    if (url.contains("mailto:")) {
                        val email = Uri.parse(url)
                        val emailIntent = Intent(Intent.ACTION_SENDTO)
                        emailIntent.data = email
                        view.stopLoading()
                        view.context.startActivity(Intent.createChooser(emailIntent, "Send email"))
                        return true
                    } else if (url.contains("tel:")) {
                        Intent(Intent.ACTION_DIAL).data = Uri.parse(
                            this@WindowWebView.url
                        )
                        view.stopLoading()
                        // Phone links open through ACTION_VIEW with the requested URL.
                        view.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(url)
                            )
                        )
                        return true
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "shouldOverrideUrlLoading :: Got crash :: Crash")
                e.printStackTrace()
            }
            try {
                val uri = URI.create(request.url.toString())
                if (uri != null) {
                    // This compares the scheme of the requested URL, which the message carries.
                    if (uri.scheme == mJSScheme) {
                        sendWebviewEvent(
                            WindowWebviewEvent(
                                webviewId,
                                WebviewEventType.RESPONSE_FOR_UNITY, JSONObject()
                                    .put("webviewId", webviewId)
                                    .put("url", view.url)
                                    .put("message", request.url.toString())
                            )
                        )
                        return true
                    }
                }
            } catch (e: Exception) {
                // URI.create throws on malformed URLs; the URL is then dropped without an event.
                Log.d(TAG, "Failed to create URI from url")
            }
            return true
        }
    }
}
