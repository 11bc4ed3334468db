/*
 * Hosts a web page in a frameless, resizable dialog that can be hidden (minimized) and shown again
 * (maximized) without being destroyed. Arguments read in onCreate configure the page, the buttons,
 * the size and the WebView settings. onCreateView builds the WebView, and onActivityCreated sizes
 * the window. While started, the fragment takes MinMaxWindowReqEvent commands from EventBus, keeps
 * only those matching its webviewId, and applies them to the WebView. It reports lifecycle, load,
 * navigation and error results back as MinMaxWebviewEvent posts, and OverlayWebViewClient turns
 * page callbacks into the same kind of events.
 */
package com.bralanor.pgwebview.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DialogFragment
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.bralanor.pgwebview.R
import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.internal.eventbus.event.MinMaxWebviewEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.MinMaxWindowReqEvent
import com.bralanor.pgwebview.custom.PGWebView
import com.bralanor.pgwebview.enums.WebReqEventType
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.models.WebViewConfiguration
import com.bralanor.pgwebview.util.WebviewUtil

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.ExecutionException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

private const val INVALID_DIMENSION = -1

/**
 * Dimensions are held both as percentages of the display and as pixel sizes computed from them, so
 * a configuration change reapplies the stored pixels without recomputing them.
 */
class OverlayMinMaxFragment : DialogFragment() {

    private val TAG: String = OverlayMinMaxFragment::class.java.simpleName

    private var webView: PGWebView? = null
    private var minimizeButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var webviewId = ""
    private var webviewMetaData = ""
    private var currentURL = ""
    private var shouldShowMinimizeButton = true
    private var shouldShowCloseButton = true
    /**
     * Percent of display width, or one of the DIMENSION_MATCH_PARENT or DIMENSION_UNCHANGED
     * sentinels from the companion object.
     */
    private var widthPercentageOfOriginal = 90f
    private var heightPercentageOfOriginal = 90f
    /**
     * Pixel size passed to Window.setLayout; it stays 0 until setDialogDimenstions runs with a
     * live dialog.
     */
    private var calculatedDialogWidth = 0
    private var calculatedDialogHeight = 0
    private lateinit var webViewConfiguration: WebViewConfiguration

    /**
     * Public and read again in onStart, onResume and configureLayout, so a minimized overlay stays
     * hidden across lifecycle steps that would otherwise show it.
     */
    var isDialogHidden = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            currentURL = it.getString(ARG_INITIAL_URL, currentURL)
            // When no id argument is given, the id falls back to the URL read on the line above,
            // so every event and request match uses that URL as the key.
            webviewId = it.getString(WEBVIEW_ID, currentURL)
            webviewMetaData = it.getString(ARG_WEBVIEW_METADATA, webviewMetaData)
            shouldShowMinimizeButton =
                it.getBoolean(ARG_SHOULD_SHOW_MINIMIZE_BUTTON, shouldShowMinimizeButton)
            shouldShowCloseButton = it.getBoolean(ARG_SHOULD_SHOW_CLOSE_BUTTON, shouldShowCloseButton)
            widthPercentageOfOriginal =
                it.getFloat(ARG_WIDTH_AS_PERCENTAGE, widthPercentageOfOriginal)
            heightPercentageOfOriginal =
                it.getFloat(ARG_HEIGHT_AS_PERCENTAGE, heightPercentageOfOriginal)
            val configServer = it.getString(ARG_CUSTOM_WEB_VIEW_CONFIG)
            val type = object : TypeToken<WebViewConfiguration>() {}.type
            // The JSON from ARG_CUSTOM_WEB_VIEW_CONFIG becomes webViewConfiguration, which
            // configureWebview reads for DOM storage, JavaScript and the user agent.
            webViewConfiguration = Gson().fromJson(configServer, type)
        }
        setStyle(STYLE_NO_FRAME, R.style.OverlayDialogTheme)
        sendWebviewEvent(
                MinMaxWebviewEvent(
                        webviewId,
                        WebviewEventType.ON_CREATE,
                        JSONObject().put("webviewId", webviewId).put("url", currentURL)
                )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_overlay, container, false)
        // The casts expect fragment_overlay to contain these three ids with these view types.
        webView = rootView.findViewById<View>(R.id.webview) as PGWebView
        minimizeButton = rootView.findViewById<View>(R.id.minimize) as ImageView
        closeButton = rootView.findViewById<View>(R.id.close) as ImageView

        configureWebview()
        configureMinimizeButton()
        configureCloseButton()
        // Settings, client and JS interfaces are applied before the first load, so the initial
        // page already uses them.
        webView?.loadUrl(currentURL)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window size is set here because the dialog object is available at this point, unlike
        // in onCreateView.
        configureLayout()
    }

    override fun onDestroyView() {
        // The WebView is destroyed and nulled, so any queued runOnUiThread block that runs later
        // does nothing because of its safe calls.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    fun unhideDialog() {
        isDialogHidden = false
        dialog?.show()
        sendWebviewEvent(MinMaxWebviewEvent(webviewId, WebviewEventType.MAXIMIZED))
    }

    fun hideDialog() {
        isDialogHidden = true
        dialog?.hide()
        sendWebviewEvent(MinMaxWebviewEvent(webviewId, WebviewEventType.MINIMIZED))
    }

    /**
     * DialogFragment.onStart shows the dialog, so a minimized overlay is hidden again right after,
     * which also posts another MINIMIZED event.
     */
    override fun onStart() {
        super.onStart()
        // Requests are received only between onStart and onStop; a hidden dialog stays started and
        // keeps receiving them.
        EventBus.getDefault().register(this)
        if (isDialogHidden) {
            hideDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isDialogHidden) {
            hideDialog()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN_ORDERED delivers on the main thread through its queue, so WebView calls here run on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRequest(event: MinMaxWindowReqEvent) {
        Log.e(TAG, "onRequested $event")
        // Every overlay instance gets every request, and this id check keeps one overlay from
        // acting on another's commands.
        if (event.id != webviewId) return
        when (event.webReqEventType) {

            WebReqEventType.RELOAD -> {
                reload(event.id)
            }

            WebReqEventType.LOADURL -> {
                // A missing payload gives an empty string; a payload that lacks the key makes
                // JSONObject.getString throw.
                loadUrl(event.id, event.payload?.getString("url") ?: "")
            }

            WebReqEventType.STOPLOADING -> {
                stopLoading(event.id)
            }
            WebReqEventType.EXECUTESCRIPT -> {
                evaluateJS(event.id, event.payload?.getString("script") ?: "")
            }
            WebReqEventType.LOADFILE -> {
                loadFile(event.id, event.payload?.getString("filePath") ?: "")
            }
            WebReqEventType.LOADHTML -> {
                val html = event.payload?.getString("html") ?: ""
                loadHtml(event.id, html, event.payload?.getString("baseUrl") ?: "")
            }
            WebReqEventType.LOADDATA -> {
                val data = event.payload?.getString("data") ?: ""
                val mimeType = event.payload?.getString("mimeType") ?: ""
                val encoding = event.payload?.getString("encoding") ?: ""
                val baseUrl = event.payload?.getString("baseUrl") ?: ""
                loadData(event.id, data, mimeType, encoding, baseUrl)
            }
            WebReqEventType.GOBACK -> {
                goBack(event.id)
            }
            WebReqEventType.GOFORWARD -> {
                goForward(event.id)
            }
            WebReqEventType.CANGOFORWARD -> {
                // The result is not returned to the bus caller but posted back as a CANGOFORWARD
                // event with a "value" field.
                canGoForward(event.id)
            }
            WebReqEventType.CANGOBACK -> {
                canGoBack(event.id)
            }
            WebReqEventType.MINIMIZE -> {
                hideDialog()
            }
            WebReqEventType.MAXIMIZE -> {
                unhideDialog()
            }
            WebReqEventType.CLOSE -> {
                // Routes through the close button's click listener, so the CLOSED event and
                // dismiss happen; before onCreateView the button is null and nothing happens.
                closeButton?.performClick()
            }
            WebReqEventType.SETBACKGROUNDRESOURCE -> {
                setBackgroundResource(event.id, event.payload)
            }
            else -> {
            }
        }
    }

    private fun canGoForward(id: String): Boolean {
        var canGoForward = false
        try {
            // A null WebView counts as unable to go forward, and the answer is still reported.
            canGoForward = webView != null && webView!!.canGoForward()
        } catch (e: ExecutionException) {
            canGoForward = false
        } catch (e: InterruptedException) {
            canGoForward = false
        }
        sendWebviewEvent(
            MinMaxWebviewEvent(
                id,
                WebviewEventType.CANGOFORWARD,
                JSONObject().put("value", canGoForward)
            )
        )
        return canGoForward
    }

    private fun canGoBack(id: String): Boolean {
        var canGoBack = false
        try {
            // Same as canGoForward: a null WebView reports false, and the answer goes out as a
            // CANGOBACK event.
            canGoBack = webView != null && webView!!.canGoBack()
        } catch (e: ExecutionException) {
            canGoBack = false
        } catch (e: InterruptedException) {
            canGoBack = false
        }
        sendWebviewEvent(
            MinMaxWebviewEvent(
                id,
                WebviewEventType.CANGOBACK,
                JSONObject().put("value", canGoBack)
            )
        )
        return canGoBack
    }

    private fun reload(id: String) {
        activity?.runOnUiThread { webView?.reload() }
    }

    private fun loadUrl(id: String, url: String) {
        activity?.runOnUiThread { webView?.loadUrl(url) }
    }

    private fun evaluateJS(id: String, js: String) {
        // The script is run by loading it as a javascript: URL, for example "alert(1)" becomes
        // "javascript:alert(1)"; no result is reported back.
        activity?.runOnUiThread { webView?.loadUrl("javascript:$js") }
    }

    private fun loadFile(id: String, filePath: String) {
        // The path is passed to loadUrl as given, so callers must supply a full URL such as a
        // file: one.
        activity?.runOnUiThread { webView?.loadUrl(filePath) }
    }

    private fun loadHtml(id: String, html: String, baseUrl: String) {
        activity?.runOnUiThread {
            // Mime type, encoding and history URL are left null, so the WebView uses its defaults
            // for HTML.
            webView?.loadDataWithBaseURL(
                baseUrl,
                html, null, null, null
            )
        }
    }

    private fun loadData(
        id: String,
        data: String,
        mimeType: String,
        encoding: String,
        baseUrl: String
    ) {
        activity?.runOnUiThread {
            webView?.loadDataWithBaseURL(
                baseUrl, data, mimeType, encoding,
                null
            )
        }
    }

    private fun stopLoading(id: String) {
        activity?.runOnUiThread { webView?.stopLoading() }
    }

    private fun goBack(id: String) {
        goBackWebView()
    }

    /**
     * When there is no history to go back to, a back request closes the whole overlay, sending
     * CLOSED and dismissing.
     */
    private fun goBackWebView() {
        if (webView != null && webView!!.canGoBack()) {
            Log.i(TAG, "BACK BUTTON : can go back")
            webView?.goBack()
        } else {
            Log.i(TAG, "BACK BUTTON : can not go back, Finish")
            onCloseButtonClicked()
        }
    }

    private fun goForward(id: String) {
        activity?.runOnUiThread { webView?.goForward() }
    }

    private fun setBackgroundResource(id: String, payload: JSONObject?) {

        try {
            // optInt yields 0 when "resId" is absent; a null payload throws here and is caught and
            // logged below.
            val resourceId = payload!!.optInt("resId")
            activity?.runOnUiThread {
                webView?.setBackgroundResource(resourceId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "setBackgroundResource :: Exception while parsing the Resource Id")
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the stored pixel sizes; percentages are not recalculated against the new
        // display size.
        refreshDialogDimension()
    }

    private fun configureCloseButton() {
        closeButton?.visibility = if (shouldShowCloseButton) View.VISIBLE else View.GONE
        closeButton?.setOnClickListener {
            onCloseButtonClicked()
        }
    }

    private fun onCloseButtonClicked() {
        // The CLOSED event is posted before dismiss, so subscribers hear of the close while the
        // fragment is still attached.
        activity?.runOnUiThread {
            sendWebviewEvent(MinMaxWebviewEvent(webviewId, WebviewEventType.CLOSED))
            dismiss()
        }
    }

    private fun configureMinimizeButton() {
        minimizeButton?.visibility = if (shouldShowMinimizeButton) View.VISIBLE else View.GONE
        minimizeButton?.setOnClickListener {
            onMinimizeButtonClicked()
        }
    }

    private fun onMinimizeButtonClicked() {
        hideDialog()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebview() {
        // WebView settings come from the parsed configuration, while image loading and mixed
        // content mode are fixed here.
        val webSettings: WebSettings? = webView?.settings
        webSettings?.domStorageEnabled = webViewConfiguration.domStorageEnabled
        webSettings?.javaScriptEnabled = webViewConfiguration.javaScriptEnabled
        webSettings?.userAgentString = webViewConfiguration.customUserAgent
        webSettings?.loadsImagesAutomatically = true
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Subclassing keeps the base client's LOADED event and adds a scroll to the top after each
        // page finishes.
        val overlayWebViewClient = object : OverlayWebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                view.scrollTo(0, 0)
            }
        }
        webView?.webViewClient = overlayWebViewClient
        if (activity != null) {
            // JavaScript interfaces registered elsewhere under this webviewId are attached by
            // their names before any page loads.
            WebviewRequestEventHandler.getJsInterfaceList(webviewId)?.forEach {
                webView?.addJavascriptInterface(it.jsClass, it.jsName)
            }
        }
        // The CREATED event carries the PGWebView instance itself, so subscribers can reach the
        // view directly.
        sendWebviewEvent(MinMaxWebviewEvent(webviewId, WebviewEventType.CREATED, pgWebView = webView))
    }

    private fun sendWebviewEvent(eventObject: Any) {
        EventBus.getDefault().post(eventObject)
    }

    private fun configureLayout() {
        // Applies the stored percentages first; then, if the overlay was minimized before its
        // window existed, it is hidden now.
        setDialogDimenstions()

        if (isDialogHidden) {
            hideDialog()
        }

        if (activity == null) {
            return
        }

        val dialog = dialog ?: return

        // Adjust-resize makes the dialog window shrink when the soft keyboard opens, instead of
        // being covered by it.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    /**
     * Can be called at any time; without a dialog only the percentages are stored, and they are
     * applied later by configureLayout.
     */
    fun setDimensionAsPercentage(widthPercentageOfOriginal: Float, heightPercentageOfOriginal: Float) {
        this.widthPercentageOfOriginal = widthPercentageOfOriginal
        this.heightPercentageOfOriginal = heightPercentageOfOriginal
        setDialogDimenstions()
    }

    private fun setDialogDimenstions() {
        // With no dialog yet, nothing is computed and the calculated sizes keep their earlier
        // values.
        val dialog = dialog ?: return

        val displayWidth = WebviewUtil.getDisplayWidth(activity as Activity)
        val displayHeight = WebviewUtil.getDisplayHeight(activity as Activity)

        // The decor view's present size is the "current" length that DIMENSION_UNCHANGED keeps.
        val currentWidth = dialog.window?.decorView?.width
        val currentHeight = dialog.window?.decorView?.height

        if (currentWidth != null) {
            // Example: with a display width of 1080 and 90 percent, the width becomes 972 pixels.
            calculatedDialogWidth =
                deriveNewDimension(displayWidth.toFloat(), currentWidth.toFloat(), widthPercentageOfOriginal).toInt()
        }

        if (currentHeight != null) {
            calculatedDialogHeight =
                deriveNewDimension(displayHeight.toFloat(), currentHeight.toFloat(), heightPercentageOfOriginal).toInt()
        }

        refreshDialogDimension()
    }

    private fun refreshDialogDimension() {
        val dialog = dialog ?: return

        dialog.window?.setLayout(
            calculatedDialogWidth,
            calculatedDialogHeight
        )

        // Asks for a new layout pass so the new window size takes effect at once.
        dialog.window?.decorView?.requestLayout()
    }

    private fun deriveNewDimension(displayLength: Float, currentLength: Float, percentage: Float): Float {
        // -1 returns MATCH_PARENT, whose value is also -1; -2 keeps the current length; any other
        // value is a percent, so 50 on 2000 gives 1000.
        if (percentage == DIMENSION_MATCH_PARENT) {
            return ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
        }

        if(percentage == DIMENSION_UNCHANGED) {
            return currentLength
        }

        return displayLength * percentage / 100
    }

    /**
     * An inner class so that it can read webviewId and currentURL and post events through the
     * fragment; open so configureWebview can extend it.
     */
    open inner class OverlayWebViewClient : WebViewClient() {

        private val TAG = OverlayWebViewClient::class.java.simpleName
        /**
         * Delay, in milliseconds, for the callback posted in onPageStarted; onPageFinished clears
         * it.
         */
        private val PAGE_LOAD_TIMEOUT: Long = 30000

        private var interceptReq = false
        private var overlayHeader: String? = null
        private var overlayFooter: String? = null
        private var overlayBafHeader: String? = null
        private var hideAccessoriesScript: String? = null

        private val handler: Handler

        private var shouldRemoveAccessories: Boolean = false

        private fun configure() {

            // The script waits for DOMContentLoaded and then hides the first elements with the
            // header and footer class names and empties the first element with the third class
            // name.
            hideAccessoriesScript = "javascript:document.addEventListener(\"DOMContentLoaded\", function(event) {" +
                "document.getElementsByClassName('" + overlayHeader + "')[0].style.display = 'none';" +
                "document.getElementsByClassName('" + overlayFooter + "')[0].style.display = 'none';" +
                "var temp = document.getElementsByClassName('" + overlayBafHeader + "');" +
                "temp[0].innerHTML='';" +
                "});"
        }

        override fun shouldInterceptRequest(
            view: WebView,
            url: String
        ): WebResourceResponse? {
            // Both flags must be true for the script to be injected on each intercepted request.
            if (interceptReq) {
                if (shouldRemoveAccessories) {
                    // shouldInterceptRequest is called off the UI thread, so the script load is
                    // posted to the UI thread.
                    activity?.runOnUiThread {
                        view.loadUrl(hideAccessoriesScript!!)
                    }
                }
            }
            return super.shouldInterceptRequest(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (shouldRemoveAccessories) {
                // Injected at page start so its DOMContentLoaded listener is in place before that
                // event fires.
                view.loadUrl(hideAccessoriesScript!!)
            }

            handler.postDelayed({
            }, PAGE_LOAD_TIMEOUT)
        }

        private fun closeWebview(view: WebView) {

        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Passing null removes every pending callback and message on this handler, including
            // the timeout posted at page start.
            handler.removeCallbacksAndMessages(null)

            sendWebviewEvent(
                    MinMaxWebviewEvent(
                            webviewId,
                            WebviewEventType.LOADED,
                            JSONObject().put("webviewId", webviewId).put("url", url)
                    )
            )
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)

            val errorCode = JSONObject()
            // Error code and description are added only on API 23 and above; the failing URL is
            // always included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode.put("errorCode", error?.errorCode)
                errorCode.put("description", error?.description)
            }
            errorCode.put("failingUrl", request?.url)

            sendWebviewEvent(
                MinMaxWebviewEvent(
                    webviewId,
                    WebviewEventType.LOADERROR,
                    errorCode
                )
            )
        }

        /**
         * Web View crash callback.
         */
        override fun onRenderProcessGone(
            view: WebView?,
            detail: RenderProcessGoneDetail
        ): Boolean {

            // rendererPriorityAtExit is logged as the crash detail.
            Log.e(
                    this@OverlayMinMaxFragment.TAG,
                    "onRenderProcessGone ::  Stopping WebView crash :: Webview Id is :: $webviewId :: Crash Details are :: ${detail.rendererPriorityAtExit()}"
            )
            // The reported URL is currentURL, the initial URL argument, not whatever page was
            // showing when the renderer died.
            sendWebviewEvent(MinMaxWebviewEvent(webviewId, WebviewEventType.WEBVIEW_CRASH, JSONObject().put("webviewId", webviewId).put("url", currentURL)))
            if (view != null) {
                val parent = view.parent
                // The dead WebView is taken out of its parent before the overlay closes.
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
            onCloseButtonClicked()
            // Returning true tells the WebView framework the app has handled the loss of the
            // renderer, so the app process is not killed.
            return true
        }

        /**
         * should Override Url Loading operation is to change the behavior when user clicks on external links such as mailto: and tel:
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            try {
                if (url != null) {
                    // Returning true in both branches keeps the WebView from loading the link
                    // itself and hands it to an external app.
                    if (url.startsWith("mailto:")) {
                        val action = Intent.ACTION_SENDTO
                        val uri = Uri.parse(url)
                        val intent = Intent(action)
                        intent.data = uri
                        view.stopLoading()
                        startActivity(Intent.createChooser(intent, "Send email"))
                        return true
                    } else if (url.startsWith("tel:")) {
                        Intent(Intent.ACTION_DIAL).data = Uri.parse(url)
                        view.stopLoading()
                        // The link is started as ACTION_VIEW with the tel: URI.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    }
                }
            } catch (e : Exception) {
                // Any exception from building or starting an intent is logged, and the link then
                // falls back to the default handling below.
                Log.e(TAG, "shouldOverrideUrlLoading :: Got crash :: Crash")
                e.printStackTrace()
            }

            return super.shouldOverrideUrlLoading(view, url)
        }

        init {
            // Handler() binds to the looper of the creating thread; configureWebview creates this
            // client on the main thread.
            handler = Handler()
            // The script is built once, with the class-name fields as they are when the client is
            // created.
            configure()
        }
    }

    companion object {
        /**
         * Keys for the fragment's arguments Bundle, read in onCreate.
         */
        const val WEBVIEW_ID = "webviewid"
        const val ARG_INITIAL_URL = "currentURL"
        const val ARG_WEBVIEW_METADATA = "metadata"
        const val ARG_SHOULD_SHOW_CLOSE_BUTTON = "show_close"
        const val ARG_SHOULD_SHOW_MINIMIZE_BUTTON = "show_minimize"
        const val ARG_WIDTH_AS_PERCENTAGE = "width_percentage"
        const val ARG_HEIGHT_AS_PERCENTAGE = "height_percentage"
        const val ARG_CUSTOM_WEB_VIEW_CONFIG = "custom_web_view_config"
        /**
         * Sentinel percentages understood by deriveNewDimension, used in place of a real percent
         * in setDimensionAsPercentage or the size arguments.
         */
        const val DIMENSION_MATCH_PARENT = -1F
        const val DIMENSION_UNCHANGED = -2F
    }
}
