/*
 * Hosts a game page loaded from app files in a WebView and bridges it with native code. onCreate
 * configures the WebView, installs a client that recovers from a dead render process, exposes the
 * bridge object and then loads a URL built from the data extra. Page messages return through the
 * LudoCommunicateEventInterface callbacks, while lifecycle and back events are pushed into the
 * page with window.postMessage. The crash handler and isWebViewValid share isWebviewAvailable, so
 * no script reaches a WebView whose renderer is gone.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bralanor.coregame.R
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity

import com.google.gson.Gson

import org.json.JSONObject

import java.net.URLEncoder

class LudoWebViewActvity : AppCompatActivity(), LudoCommunicateEventInterface {
    /**
     * This receives the activity as its context during construction. The context is only read when
     * an event is sent, and that happens after onCreate.
     */
    private val sendBIEventUseCase: SendBIEventUseCase = SendBIEventUseCaseImpl(this)

    /**
     * This is true once the WebView is found in onCreate and false after its render process dies.
     */
    private var isWebviewAvailable: Boolean = false

    lateinit var webView: WebView

    companion object {
        val activeTables = hashSetOf<Long>()

        val TAG: String = LudoWebViewActvity::class.java.simpleName

        const val LUDO_CHANNEL_ID = 2006003
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ludo_web_view_actvity)
        // The splash image stays visible until the page reports LUDO_APP_LAUNCH, and then
        // onAppLaunched hides it.
        toggleSplashImage(true)

        webView = findViewById<WebView>(R.id.web)!!
        isWebviewAvailable = true
        webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            mediaPlaybackRequiresUserGesture = false
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        val m = webView.settings::class.java.getMethod("setAllowUniversalAccessFromFileURLs", Boolean::class.java)
        if (m != null) {
            m.invoke(webView.settings, true)
        }
        webView.settings.setDatabasePath(applicationContext.filesDir.absolutePath + "/databases")
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

            // Once the renderer is gone the WebView cannot be used again, so the flag is cleared
            // first to stop postNativeEvents from calling into it.
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                isWebviewAvailable = false
                // Returning false leaves the failure to the system's default handling instead of
                // the recovery below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false
                }
                if (detail != null && detail.didCrash()) {
                    Logger.e(TAG, "The WebView rendering process crashed.")
                } else {
                    Logger.e(TAG, "The WebView rendering process was killed by the system.")
                }
                val exception = Exception("RenderProcessGone: Ludo Webview crashed unexpectedly, try reloading")
                CrashlyticsUtility.logException(exception)
                // The data extra must hold ssId and currentTemplate.templateId, or getString
                // throws JSONException. The payload becomes
                // {"str3":{"templateId":...,"ssId":...}}, and because the key is not BI_EVENT,
                // SendBIEventUseCaseImpl adds event=ludo_webview_crash.
                intent.getStringExtra("data")?.let {
                    val metaData =
                        JSONObject().apply {
                            put(
                                "str3",
                                JSONObject().apply {
                                    val jsonObject = JSONObject(it)
                                    val ssId = jsonObject.getString("ssId")
                                    put("templateId", jsonObject.getJSONObject("currentTemplate")?.getString("templateId"))
                                    put("ssId", ssId)
                                },
                            )
                        }

                    sendBIEventUseCase.sendEvent("ludo_webview_crash", metaData.toString())
                }

                // Returning true tells WebView that the app handled the loss, so the process keeps
                // running. The dead view is detached and destroyed first.
                if (view == null) return true

                val viewParent: ViewParent? = view.parent
                if (viewParent != null) {
                    try {
                        (viewParent as ViewGroup).removeView(view)
                        view.destroy()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The original data extra goes back as dataForLudo alongside
                // HAS_CRASHED_LUDO_WEBVIEW. REORDER_TO_FRONT with SINGLE_TOP brings an existing
                // activity forward instead of stacking a new one.
                val newIntent =
                    DynamicFeatureCommunicator.RNIntent.apply {
                        putExtra("HAS_CRASHED_LUDO_WEBVIEW", true)
                        putExtra("dataForLudo", intent.getStringExtra("data"))
                        flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                Logger.e(TAG, "${newIntent.extras}$newIntent")
                startActivity(newIntent)
                finish()
                Logger.e(TAG, "finish")
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        // The bridge is exposed to page scripts as window.LudoInterface. It is added before
        // launchGameTable loads the URL, so the page can call it from its first load, and this
        // activity serves as both context and callback.
        webView.addJavascriptInterface(
            LudoWebInterface(this, this, sendBIEventUseCase),
            "LudoInterface",
        )
        launchGameTable()
    }

    /**
     * The data extra must be a JSON object holding dockerId, currentTemplate, activeroomid and
     * gtconfig. getString throws for any missing key and returns nested objects as their JSON
     * text.
     */
    @SuppressLint("HardwareIds")
    private fun launchGameTable() {
        Logger.d(TAG, JSONObject("${intent.getStringExtra("data")}").optString("dockerId"))

        val dockerId = JSONObject("${intent.getStringExtra("data")}").getString("dockerId")
        val currentTemplate = JSONObject("${intent.getStringExtra("data")}").getString("currentTemplate")
        val activeroomid = JSONObject("${intent.getStringExtra("data")}").getString("activeroomid")
        val gtconfig = JSONObject("${intent.getStringExtra("data")}").getString("gtconfig")
        val isCrashRelaunch = intent.getBooleanExtra("IS_CRASH_RELAUNCH", false)

        Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        // The parameters follow #/, so they reach the page's hash route rather than the file path.
        // Each value is URL-encoded as UTF-8: a gtconfig of {"a":1} becomes %7B%22a%22%3A1%7D, and
        // a null currentState becomes an empty geoLocation.
        val urlPath =
            StringBuffer("file:///" + filesDir + "/ludo/build/index.html#/")
                .append("?ssId=" + URLEncoder.encode(PreferenceManager.getInstance().getSSID(), "UTF-8"))
                .append("&userId=" + URLEncoder.encode("${PreferenceManager.getInstance().userId}", "UTF-8"))
                .append("&dockerId=" + dockerId.let { URLEncoder.encode(it, "UTF-8") })
                .append("&currentTemplate=" + currentTemplate.let { URLEncoder.encode(it, "UTF-8") })
                .append("&activeroomid=" + activeroomid.let { URLEncoder.encode(it, "UTF-8") })
                .append("&gtconfig=" + gtconfig.let { URLEncoder.encode(it, "UTF-8") })
                .append(
                    "&geoLocation=" + URLEncoder.encode(PreferenceManager.getInstance().currentState ?: "", "UTF-8"),
                ).append("&isCrashRelaunch=" + isCrashRelaunch.let { URLEncoder.encode(it.toString(), "UTF-8") })
                .also {
                    Logger.d(TAG, it.toString())
                }

        webView.loadUrl(urlPath.toString())
    }

    /**
     * JavascriptInterface calls arrive on a background thread. The splash change and the script
     * call are therefore posted to the main looper, where view and WebView calls must run.
     */
    override fun onAppLaunched(
        key: String,
        payload: String,
    ) {
        Logger.d(TAG, "Ludo GameTable launch flow -->  onAppLaunched$payload")
        Handler(Looper.getMainLooper()).post {
            toggleSplashImage(false)
            postNativeEvents("LUDO_APP_LAUNCH_RECEIVED")
        }
    }

    /**
     * The exit payload is forwarded to React Native under NativeToJSHandlerLudo. The activity then
     * finishes and brings RNActivity to the front, reusing an existing instance.
     */
    override fun onExitCode(
        key: String,
        payload: String,
    ) {
        val data = NativeToJSHandlerModel().also {
            it.key = "LUDO_EXIT_CODE"
            it.payload = payload
        }
        val messageKey = "NativeToJSHandlerLudo"
        Logger.d(TAG, "onExitCode $messageKey LUDO_EXIT_CODE")
        RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerLudo", Gson().toJson(data))
        finish()
        Intent(this, RNActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }.also {
            startActivity(it)
        }
        Logger.d(TAG, "back to parent lobby flow -->  onExitCode$payload")
    }

    override fun onPause() {
        super.onPause()
        postNativeEvents("onPause")
    }

    override fun onResume() {
        super.onResume()
        postNativeEvents("onResume")
    }

    /**
     * super is not called, so Back never closes the activity. The page only receives
     * Native_onBackPressed.
     */
    override fun onBackPressed() {
        postNativeEvents("onBackPressed")
    }

    override fun onDestroy() {
        val viewParent: ViewParent? = webView.parent
        if (viewParent != null) {
            try {
                (viewParent as ViewGroup).removeView(webView)
                webView.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
    }

    /**
     * For arg onPause this runs
     * window.postMessage({"key":"Native_onPause","payload":{"message":""}},'*'), where the JSON
     * text serves as a JavaScript object literal. The result callback ignores the returned value.
     */
    private fun postNativeEvents(arg: String) {
        val metaData =
            JSONObject().apply {
                put("key", "Native_${arg}")
                put(
                    "payload",
                    JSONObject().apply {
                        put("message", "")
                    },
                )
            }
        if (isWebViewValid(webView)) {
            webView.evaluateJavascript("window.postMessage($metaData,'*')") {
            }
        }
    }

    private fun toggleSplashImage(isShow: Boolean) {
        findViewById<ImageView>(R.id.splashImg)?.run {
            visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * postNativeEvents sends nothing unless every check passes. Events raised during teardown or
     * after the renderer is lost are therefore dropped.
     */
    fun isWebViewValid(webView: WebView?): Boolean {
        // Check if WebView is null
        if (webView == null) {
            return false
        }
        if (!isWebviewAvailable) {
            return false
        }
        // Check if WebView is attached to any window
        if (!webView.isAttachedToWindow) {
            return false
        }

        // Check if the context is an activity and if it is still active
        val context = webView.context
        if (context is Activity) {
            val activity = context
            if (activity.isFinishing || activity.isDestroyed) {
                return false
            }
        }

        return true
    }
}
