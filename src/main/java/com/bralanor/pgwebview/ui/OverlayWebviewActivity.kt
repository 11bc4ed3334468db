/*
 * Hosts a PGWebView in an activity that shows either as a centred, scaled overlay or full screen,
 * and reports what happens in it to other code over the default EventBus. onCreate reads the size,
 * url, id, metadata and Gson-encoded settings from the launching intent. It then builds the view
 * tree hidden, attaches the WebViewClient, the WebChromeClient and any JavaScript interfaces, and
 * starts the first load. The overlay becomes visible only when the first page finishes. Each
 * outgoing OverlayWebviewEvent carries webviewId, and incoming OverlayReqEvent requests are
 * handled only when their id matches and only between onStart and onStop. Closing posts CLOSED,
 * optionally after a shrink animation, and finish() destroys the WebView and posts FINISH.
 */
package com.bralanor.pgwebview.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.WindowCompat

import com.bralanor.pgwebview.R
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.internal.eventbus.event.OverlayReqEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.OverlayWebviewEvent
import com.bralanor.pgwebview.custom.PGWebView
import com.bralanor.pgwebview.enums.WebReqEventType
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.models.CustomWebviewResponse
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.bralanor.pgwebview.util.AndroidBug5497Workaround
import com.bralanor.pgwebview.util.WebviewUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Launched with intent extras "url", "height", "width", "id", "orientation",
 * "isBackGroundTransparent", "metaData", "webviewResponse" and "webviewConfig". The launcher then
 * drives it through OverlayReqEvent posts that carry the same id.
 */
class OverlayWebviewActivity : FragmentActivity() {

    /**
     * When true, onPageFinished clears the overlay and page backgrounds, and in full-screen mode
     * the WebView's container is also made transparent.
     */
    var isBackGroundTransparent = false

    // Height and Width is In Percentage. So 100 means its 100% of the display.
    private var overlayHeight = 85  // 85% Overlay Height
    /**
     * These 85 defaults are overwritten in onCreate by the intent extras, which give 0 when
     * absent.
     */
    private var overlayWidth = 85   // 85% Overlay Width
    private val maxOverlayWidth = 100
    private val maxOverlayHeight = 100
    /**
     * Checks use min + 1, so the smallest percentage that resizes the overlay is 40, not 39.
     */
    private val minOverlayWidth = 39
    private val minOverlayHeight = 39

    /**
     * While true, dispatchTouchEvent consumes every touch, so neither the page nor the close
     * button receives input.
     */
    var inProgress = false
    private var showCloseButton = true
    private var metaData = JSONObject()
    private var webviewMetadata = JSONObject()
    private lateinit var webViewConfiguration: WebViewConfiguration
    private lateinit var btncancel: ImageButton
    lateinit var overlay: RelativeLayout
    /**
     * Cleared after the first onPageFinished, so the window setup and entry animation in
     * configureWebviewUI run once per activity.
     */
    var isFirstLoad = true
    private var isOpenShowOverlay = false
    /**
     * Starts as the launch url and is replaced by each finished page's url in onPageFinished.
     * shouldInterceptRequest compares requests against it.
     */
    var url: String? = null
    /**
     * Routing key in both directions: it is put on every outgoing event, and onRequest ignores
     * requests with any other id.
     */
    var webviewId: String = ""
    val removeMandateMobileHeader = ""
    private var isOverlayAnimationRequired = true
    private val shouldHandleBack = true
    private var customWebviewResponse: CustomWebviewResponse? = null
    val TAG = "OverlayWebviewActivity"
    private var orientation: String? = null
    private var clearPreviousSession = false
    private var isPLOWebview = false
    /**
     * Reset when a page starts loading and set by onReceivedError, so it reflects only the most
     * recent load.
     */
    var webviewLoadError = false
    lateinit var webview: PGWebView
    private var interceptReq = false


    private var webViewLayout: RelativeLayout? = null
    /**
     * Holds the callback from the single-Uri openFileChooser path.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    /**
     * Pending callback from onShowFileChooser. WebView expects it to be answered once, with a Uri
     * array or null, before another chooser can be served.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>?>? = null
    private var mCapturedImageURI: Uri? = null
    /**
     * Stored with a "file:" prefix so onActivityResult can parse it straight into a Uri when the
     * camera returns no data.
     */
    private var mCameraPhotoPath: String? = null
    /**
     * Request code shared by both chooser paths and matched in onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE = 2888


    /**
     * Runs setup in this order: read extras, pick a theme, read the config, post ON_CREATE,
     * inflate, build the WebView, attach the clients, then load the url.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Size is read before super.onCreate because the theme must be set before the activity is
        // created. An exact 100 by 100 picks LoadWebViewActivityTheme; anything else, including 0
        // from missing extras, picks OverlayWebviewTheme.
        overlayHeight = intent.getIntExtra("height", 0)
        overlayWidth = intent.getIntExtra("width", 0)

        if (overlayWidth == 100 && overlayHeight == 100) {
            setTheme(R.style.LoadWebViewActivityTheme)
        } else {
            setTheme(R.style.OverlayWebviewTheme)
        }
        // getConfig must run before the ON_CREATE event, because that event carries webviewId and
        // url.
        super.onCreate(savedInstanceState)


        /// Get Config
        getConfig()

        Log.e(TAG, "create :: OnCreate on OverlayActivity is called...")

        /// Send the OnCreate Event
        sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.ON_CREATE, JSONObject().put("webviewId", webviewId).put("url", url), null, true))

        // configure needs the inflated layout and creates webview, and initialize attaches the
        // clients to that webview. The load must come last so that the first onPageFinished
        // reaches the client that reveals the overlay.
        setContentView(R.layout.activity_overlay_close)
        configure()
        // Applied after setContentView, because it works on the content view that has just been
        // set.
        AndroidBug5497Workaround.assistActivity(this)
        initialize()

        // getConfig falls back to an empty string, so an empty url is still passed to loadUrl;
        // only a null url skips it.
        url?.let {
            webview.loadUrl(it)
        }
    }

    /**
     * Fills the activity's fields from the launching intent. Parse failures in metaData are logged
     * and leave earlier values in place.
     */
    private fun getConfig() {
        val intent: Intent = intent

        // Lookup order: the "url" extra, then the intent's data Uri, then an empty string.
        url = intent.getStringExtra("url") ?: intent.data?.toString() ?: ""

        // Repeats the reads from onCreate, so the fields hold the intent values even when
        // getConfig is called on its own.
        overlayHeight = intent.getIntExtra("height", 0)
        overlayWidth = intent.getIntExtra("width", 0)
        isBackGroundTransparent = intent.getBooleanExtra("isBackGroundTransparent", false)
        orientation = intent.getStringExtra("orientation")
        webviewId = intent.getStringExtra("id") ?: ""


        try {
            webviewMetadata = JSONObject(intent.getStringExtra("metaData") ?: "{}")
            // optBoolean returns false for a missing key, so the close button stays hidden unless
            // metaData sets it to true.
            showCloseButton = webviewMetadata.optBoolean("showCloseButton")
            isPLOWebview = webviewMetadata.optBoolean("isPLOWebview")
            // getBoolean throws when the key is missing or is not a boolean. The inner catch then
            // keeps the default true, so animations run unless they are turned off explicitly.
            try {
                isOverlayAnimationRequired = webviewMetadata.getBoolean("isOverlayAnimationRequired")
            } catch (e: Exception) {
                Log.e(TAG, "getConfig :: Exception while getting the isEntryAnimationRequired JSON Object")
            }
            Log.e(TAG, "getConfig :: Value of MetaData is :: $webviewMetadata")
            Log.e(TAG, "getConfig :: Value of ShowButton Close is :: $showCloseButton")
            Log.e(TAG, "getConfig :: Value of isPLOWebview is :: $isPLOWebview")
            Log.e(TAG, "getConfig :: Value of isOverlayAnimationRequired is :: $isOverlayAnimationRequired")
        } catch (e: Exception) {
            Log.e(TAG, "getConfig :: Got Exception while getting the data :: Metadata value is " + intent.getStringExtra("metaData"))
        }
        // Both objects are decoded with Gson from JSON strings in the extras. webViewConfiguration
        // is applied to the WebView in configure.
        customWebviewResponse = Gson().fromJson(intent.getStringExtra("webviewResponse"), object : TypeToken<CustomWebviewResponse>() {}.type)

        webViewConfiguration = Gson().fromJson(intent.getStringExtra("webviewConfig"), object : TypeToken<WebViewConfiguration>() {}.type)
    }

    /**
     * Builds the hidden overlay, sizes it from the percentages, creates the PGWebView inside it
     * and announces the new view with a CREATED event.
     */
    private fun configure() {

        if (clearPreviousSession) {
            CookieManager.getInstance().removeSessionCookies(null)
        }

        overlay = findViewById(R.id.linearpopup)!!

        Log.e(TAG, "configure :: Overlay Width is :: $overlayWidth")
        Log.e(TAG, "configure :: Overlay Height is :: $overlayHeight")
        Log.e(TAG, "configure :: minOverlayWidth Width is :: $minOverlayWidth")
        Log.e(TAG, "configure :: minOverlayHeight Height is :: $minOverlayHeight")

        // Resizing happens only when both percentages are between 40 and 100; otherwise the layout
        // file's size stays. For example, 85% of a 2400 by 1080 display gives height 85*2400/100 =
        // 2040 and width 85*1080/100 = 918. The multiplication comes before the division, so
        // integer math truncates only once.
        if ((minOverlayWidth + 1) <= overlayWidth && overlayWidth <= maxOverlayWidth) {
            if ((minOverlayHeight + 1) <= overlayHeight && overlayHeight <= maxOverlayHeight) {
                overlay.layoutParams.height = overlayHeight * windowManager.defaultDisplay.height / 100
                overlay.layoutParams.width = overlayWidth * windowManager.defaultDisplay.width / 100

                Log.e(TAG, "configure :: Overlay Height Width is :: Height = " + overlay.layoutParams.height + " And Width is " + overlay.layoutParams.width)
                Log.e(TAG, "configure :: Window's Dimensions are :: Height = " + windowManager.defaultDisplay.height + " And Width is " + windowManager.defaultDisplay.width)
            }
        }


        // Starts invisible; only configureWebviewUI, run after the first page finishes, makes it
        // visible.
        overlay.visibility = View.INVISIBLE
        btncancel = findViewById(R.id.close_btn)!!
        // Hidden until the entry step ends; configureWebviewUI then shows it or leaves it
        // invisible according to showCloseButton.
        btncancel.visibility = View.GONE
        btncancel.setOnClickListener { closeOverlay() }
        val webViewLayout: LinearLayout = findViewById(R.id.overlayLinearPopup)!!

        // In full-screen mode the container drops its margins and padding, so the page fills the
        // whole window.
        if (overlayWidth == 100 && overlayHeight == 100) {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            )
            params.setMargins(0, 0, 0, 0)
            webViewLayout.layoutParams = params
            webViewLayout.setPadding(0, 0, 0, 0)
            if (isBackGroundTransparent) {
                webViewLayout.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        // Configuration must be applied before the view is added and before initialize attaches
        // the clients and starts loading.
        webview = PGWebView(this, webViewLayout)
        webview.setupWebviewConfiguration(webViewConfiguration)

        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        webViewLayout.addView(webview, params)
        // The WebView stays transparent while loading; onPageFinished later picks the final page
        // background.
        webview.setBackgroundColor(Color.TRANSPARENT)
        // Posts the PGWebView instance itself as the event's view argument, so a listener can work
        // with this WebView directly.
        sendWebviewCreatedEvent(webview)
    }

    private fun sendWebviewCreatedEvent(webview: PGWebView) {
        sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.CREATED, null, webview))
    }

    /**
     * Called once, from the first onPageFinished. It stretches the window to the display, centres
     * it and reveals the overlay, either at once or through a grow animation.
     */
    fun configureWebviewUI() {
        val leyoutParams = window.attributes
        // dimAmount 0 together with FLAG_DIM_BEHIND keeps the dim-behind flag set, but nothing
        // behind the window is darkened.
        leyoutParams.dimAmount = 0.0f
        window.attributes = leyoutParams
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        // Window size is taken from the display metrics, so the window covers the screen while the
        // overlay's own size comes from configure.
        leyoutParams.width = width
        leyoutParams.height = height
        window.setLayout(width, height)

        window.setGravity(Gravity.CENTER)
        // Set here and cleared in dismissAlertOverlay, which closeOverlay calls.
        isOpenShowOverlay = true


        // Without animation the overlay and the close button appear at once; with animation the
        // close button appears only when the grow ends.
        if (!isOverlayAnimationRequired) {
            overlay.visibility = View.VISIBLE
            if (!showCloseButton) {
                btncancel.visibility = View.INVISIBLE
            } else {
                btncancel.visibility = View.VISIBLE
            }
        } else {
            // Scales both axes from 0 to 1 around the overlay's centre (0.5 of its own width and
            // height).
            val animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.interpolator = LinearInterpolator()
            // The grow takes 1000 ms when metaData's isPLOWebview is true, and 200 ms otherwise.
            animation.duration = if (isPLOWebview) {
                1000L
            } else {
                200L
            }
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                    Log.e(TAG, "onAnimationRepeat: ")
                }

                // The close button's state is set only here in the animated path, so it stays GONE
                // while the overlay grows.
                override fun onAnimationEnd(p0: Animation?) {
                    overlay.visibility = View.VISIBLE
                    if (!showCloseButton) {
                        btncancel.visibility = View.INVISIBLE
                    } else {
                        btncancel.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationStart(p0: Animation?) {
                    Log.e(TAG, "onAnimationStart :: ")
                }
            })
            val animationSet = AnimationSet(false)
            animationSet.addAnimation(animation)
            // The set is attached rather than started directly, and the visibility change below
            // gets the overlay drawn so that it plays.
            overlay.animation = animationSet
            overlay.visibility = View.VISIBLE
        }
    }

    /**
     * Subscription lasts from onStart to onStop, so OverlayReqEvent posts sent while the activity
     * is stopped are not handled here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * onResume and onRestart report the stored url, while onPause reports the WebView's current
     * url, or an empty string.
     */
    override fun onResume() {
        super.onResume()
        sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.ON_RESUME, JSONObject().put("webviewId", webviewId).put("url", url), null, true))
    }

    override fun onPause() {
        super.onPause()
        sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.ON_PAUSE, JSONObject().put("webviewId", webviewId).put("url", webview.url ?: ""), null, true))
    }

    override fun onRestart() {
        super.onRestart()
        sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.ON_RESTART, JSONObject().put("webviewId", webviewId).put("url", url), null, true))
    }

    /**
     * Runs on every focus gain, so the system bars are hidden again whenever the window gets focus
     * back, for example after a chooser closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Maps the orientation extra: exactly "portrait" locks portrait, and any other value, null
     * included, locks landscape.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setOrientation() {
        try {
            requestedOrientation = if (orientation == "portrait") {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Single outlet for outgoing events: every lifecycle, load, error and reply event goes through
     * this post to the default EventBus.
     */
    fun sendWebviewEvent(event: OverlayWebviewEvent) {
        Log.e(TAG, "sendWebviewEvent :: Sending Event to the Controller :: Event is ${event.eventType}")
        EventBus.getDefault().post(event)
    }

    /**
     * Builds the WebViewClient and WebChromeClient and registers the JavaScript interfaces stored
     * for this webviewId. It runs before the first load, so the first page sees all of them.
     */
    private fun initialize() {
        val client = object : WebViewClient() {
            // Set once the page's own url is requested; the next request injects the DOMContentLoaded listener
            private var loadHtml = false

            // WebView calls this off the UI thread, so any work on the WebView from here is posted
            // with runOnUiThread. It returns the default response, so no request is actually
            // replaced.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                Log.i("interceptURL", request.url.toString())
                if (removeMandateMobileHeader.isNotEmpty()) {
                    runOnUiThread { view.loadUrl(removeMandateMobileHeader) }
                }
                // The flag is set when the stored url is requested, so the listener script is
                // injected while handling the next request the page makes, and only once per
                // match.
                if (loadHtml) {
                    loadHtml = false
                    runOnUiThread {
                        try {
                            // The script calls Android.documentLoaded() on DOMContentLoaded, which
                            // works only if a JavaScript interface is registered under the name
                            // Android.
                            webview.loadUrl("javascript:" +
                                    "document.addEventListener(\"DOMContentLoaded\", function(event) {" +
                                    "Android.documentLoaded();" +
                                    "});")
                            sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.SHOULD_INTERCEPT_REQUEST, JSONObject().put("webviewId", webviewId).put("url", view.url), null, true))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.EXCEPTION, JSONObject().put("errorCode", "WEBVIEW_URL_ERROR_CODE").put("errorMsg", "PGWebview Exception - Error while loading the Url."), null, false))
                        }
                    }
                }

                // Compares the full request string exactly, so a url that differs only in a query
                // or fragment does not set the flag.
                if (request.url.toString() == url) {
                    loadHtml = true
                }

                return super.shouldInterceptRequest(view, request)
            }

            // mailto and tel links are handed to outside activities and never loaded in the
            // WebView. Every other url posts SHOULD_OVERRIDE_URL and falls through to the default
            // handling.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {

                try {

                    request?.url?.toString()?.let {

                        // The test uses contains, so any url with "mailto:" in it takes this
                        // branch, not only urls whose scheme is mailto.
                        if (it.contains("mailto:")) {
                            val uri = Uri.parse(it)
                            val intent = Intent(Intent.ACTION_SENDTO)
                            intent.data = uri
                            view.stopLoading()
                            startActivity(Intent.createChooser(intent, "Send email"))
                            // Returning true tells the WebView the navigation is handled, so it
                            // does not try to load the mailto url.
                            return true
                        } else if (it.contains("tel:")) {
                            Intent(Intent.ACTION_DIAL).also { intent -> intent.data = Uri.parse(it) }
                            view.stopLoading()
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                            return true
                        }
                    }
                } catch (e: Exception) {
                    // If starting the outside activity throws, the error is logged and the url
                    // falls through to the event post and default loading below.
                    Log.e(TAG, "shouldOverrideUrlLoading :: Got crash :: Crash")
                    e.printStackTrace()
                }

                sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.SHOULD_OVERRIDE_URL, JSONObject().put("webviewId", webviewId).put("url", request?.url), null, true))
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Clears the error flag at the start of each load, so an error from an earlier page
            // does not carry over.
            override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
                super.onPageStarted(view, url, bitmap)
                sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.STARTED_LOADING, JSONObject().put("webviewId", webviewId).put("url", url), null, true))
                webviewLoadError = false
            }

            // This is the four-argument callback, which receives the integer code, description and
            // failing url. They are forwarded in a LOADERROR event.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                webviewLoadError = true
                view.setBackgroundColor(-0x1)
                sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.LOADERROR, JSONObject().put("errorCode", errorCode).put("description", description).put("failingUrl", failingUrl), null))
            }

            // Records the finished url, reveals the overlay on the first load, sets the
            // backgrounds, injects the DOMContentLoaded listener and posts LOADED.
            override fun onPageFinished(view: WebView, interceptURL: String) {

                // The url is updated before the isFinishing check, so it tracks the last page even
                // while the activity is closing.
                val previousUrl = url
                url = interceptURL

                // Once finish() has run, the WebView has been destroyed, so none of the work below
                // is done on it.
                if (isFinishing) {
                    return
                }

                super.onPageFinished(view, interceptURL)

                // The first finished page, even one that failed, is what triggers the window setup
                // and entry animation.
                if (isFirstLoad) {
                    configureWebviewUI()
                    isFirstLoad = false
                }

                // Transparency is decided per page: a non-transparent activity paints the WebView
                // itself, while a transparent one clears both the overlay and the WebView.
                if (!isBackGroundTransparent) {
                    view.setBackgroundColor(-1)
                } else {
                    overlay.setBackgroundColor(Color.TRANSPARENT)
                    view.setBackgroundColor(Color.TRANSPARENT)
                }


                try {
                    this@OverlayWebviewActivity.webview.loadUrl("javascript:" +
                            "document.addEventListener(\"DOMContentLoaded\", function(event) {" +
                            " Android.documentLoaded();" +
                            "});")

                    if (interceptURL.lowercase(Locale.getDefault()).contains(previousUrl ?: "")) {
                        view.clearHistory()
                    }

                    sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.LOADED, JSONObject().put("webviewId", webviewId).put("url", url), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Returning true tells the system the app has dealt with the lost renderer, so the app
            // process is not killed. The dead WebView is detached from its parent and the overlay
            // is closed.
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
                Log.e(TAG, "onRenderProcessGone ::  Stopping WebView crash :: Webview Id is :: $webviewId :: Crash Details are :: ${detail.rendererPriorityAtExit()}")
                // The crash event is posted before closing, so listeners receive WEBVIEW_CRASH
                // before CLOSED and FINISH.
                sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.WEBVIEW_CRASH, JSONObject().put("webviewId", webviewId).put("url", url), null, false))
                if (view != null) {
                    val parent = view.parent
                    if (parent != null && parent is ViewGroup) {
                        parent.removeView(view)
                    }
                }
                closeOverlay()
                return true
            }
        }


        // Handles console logging, page permission requests and file upload choosers for the page.
        val webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {}

            // Logs each console message with its line number and source, then returns the default
            // result.
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                Log.i("webViewConsole", java.lang.String.format("%s @ line %d: %s", cm.message(), cm.lineNumber(), cm.sourceId()))
                return super.onConsoleMessage(cm)
            }

            // Grants every resource the page asks for, with no prompt shown to the user.
            override fun onPermissionRequest(request: PermissionRequest) {
                Log.d("", "onPermissionRequest")
                request.grant(request.resources)
            }

            // Offers the gallery as the main intent, plus the camera when a camera app exists and
            // a temp file can be made. The chosen Uri reaches filePathCallback in
            // onActivityResult.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>?>, fileChooserParams: FileChooserParams): Boolean {


                // An earlier callback that was never answered is answered with null first, so each
                // callback gets exactly one value.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = filePathCallback
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera option is offered only when some activity can handle
                // ACTION_IMAGE_CAPTURE.
                if (takePictureIntent!!.resolveActivity(applicationContext.packageManager) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath)
                    } catch (ex: IOException) {
                        Log.e("KAMLESH", "Unable to create Image File", ex)
                    }
                    // When no file could be made, the camera intent is dropped and only the
                    // gallery is offered.
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.absolutePath
                        // The camera app is handed a content Uri from the app's FileProvider, as a file Uri
                        // can't leave the app on Android 7 and newer
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@OverlayWebviewActivity, "$packageName.provider", photoFile))
                    } else {
                        takePictureIntent = null
                    }
                }
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "image/*"
                // The camera, when present, is passed as an extra initial choice beside the
                // gallery; otherwise an empty array is passed.
                val intentArray: Array<Intent?> = when {
                    takePictureIntent != null -> {
                        arrayOf(takePictureIntent)
                    }
                    else -> {
                        arrayOfNulls(0)
                    }
                }
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE)
                // Returning true tells the WebView the chooser has been shown and the callback
                // will be answered later.
                return true
            }


            // Single-Uri chooser path. The camera writes to a timestamped JPEG under a folder in
            // the public Pictures directory, and the gallery is the main choice.
            fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String? = "") {
                mUploadMessage = uploadMsg
                try {
                    // mkdirs runs only when the folder is missing, and its result is not checked
                    // before the file is named.
                    val imageStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , "AndroidExampleFolder")
                    if (!imageStorageDir.exists()) {
                        imageStorageDir.mkdirs()
                    }
                    val file = File(imageStorageDir.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg")
                    mCapturedImageURI = Uri.fromFile(file)
                    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI)
                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "image/*"
                    val chooserIntent = Intent.createChooser(i, "Image Chooser")
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(captureIntent))
                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE)
                } catch (e: Exception) {
                    // Any failure while building the chooser is shown to the user as a toast with
                    // the exception text.
                    Toast.makeText(baseContext, "Exception:$e", Toast.LENGTH_LONG).show()
                }
            }

            // The capture argument is not used; the call goes to the two-argument version.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?, capture: String?) {
                openFileChooser(uploadMsg, acceptType)
            }
        }


        //Add WebView Interface
        val listInterface = WebviewRequestEventHandler.getJsInterfaceList(webviewId)
        // A null list from the handler means no interfaces are added for this id.
        if (listInterface != null) {
            for (jsInterfaceHolder in listInterface) {
                webview.addJavascriptInterface(
                        jsInterfaceHolder.jsClass,
                        jsInterfaceHolder.jsName
                )
            }
        }

        // Both clients are set at the end of initialize, before onCreate calls loadUrl.
        webview.webViewClient = client
        webview.webChromeClient = webChromeClient
    }


    /**
     * MAIN_ORDERED delivers on the main thread through a queue, so runOnUiThread in the handlers
     * below runs at once rather than posting again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRequest(event: OverlayReqEvent) {
        Log.e(TAG, "onRequested $event")
        // Requests for other webview ids are dropped, so several instances can share the bus.
        if (event.id != webviewId) return
        when (event.webReqEventType) {
            WebReqEventType.CANGOBACK -> canGoBack(event.id)
            WebReqEventType.CANGOFORWARD -> canGoForward(event.id)
            WebReqEventType.GOFORWARD -> goForward(event.id)
            WebReqEventType.GOBACK -> goBack(event.id)
            WebReqEventType.CLOSE -> closeOverlay()
            // getString throws JSONException when a present payload lacks the key; only a null
            // payload falls back to an empty string.
            WebReqEventType.LOADURL -> loadUrl(event.id, event.payload?.getString("url") ?: "")
            WebReqEventType.SETBACKGROUNDRESOURCE -> setBackgroundResource(event.id, event.payload)
            WebReqEventType.EXECUTESCRIPT -> evaluateJS(event.id, event.payload?.getString("script") ?: "")
            WebReqEventType.LOADDATA -> loadData(event.id, event.payload?.getString("data") ?: "", event.payload?.getString("mimeType") ?: "", event.payload?.getString("encoding") ?: "", event.payload?.getString("baseUrl") ?: "")
            WebReqEventType.LOADHTML -> loadHtml(event.id, event.payload?.getString("html") ?: "", event.payload?.getString("baseUrl") ?: "")
            WebReqEventType.LOADFILE -> loadFile(event.id, event.payload?.getString("filePath") ?: "")
            WebReqEventType.STOPLOADING -> stopLoading(event.id)
            WebReqEventType.RELOAD -> reload(event.id)
            else -> {}
        }
    }

    /**
     * Across these helpers the id argument is not used when acting on the WebView; the match was
     * already made in onRequest.
     */
    private fun loadUrl(id: String, url: String) {
        Log.e(TAG, "loadUrl :: Load Url is :: $url")
        runOnUiThread { webview.loadUrl(url) }

    }

    private fun evaluateJS(id: String, script: String) {

        // Runs the script by loading a javascript: url, so no result value is returned to the
        // caller.
        runOnUiThread { webview.loadUrl("javascript:$script") }

    }

    private fun stopLoading(id: String) {
        runOnUiThread { webview.stopLoading() }

    }

    private fun reload(id: String) {
        runOnUiThread { webview.reload() }
    }

    private fun goBack(id: String) {
        goBackWebView()
    }

    private fun goForward(id: String) {
        runOnUiThread { webview.goForward() }

    }

    /**
     * The path is passed to loadUrl as it is, so it must already be a url the WebView can load,
     * such as a file: url.
     */
    private fun loadFile(eventId: String, filePath: String) {
        runOnUiThread { webview.loadUrl(filePath) }
    }

    /**
     * The final null history url leaves the WebView's default for that entry in place.
     */
    private fun loadData(id: String, data: String, mimeType: String, encoding: String, baseUrl: String) {
        runOnUiThread { webview.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null) }
    }

    /**
     * Passing null for mime type and encoding leaves both to the WebView defaults.
     */
    private fun loadHtml(eventId: String, html: String, baseUrl: String) {
        runOnUiThread { webview.loadDataWithBaseURL(baseUrl, html, null, null, null) }

    }

    /**
     * With no resId key, optInt gives 0, and setBackgroundResource(0) removes the background. A
     * null payload throws on !!, which is caught and logged.
     */
    private fun setBackgroundResource(id: String, data: JSONObject?) {
        Log.e(TAG, "setBackgroundResource :: Setting Background Resource")
        try {
            val resId = data?.optInt("resId")!!
            webview.setBackgroundResource(resId)
        } catch (e: Exception) {
            Log.e(TAG, "setBackgroundResource :: Exception while parsing the Resource Id")
            e.printStackTrace()
        }
    }

    /**
     * Answers with a CANGOFORWARD event whose payload is {"value": true or false}, addressed to
     * the requesting id.
     */
    private fun canGoForward(id: String): Boolean {
        var value = false
        try {
            value = webview.canGoForward()
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
        }
        sendWebviewEvent(OverlayWebviewEvent(id, WebviewEventType.CANGOFORWARD, JSONObject().put("value", value), null, false))
        return value
    }

    /**
     * Same reply shape as canGoForward, for back navigation, sent as a CANGOBACK event.
     */
    private fun canGoBack(id: String): Boolean {
        var value = false
        try {
            value = webview.canGoBack()
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
        }
        sendWebviewEvent(OverlayWebviewEvent(id, WebviewEventType.CANGOBACK, JSONObject().put("value", value), null, false))
        return value
    }

    /**
     * Both paths post CLOSED before finish(), which then posts FINISH, so listeners always see
     * CLOSED first.
     */
    fun closeOverlay() {
        // Without animation the overlay closes at once; otherwise it shrinks and the close work
        // runs in onAnimationEnd.
        if (!isOverlayAnimationRequired) {
            sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.CLOSED, null, null))
            dismissAlertOverlay()
            finish()
            overlay.visibility = View.INVISIBLE
            btncancel.visibility = View.GONE
        } else {
            overlay
            // The close button is hidden before the shrink starts, so it cannot be pressed again
            // while the overlay closes.
            btncancel.visibility = View.GONE
            val a = ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            // The shrink takes 550 ms when isPLOWebview is true, and 150 ms otherwise.
            a.duration = if (isPLOWebview) {
                550L
            } else {
                150L
            }
            a.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                // The close work runs only when the shrink ends, so finish() and the CLOSED event
                // wait for the animation.
                override fun onAnimationEnd(animation: Animation) {
                    sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.CLOSED, null, null))
                    dismissAlertOverlay()
                    finish()
                    overlay.visibility = View.INVISIBLE
                    btncancel.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            overlay.startAnimation(a)
        }
    }

    /**
     * Consumes every touch while inProgress is true, so the page and the close button receive
     * nothing.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (inProgress) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }


    private fun dismissAlertOverlay() {
        webview
        isOpenShowOverlay = false
    }

    /**
     * A new intent with a data Uri loads that Uri in the current WebView; an intent without data
     * is ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data ?: return
        webview.loadUrl(uri.toString())
    }

    /**
     * Destroys the WebView before posting FINISH, and it posts FINISH whichever way the activity
     * finishes.
     */
    override fun finish() {
        webview.destroy()
        val eventType = WebviewEventType.FINISH
        val webviewHolder: JSONObject = JSONObject().put("webviewId", webviewId).put("url", webview.url ?: "")
        sendWebviewEvent(OverlayWebviewEvent(webviewId, eventType, webviewHolder, null, true))
        super.finish()
    }

    /**
     * super is not called, so back does not close the activity here; it only posts ON_BACK_PRESSED
     * and leaves the response to the listener.
     */
    override fun onBackPressed() {
        Log.i(TAG, "BACK CLICKED")
        sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.ON_BACK_PRESSED, JSONObject().put("webviewId", webviewId).put("url", webview.url ?: ""), null, true))
    }

    /**
     * Used for GOBACK requests: it steps back in history when possible and otherwise finishes
     * without the close animation or a CLOSED event.
     */
    private fun goBackWebView() {
        if (webview.canGoBack()) {
            Log.i(TAG, "BACK BUTTON : can go back")
            webview.goBack()
        } else {
            Log.i(TAG, "BACK BUTTON : can not go back, Finish")
            finish()
        }
    }

    /**
     * create the custom path for saving image from webview
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds random characters between this prefix and ".jpg", so two captures in
        // the same second still get different names.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // Writing goes to the shared public Pictures directory. createTempFile throws IOException
        // when the file cannot be made there, and onShowFileChooser then drops the camera option.
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )
        Log.d("imagefile", "image: $imageFile")
        return imageFile
    }

    /**
     * Every activity result is posted as ON_ACTIVITY_RESULT, with the result intent's extras
     * converted to JSON, before any chooser handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        sendWebviewEvent(OverlayWebviewEvent(webviewId, WebviewEventType.ON_ACTIVITY_RESULT, JSONObject()
                .put("webviewId", webviewId)
                .put("url", webview.url ?: "")
                .put("requestCode", requestCode)
                .put("resultCode", resultCode)
                .put("intentDataInJSON", data?.extras?.let { WebviewUtil.convertBundleToJson(it) }), null, true))
        // For the chooser code, a non-OK result leaves results null, which tells the page the
        // upload was cancelled.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            var results: Array<Uri>? = null
            //Check if response is positive
            if (resultCode == RESULT_OK) {
                // A camera capture to EXTRA_OUTPUT often returns no data intent, so the stored
                // photo path is used, for example "file:/…/JPEG_…jpg".
                if (data == null) {
                    //Capture Photo if no image available
                    if (mCameraPhotoPath != null) {
                        Log.d("mCameraPhotoPath", "" + mCameraPhotoPath)
                        val imageUri = Uri.parse(mCameraPhotoPath)
                        results = arrayOf(imageUri)
                    }
                } else {
                    // A gallery pick carries its Uri in dataString, and that takes priority over
                    // the camera path.
                    val dataString = data.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    } else {
                        if (mCameraPhotoPath != null) {
                            Log.d("mCameraPhotoPath", "" + mCameraPhotoPath)
                            val imageUri = Uri.parse(mCameraPhotoPath)
                            results = arrayOf(imageUri)
                        }
                    }
                }
            }
            // Answers the pending callback once and clears it, so a later onShowFileChooser does
            // not answer it again.
            if (null != mFilePathCallback) {
                mFilePathCallback!!.onReceiveValue(results)
                mFilePathCallback = null
            }
        }
    }

    private fun showDialog(dialogMsg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(dialogMsg).setPositiveButton("Ok", null).show()
    }

    /**
     * From API 30 the system bars are hidden through WindowInsetsControllerCompat with
     * swipe-to-reveal bars; older versions use the immersive systemUiVisibility flags.
     */
    private fun hideSystemUI() {
        // Turning off decor fitting lets the content draw behind the space the hidden bars used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val window = this.window
            val decorView = window.decorView
            val windowInsetsController = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat(window, decorView)

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                WindowInsetsControllerCompat(window, decorView)
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                WindowInsetsControllerCompat(window, decorView)
            } else {
                WindowInsetsControllerCompat(window, decorView)
            }
            // hide the system bars
            windowInsetsController.hide(7)
            // Bars swiped into view show for a short time and then hide again, without the app
            // having to react.
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            // IMMERSIVE keeps the navigation bar hidden while the user touches the screen, until
            // they swipe from an edge.
            window.decorView.apply {
                systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE // set stable view layout
                        // hide navigation bar
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // set full-screen layout
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // hide the status bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                        )
            }
        }
    }

}
