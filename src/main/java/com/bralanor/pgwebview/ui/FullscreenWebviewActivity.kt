/*
 * Hosts a full-screen WebView whose URL, look, asset overrides and animations come from the
 * launching Intent. The WebView reports lifecycle, page and error events by posting
 * FullscreenWebviewEvent objects on the default EventBus, and takes commands as FullscreenReqEvent
 * objects. Commands are received only between onStart and onStop, while the activity is
 * registered. onCreate runs getConfig, then configure, then initialize, and then starts the first
 * load. The nested WebClient reads and writes the activity's fields (url, interceptReq,
 * customWebviewResponse, progressDialog) to serve bundled assets, clear history and dismiss the
 * loading dialog. File-chooser callbacks are kept in fields until onActivityResult completes them.
 */
package com.bralanor.pgwebview.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.WindowCompat

import com.bralanor.pgwebview.communication.WebviewRequestEventHandler
import com.bralanor.pgwebview.communication.internal.eventbus.event.FullscreenReqEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.FullscreenWebviewEvent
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
import org.json.JSONException
import org.json.JSONObject

/**
 * Members are used in this order: getConfig fills the configuration fields, configure creates
 * webview and progressDialog, and initialize attaches the clients; WebClient and the request
 * helpers expect all three to have run.
 */
class FullscreenWebviewActivity : AppCompatActivity(){

    /**
     * Assigned only in configure. If the PGWebView constructor or its setup throws, the field
     * stays uninitialized, so onCreate, finish and onDestroy check ::webview.isInitialized before
     * using it.
     */
    internal lateinit var webview: PGWebView
    /**
     * WebClient sets this false in onPageStarted and true in onReceivedError.
     */
    internal var webviewLoadError = false
    /**
     * While false, shouldInterceptRequest skips the request-tracking branch (the DOMContentLoaded
     * injection and SHOULD_INTERCEPT_REQUEST events) and returns the base result.
     */
    internal var interceptReq = false
    /**
     * Read from the "isBackGroundTransparent" extra (default false); unHideParentLayout uses it to
     * choose between white and transparent backgrounds.
     */
    var isBackGroundTransparent = false
    /**
     * Starts as the launch address. WebClient.onPageFinished overwrites it with each finished
     * page, and shouldInterceptRequest compares request URLs against it.
     */
    internal var url: String? = null
    /**
     * Taken from the "id" extra, or "" when that extra is absent; tags the outgoing events and
     * selects the JavaScript interfaces in initialize.
     */
    internal var webviewId = ""
    /**
     * While true, dispatchTouchEvent swallows every touch before it reaches any view.
     */
    var inProgress = false;
    private var mCameraPhotoPath: String? = null
    /**
     * Output location given to the camera intent by the openFileChooser overload.
     */
    private var mCapturedImageURI: Uri? = null
    /**
     * Pending callback from onShowFileChooser. It must receive exactly one value and then be
     * cleared, either on launch failure or in onActivityResult, so the page can open another
     * chooser.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * JSON text of the "metadata" extra. It falls back to an empty JSON object, so optBoolean
     * yields false when the extra is missing.
     */
    private var webviewMetaData = ""
    /**
     * When true, configure removes session cookies before the WebView is created.
     */
    private var clearPreviousSession = false
    internal val TAG = "FullscreenWebviewActivity"
    /**
     * Request code shared by both chooser paths, so onActivityResult can tell their results apart
     * from other activity results.
     */
    private val FILECHOOSER_RESULTCODE = 2888
    private val shouldHandleBack = true
    /**
     * Parsed from the "webviewConfig" extra in getConfig. It must be set before configure hands it
     * to the WebView.
     */
    private lateinit var webViewConfiguration: WebViewConfiguration
    /**
     * When this is non-null and its override flag is set, WebClient answers requests from bundled
     * assets instead of the network.
     */
    internal var customWebviewResponse: CustomWebviewResponse? = null
    /**
     * Compared exactly with "portrait"; any other value, including null, gives landscape in
     * setOrientation.
     */
    private var orientation: String? = null
    /**
     * Created in configure. It is dismissed once progress reaches 100, or in onPageFinished when
     * the network is available.
     */
    internal lateinit var progressDialog: ProgressDialog
    /**
     * Root content view that holds the WebView. onRenderProcessGone checks whether the WebView is
     * still its child.
     */
    internal lateinit var webViewLayout: RelativeLayout
    /**
     * Comes from the metadata's "isEntryAnimationRequired"; configure applies
     * entryAnimationResource when it is set.
     */
    private var isEntryAnimationRequired: Boolean = false
    private var entryAnimationResource: Int = 0
    /**
     * Both exit fields come from a CLOSE request's payload and are applied after super.finish().
     */
    private var exitAnimationResource: Int = 0
    private var isExitAnimationRequired: Boolean = false

    /**
     * Reads the history state and reports it to the requester's id as a CANGOBACK event carrying
     * {"value": true|false}. The value stays false if the read is interrupted. It runs from
     * onRequest on the main thread, which WebView access needs.
     */
    private fun canGoBack(id: String): Boolean {
        var value = false
        try {
            value = webview.canGoBack()
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
        }
        val event = FullscreenWebviewEvent(id, WebviewEventType.CANGOBACK, JSONObject().put("value", value))
        sendWebviewEvent(event)
        return value
    }

    /**
     * Same as canGoBack, but for forward history, reported as a CANGOFORWARD event.
     */
    private fun canGoForward(id: String): Boolean {
        var value = false
        try {
            value = webview.canGoForward()
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
        }
        val event = FullscreenWebviewEvent(id, WebviewEventType.CANGOFORWARD, JSONObject().put("value", value))
        sendWebviewEvent(event)
        return value
    }

    /**
     * Builds the view tree: an optional session-cookie purge, a transparent RelativeLayout, and
     * the PGWebView with its configuration. If construction fails it finishes and returns without
     * posting CREATED, so onCreate must check webview before going on. On success it attaches the
     * WebView full-size, then shows a non-cancelable loading dialog and the entry transition.
     */
    @SuppressLint("ClickableViewAccessibility", "NewApi")
    private fun configure() {

        if (clearPreviousSession) {
            CookieManager.getInstance().removeSessionCookies(null)
        }
        webViewLayout = RelativeLayout(this)
        // Colour 0 is fully transparent ARGB, so nothing is painted behind the page until
        // unHideParentLayout picks a colour.
        webViewLayout.setBackgroundColor(0)

        try {
            webview = PGWebView(this, webViewLayout)
            webview.setupWebviewConfiguration(webViewConfiguration);
            Log.d(TAG, "" + webview)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
            return
        }

        // CREATED is posted before the clients and JavaScript interfaces are attached and before
        // any load starts.
        sendWebviewCreatedEvent()

        // On press and release, the WebView takes focus if it lacks it. Returning false lets the
        // WebView still handle the touch itself.
        webview.setOnTouchListener(View.OnTouchListener { v, event ->
            val action = event.action
            when (action) {

                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {

                    if (!v.hasFocus()) {
                        v.requestFocus()
                    }
                }
            }
            false
        })

        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        webview.setBackgroundColor(0)
        webViewLayout.setBackgroundColor(0)
        webViewLayout.addView(webview, rlp)

        progressDialog = ProgressDialog(this, AlertDialog.THEME_TRADITIONAL)
        progressDialog.setMessage("Loading ...")
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)

        // The dialog is not shown once the activity is finishing; any exception from show() is
        // printed and ignored.
        if (!isFinishing) {
            try {
                progressDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Entry animation for this activity, with 0 so no exit animation is set for the activity
        // below.
        if (isEntryAnimationRequired) {
            overridePendingTransition(entryAnimationResource, 0)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        @SuppressLint("SimpleDateFormat") val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        Log.d("imagefile", "image: $imageFile")
        return imageFile
    }

    /**
     * Runs the script as a "javascript:" URL on the UI thread. No result is returned, so the
     * script itself must report back to the caller if one is needed.
     */
    private fun evaluateJS(id: String, js: String) {

        runOnUiThread { webview.loadUrl("javascript:$js") }
    }

    /**
     * Reads every launch setting from the Intent. url falls back from the "url" extra to the
     * Intent's data string, and then to "", so it is never null afterwards. For example, with no
     * "url" extra and no data, url is "".
     */
    @Throws(JSONException::class)
    private fun getConfig() {
        val intent = intent
        var data = intent.getStringExtra("url")
        url = data

        if (data == null) {
            val uri = intent.data
            url = uri?.toString() ?: ""
        }
        isBackGroundTransparent = intent.getBooleanExtra("isBackGroundTransparent", false)

        orientation = intent.getStringExtra("orientation")
        data = intent.getStringExtra("id")
        webviewId = data ?: ""
        customWebviewResponse = Gson().fromJson(intent.getStringExtra("webviewResponse"), object : TypeToken<CustomWebviewResponse>() {

        }.type)
        webViewConfiguration = Gson().fromJson(intent.getStringExtra("webviewConfig"), object : TypeToken<WebViewConfiguration>() {

        }.type)

        try {
            // Any failure while parsing the metadata is logged, and isEntryAnimationRequired stays
            // false.
            webviewMetaData = intent.getStringExtra("metadata") ?: JSONObject().toString()
            isEntryAnimationRequired = JSONObject(webviewMetaData).optBoolean("isEntryAnimationRequired")
        } catch (ex: Exception) {
            Log.e(TAG, "getConfig :: Exception while getting the MetaData using the JSON Object")
        }

        // The metadata is parsed again only when the flag is set. optInt gives 0 if
        // "entryAnimationResource" is missing.
        if (isEntryAnimationRequired) {
            entryAnimationResource = JSONObject(webviewMetaData).optInt("entryAnimationResource")
        }
    }

    /**
     * Delegates to goBackWebView; the id is not used for routing.
     */
    private fun goBack(id: String) {
        goBackWebView()
    }

    /**
     * Moves back in history if it can. Otherwise it posts CLOSED and finishes, and finish posts
     * FINISH as well, so listeners see CLOSED followed by FINISH.
     */
    private fun goBackWebView() {
        if (webview.canGoBack()) {
            Log.i(TAG, "BACK BUTTON : can go back")
            webview.goBack()

        } else {
            Log.i(TAG, "BACK BUTTON : can not go back, Finish")
            sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.CLOSED))
            finish()
        }
    }

    /**
     * Posts the navigation to the UI thread; nothing is reported back when there is no forward
     * history.
     */
    private fun goForward(id: String) {
        runOnUiThread { webview.goForward() }
    }

    /**
     * This method hides ProgressDialog
     */
    private fun hideProgressDialog() {
        if (progressDialog.isShowing) progressDialog.hide()
    }

    /**
     * Hides the system bars. On API 30 and above it draws edge-to-edge and uses
     * WindowInsetsControllerCompat; below that it uses the older systemUiVisibility immersive
     * flags. onWindowFocusChanged calls it each time focus returns, so the bars are hidden again
     * after they reappear.
     */
    private fun hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val decorView: View
            val windowInsetsControllerCompat: WindowInsetsControllerCompat
            val window = window
            decorView = window.decorView
            val i = Build.VERSION.SDK_INT
            windowInsetsControllerCompat = if (i >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat(window, decorView)
            } else if (i >= Build.VERSION_CODES.O) {
                WindowInsetsControllerCompat(window, decorView)
            } else if (i >= Build.VERSION_CODES.M) {
                @Suppress("DEPRECATION")
                WindowInsetsControllerCompat(window, decorView)
            } else {
                @Suppress("DEPRECATION")
                WindowInsetsControllerCompat(window, decorView)
            }
            windowInsetsControllerCompat.hide(7)

            // A swipe from the edge shows the bars only for a moment; they then hide again without
            // another call here.
            windowInsetsControllerCompat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            // The LAYOUT_* flags lay the content out as if the bars were already hidden. IMMERSIVE
            // keeps them hidden until the user swipes.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    /**
     * Creates the WebClient and chrome client, flushes cookies, and adds the JavaScript interfaces
     * registered for webviewId. onCreate calls it before the first loadUrl, so the first load
     * already goes through both clients, and the interfaces are present from the first page.
     */
    @SuppressLint("JavascriptInterface")
    private fun initialize() {
        val yourWebview = WebClient(this)
        val chromeClient = object : WebChromeClient() {

            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                // Writes console output as "message @ line N: source" under the webViewConsole
                // tag.
                Log.i("webViewConsole", String.format("%s @ line %d: %s", cm.message(), cm.lineNumber(), cm.sourceId()))
                return super.onConsoleMessage(cm)
            }

            @SuppressLint("NewApi")
            override fun onPermissionRequest(request: PermissionRequest) {
                Log.d("", "onPermissionRequest")
                request.grant(request.resources)
            }

            // Dismisses the loading dialog once progress reaches 100; dismiss exceptions are
            // printed and ignored.
            override fun onProgressChanged(view: WebView, progress: Int) {

                if (progress >= 100) {
                    if (progressDialog.isShowing) {
                        try {
                            progressDialog.dismiss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            // Keeps the callback and launches the platform chooser intent built from the page's
            // params. Returning true means the activity now owns the callback and must complete it
            // in onActivityResult. If the launch fails, the callback gets null right away and
            // false is returned.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                Log.e(TAG, "onShowFileChooser :: File chooser has been called fro chrome client...")
                mFilePathCallback = filePathCallback
                try {
                    val takePictureIntent = fileChooserParams.createIntent()
                    startActivityForResult(takePictureIntent, FILECHOOSER_RESULTCODE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mFilePathCallback!!.onReceiveValue(null)
                    mFilePathCallback = null
                    return false;

                }
                return true

            }

            // A plain overload, not an override, used by the three-argument openFileChooser. It
            // builds a chooser that picks an image through GET_CONTENT and also offers a camera
            // capture. The capture is written to Pictures/AndroidExampleFolder as
            // IMG_<currentTimeMillis>.jpg, for example IMG_1000.jpg. Any exception is shown to the
            // user in a toast.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String? = "") {
                mUploadMessage = uploadMsg
                try {
                    val imageStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder")

                    if (!imageStorageDir.exists()) {
                        imageStorageDir.mkdirs()
                    }

                    val file = File(imageStorageDir.toString() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg")
                    mCapturedImageURI = Uri.fromFile(file) // save to the private variable
                    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI)

                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "image/*"

                    val chooserIntent = Intent.createChooser(i, "Image Chooser")
                    // EXTRA_INITIAL_INTENTS lists the camera intent next to the content pickers in
                    // one chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))

                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE)
                } catch (e: Exception) {
                    Toast.makeText(baseContext, "Exception:$e", Toast.LENGTH_LONG).show()
                }

            }

            // Forwards to the two-argument overload and ignores the capture hint.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                openFileChooser(uploadMsg, acceptType)
            }
        }
        // Flushes cookies before the clients are attached and the first page loads.
        CookieSyncManager.getInstance().sync()
        // A null list means no JavaScript interfaces are registered for this webviewId, and none
        // are added.
        val jsInterfaceList = com.bralanor.pgwebview.communication.WebviewRequestEventHandler.getJsInterfaceList(webviewId)
        jsInterfaceList?.forEach { jsInterface ->
            webview.addJavascriptInterface(jsInterface.jsClass, jsInterface.jsName)
        }

        webview.webViewClient = yourWebview
        webview.setWebChromeClient(chromeClient)
    }

    /**
     * The history URL is null; mimeType and encoding are passed exactly as received, even when
     * empty.
     */
    private fun loadData(id: String, data: String, mimeType: String, encoding: String, baseUrl: String) {
        runOnUiThread { webview.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null) }
    }

    private fun loadFile(id: String, filePath: String) {
        runOnUiThread { webview.loadUrl(filePath) }
    }

    /**
     * mimeType and encoding are null, so the WebView uses its defaults (text/html).
     */
    private fun loadHtml(id: String, html: String, baseUrl: String) {
        runOnUiThread { webview.loadDataWithBaseURL(baseUrl, html, null, null, null) }
    }

    private fun loadUrl(id: String, url: String) {
        runOnUiThread { webview.loadUrl(url) }
    }

    private fun reload(id: String) {
        runOnUiThread { webview.reload() }
    }

    private fun sendWebviewCreatedEvent() {
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.CREATED))
    }

    /**
     * Posts to the default EventBus for any FullscreenWebviewEvent subscribers; nothing in this
     * file listens for these events.
     */
    internal fun sendWebviewEvent(event: FullscreenWebviewEvent) {
        EventBus.getDefault().post(event)
    }

    /**
     * Treats "resId" as an ARGB colour int; a missing key gives 0, which is transparent. A null
     * payload throws at the !! and is logged, and the background is left unchanged.
     */
    private fun setBackgroundColor(id: String, data: JSONObject?) {
        try {
            val resId = data!!.optInt("resId")
            webview.setBackgroundColor(resId)
        } catch (e: Exception) {
            Log.e(TAG, "setBackgroundColor :: Exception while parsing the Resource Id")
            e.printStackTrace()
        }
    }

    /**
     * "resId" is a drawable resource; a missing key gives 0, and setBackgroundResource(0) removes
     * the background. A null payload is caught and logged.
     */
    private fun setBackgroundResource(id: String, data: JSONObject?) {
        try {
            val resId = data!!.optInt("resId")
            webview.setBackgroundResource(resId)
        } catch (e: Exception) {
            Log.e(TAG, "setBackgroundResource :: Exception while parsing the Resource Id")
            e.printStackTrace()
        }
    }

    /**
     * Matching is exact and case-sensitive: "portrait" locks portrait, while "Portrait", any other
     * text or null locks landscape.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setOrientation() {

        try {
            requestedOrientation = if ("portrait" == orientation) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message).setPositiveButton("Ok", null).show()
    }

    private fun stopLoading(id: String) {
        runOnUiThread { webview.stopLoading() }
    }

    /**
     * Called from onPageFinished once the page has loaded. It paints the WebView white, or makes
     * both the WebView and its layout transparent when a transparent background was requested.
     */
    internal fun unHideParentLayout(view: WebView) {
        Log.e(TAG, "unHideParentLayout :: Setting Background Color :: $isBackGroundTransparent");
        if (!isBackGroundTransparent) {
            view.setBackgroundColor(Color.WHITE)
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
            webViewLayout.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Returning true marks the touch as consumed, so neither the WebView nor any other view
     * receives it while inProgress is set.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (inProgress) return true
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Dismisses the dialog only if configure created it and finishing has not already begun. Each
     * call posts FINISH with the current URL, or "" when the WebView was never created or has no
     * URL, even if the activity is already finishing. The exit transition is applied after
     * super.finish().
     */
    override fun finish() {

        if (!isFinishing) {
            if (::progressDialog.isInitialized && progressDialog.isShowing) progressDialog.dismiss()
        }
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.FINISH, JSONObject().put("webviewId", webviewId).put("url", (if (::webview.isInitialized) webview.url else null)
                ?: ""), true))
        super.finish()

        // 0 means no enter animation for the activity that comes back into view;
        // exitAnimationResource animates this one out.
        if (isExitAnimationRequired) {
            overridePendingTransition(0, exitAnimationResource)
        }
    }

    /**
     * Here we listen to open gallery or camara to upload file
     * actionhandle and file handle
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // ON_ACTIVITY_RESULT is posted for every result, not only chooser results. With no extras,
        // the intentDataInJSON value is null, and org.json's put drops a null key, so that key is
        // left out.
        super.onActivityResult(requestCode, resultCode, intent)
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.ON_ACTIVITY_RESULT, JSONObject().put("webviewId", webviewId).put("url", webview.url
                ?: "").put("requestCode", requestCode).put("resultCode", resultCode).put("intentDataInJSON", intent?.extras?.let { WebviewUtil.convertBundleToJson(it) }), true))


        // Only chooser results reach mFilePathCallback. On OK, parseResult turns the returned
        // Intent into a Uri array. Any other result code on this request goes to the branch below.
        if (requestCode == FILECHOOSER_RESULTCODE && resultCode == RESULT_OK) {
            if (intent == null) {
                //capture image
                mFilePathCallback?.onReceiveValue(null)
                mFilePathCallback = null
            } else {
                if (mFilePathCallback != null) {
                    // parseResult reads the chosen Uri or Uris from the returned Intent.
                    val results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                    mFilePathCallback!!.onReceiveValue(results)
                    mFilePathCallback = null
                }
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
            // The chooser was cancelled; release the callback so the page can open it again
            mFilePathCallback!!.onReceiveValue(null)
            mFilePathCallback = null
        }
    }
    /**
     * called only if back button is pressed
     */
    override fun onBackPressed() {
        // Neither calls super nor navigates. It only posts ON_BACK_PRESSED, so the page moves back
        // or closes only when a GOBACK or CLOSE request arrives in response.
        Log.i(TAG, "BACK CLICKED")
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.ON_BACK_PRESSED, JSONObject().put("webviewId", webviewId).put("url", webview.url
                ?: ""), true))
    }

    /**
     * The window is set up before super.onCreate and setContentView, because a window feature must
     * be requested before the content is set. The steps then run in order: getConfig, ON_CREATE,
     * configure, orientation, content view, initialize, first load. Since url is never null after
     * getConfig, a load always starts, with "" when no address was supplied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        getConfig()
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.ON_CREATE, JSONObject().put("webviewId", webviewId).put("url", url), true))

        configure()
        // configure has already called finish() here, so no view, clients or load are set up.
        if (!::webview.isInitialized) return
        setOrientation()
        setContentView(webViewLayout)
        AndroidBug5497Workaround.assistActivity(this)
        initialize()
        url?.let {
            webview.loadUrl(it)
        }
    }

    /**
     * Destroys the WebView before super.onDestroy. ON_DESTROY is posted last, after the base
     * teardown.
     */
    override fun onDestroy() {
        if (::webview.isInitialized) webview.destroy()
        super.onDestroy()
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.ON_DESTROY, JSONObject().put("webviewId", webviewId).put("url", (if (::webview.isInitialized) webview.url else null)
                ?: ""), true))
    }

    /**
     * Only the Intent's data URI is used; extras are ignored. A relaunch without data keeps the
     * current page, and one with data loads it into the existing WebView.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        if (data == null) {
            return
        }
        val data1 = data.toString()
        webview.loadUrl(data1)
    }

    /**
     * Posts ON_PAUSE with the WebView's current URL, or "" when it has none.
     */
    override fun onPause() {
        super.onPause()
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.ON_PAUSE, JSONObject().put("webviewId", webviewId).put("url", webview.url
                ?: ""), true))
    }

    /**
     * MAIN_ORDERED delivers on the main thread and always queues, so a poster on the main thread
     * is never re-entered and WebView calls here run on the UI thread. Every received
     * FullscreenReqEvent is acted on; event.id is only passed through to the helpers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @Throws(JSONException::class)
    fun onRequest(event: FullscreenReqEvent) {
        Log.e(TAG, "onRequested $event")
        when (event.webReqEventType) {

            WebReqEventType.LOADFILE -> {
                // org.json getString throws JSONException when the key is missing. The ?: ""
                // fallback only covers a null payload, for example giving loadFile("").
                val loadFileUrl = event.payload?.getString("filePath") ?: ""
                loadFile(event.id, loadFileUrl)
            }

            WebReqEventType.LOADURL -> {
                val obtainedUrl = event.payload?.getString("url") ?: ""
                loadUrl(event.id, obtainedUrl)

            }

            // Both keys are needed: a payload with "html" but no "baseUrl" throws before anything
            // loads.
            WebReqEventType.LOADHTML -> {
                val html = event.payload?.getString("html") ?: ""
                val baseUrl = event.payload?.getString("baseUrl") ?: ""
                loadHtml(event.id, html, baseUrl)
            }

            // All four keys must be present in a non-null payload; a null payload loads "" with
            // empty mimeType, encoding and baseUrl.
            WebReqEventType.LOADDATA -> {
                val data = event.payload?.getString("data") ?: ""
                val mimeType = event.payload?.getString("mimeType") ?: ""
                val encoding = event.payload?.getString("encoding") ?: ""
                val baseUrl = event.payload?.getString("baseUrl") ?: ""
                loadData(event.id, data, mimeType, encoding, baseUrl)
            }
            WebReqEventType.EXECUTESCRIPT -> {
                val obtainedJs = event.payload?.getString("script") ?: ""
                evaluateJS(event.id, obtainedJs)
            }
            // A null payload makes the !! throw. The exception is logged, and the activity stays
            // open.
            WebReqEventType.CLOSE -> {
                try {
                    isExitAnimationRequired = event.payload?.optBoolean("isExitAnimationRequired")!!
                    // optInt gives 0 when the key is missing.
                    exitAnimationResource = event.payload.optInt("exitAnimationResource")
                    finish()
                } catch (ex: Exception) {
                    Log.e(TAG, "onRequest :: Close Request Exception ...")
                }
            }

            WebReqEventType.GOBACK -> goBack(event.id)
            WebReqEventType.GOFORWARD -> goForward(event.id)
            WebReqEventType.RELOAD -> reload(event.id)
            WebReqEventType.STOPLOADING -> stopLoading(event.id)
            // The returned Boolean is discarded; the answer reaches the requester only through the
            // posted event.
            WebReqEventType.CANGOBACK -> canGoBack(event.id)
            WebReqEventType.CANGOFORWARD -> canGoForward(event.id)
            WebReqEventType.SETBACKGROUNDRESOURCE -> setBackgroundResource(event.id, event.payload)
            WebReqEventType.SETBACKGROUNDCOLOR -> setBackgroundColor(event.id, event.payload)
            else -> {
            }
        }
    }

    /**
     * Posts ON_RESTART with the url field, which by now holds the last finished page.
     */
    override fun onRestart() {
        super.onRestart();
        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.ON_RESTART, JSONObject().put("webviewId", webviewId).put("url", url), true))
    }

    /**
     * Posts ON_RESUME with the url field, not the WebView's live URL.
     */
    override fun onResume() {
        super.onResume()

        sendWebviewEvent(FullscreenWebviewEvent(webviewId, WebviewEventType.ON_RESUME, JSONObject().put("webviewId", webviewId).put("url", url), true))
    }

    /**
     * Registration here, paired with unregistration in onStop, keeps each register matched by one
     * unregister. Requests posted while the activity is stopped are not delivered to it.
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
     * Runs hideSystemUI each time the window gets focus, so the bars are hidden again after
     * dialogs or other windows.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Holds the activity directly and reads and writes its fields, so it is used only by this
     * activity's WebView.
     */
    class WebClient(private val activity: FullscreenWebviewActivity) : WebViewClient() {

        /**
         * Set when a request's URL equals activity.url. The request after that one clears it and
         * injects a DOMContentLoaded listener that calls Android.documentLoaded() in the page.
         */
        private var loadHtml: Boolean = false

        /**
         * Serves the request from the bundled assets when a custom response override is configured.
         */
        @SuppressLint("NewApi")
        override fun shouldInterceptRequest(view: WebView, webResourceRequest: WebResourceRequest): WebResourceResponse? {
            // The asset path is customAssetFileName followed by the URL path. For example, "www"
            // and "/css/app.css" give "www/css/app.css", served with the MIME type found for
            // "app.css". ".ico" requests and missing assets return the base result, so the WebView
            // loads them normally.
            val customWebviewResponse = activity.customWebviewResponse
            if (customWebviewResponse != null) {
                if (customWebviewResponse.webViewResponseOverrideRequired) {
                    // Returns null, letting the WebView load normally, once the activity is
                    // finishing.
                    if (activity.isFinishing) {
                        return null
                    }

                    val assetManager = activity.assets
                    try {
                        val localPath = webResourceRequest.url.path
                        Log.d(activity.TAG, "shouldInterceptRequest() :: localPath is $localPath")
                        if (localPath!!.endsWith(".ico")) {
                            return null
                        }
                        val `is` = assetManager.open(customWebviewResponse.customAssetFileName + localPath)
                        if (`is` != null) {
                            val fileName = localPath.substring(localPath.lastIndexOf("/") + 1)
                            val mimeType = WebviewUtil.getMimeType(fileName)
                            return WebResourceResponse(mimeType, "UTF-8", `is`)
                        }
                    } catch (ioe: IOException) {
                        ioe.printStackTrace()
                        ioe.printStackTrace()
                        return super.shouldInterceptRequest(view, activity.url)
                    }

                    return super.shouldInterceptRequest(view, activity.url)

                }
            }

            // This callback runs off the UI thread, so the script load below is posted with
            // runOnUiThread.
            if (!activity.interceptReq) {
                return super.shouldInterceptRequest(view, webResourceRequest)
            }
            Log.i("interceptURL", webResourceRequest.url.toString())
            if (loadHtml) {
                loadHtml = false
                activity.runOnUiThread {
                    try {
                        activity.webview.loadUrl("javascript:document.addEventListener('DOMContentLoaded', function(event) { Android.documentLoaded();});")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        activity.sendWebviewEvent(FullscreenWebviewEvent(activity.webviewId, WebviewEventType.EXCEPTION, JSONObject().put("errorCode", "WEBVIEW_URL_ERROR_CODE").put("errorMsg", "PGWebview Exception - Error while loading the Url."), false))
                    }
                }
            }
            // The flag is set after the check above, so the listener is injected on the request
            // that follows the main document's.
            if (webResourceRequest.url.toString() == activity.url) {
                loadHtml = true
            }
            // Posts SHOULD_INTERCEPT_REQUEST and then returns the base result, so tracking never
            // changes what the WebView loads.
            activity.sendWebviewEvent(FullscreenWebviewEvent(activity.webviewId, WebviewEventType.SHOULD_INTERCEPT_REQUEST, JSONObject().put("webviewId", activity.webviewId).put("url", view.url), true))
            return super.shouldInterceptRequest(view, webResourceRequest)

        }

        /**
         * Serves the request from the bundled assets when a custom response override is configured.
         */
        override fun shouldInterceptRequest(view: WebView?, requestUrl: String?): WebResourceResponse? {
            // String form of the same asset mapping, without the ".ico" exclusion. Every path that
            // does not produce an asset response returns the base result.
            val customWebviewResponse = activity.customWebviewResponse
            if (customWebviewResponse != null) {
                if (customWebviewResponse.webViewResponseOverrideRequired) {
                    if (activity.isFinishing) {
                        return null
                    }

                    val assetManager = activity.assets
                    try {
                        val localPath = Uri.parse(requestUrl).path
                        Log.d(activity.TAG, "shouldInterceptRequest() :: localPath is $localPath")
                        val `is` = assetManager.open(customWebviewResponse.customAssetFileName + localPath)
                        if (`is` != null) {
                            val fileName = localPath!!.substring(localPath.lastIndexOf("/") + 1)
                            val mimeType = WebviewUtil.getMimeType(fileName)
                            return WebResourceResponse(mimeType, "UTF-8", `is`)
                        }
                    } catch (ioe: IOException) {
                        ioe.printStackTrace()
                        return super.shouldInterceptRequest(view, requestUrl)
                    }
                    return super.shouldInterceptRequest(view, requestUrl)
                }
            }
            return super.shouldInterceptRequest(view, requestUrl)
        }

        /**
         * activity.url is updated before the finishing check, so it always holds the latest
         * finished page. History is cleared when the new URL, lowercased, starts with the previous
         * one. For example, "a/b" followed by "a/b/c" clears it, so a later goBackWebView closes
         * the activity instead of going back. A null previous URL becomes "null" and will not
         * match a normal URL.
         */
        override fun onPageFinished(view: WebView, url: String) {
            val previousUrl = activity.url
            activity.url = url

            if (activity.isFinishing) return
            super.onPageFinished(view, url)
            activity.unHideParentLayout(view)
            try {
                activity.webview.loadUrl("javascript:document.addEventListener('DOMContentLoaded', function(event) { Android.documentLoaded();});")


                val webViewUrl = url.lowercase(Locale.getDefault())
                if (webViewUrl.startsWith(previousUrl.toString())) {
                    view.clearHistory()
                }

                // Without a network connection the dialog is left for onProgressChanged to
                // dismiss.
                if (WebviewUtil.isNetworkAvailable(activity)) {
                    val progress = activity.progressDialog
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }

                // LOADED is posted after the background and script set-up; any exception here is
                // printed, and the event is then skipped.
                activity.sendWebviewEvent(FullscreenWebviewEvent(activity.webviewId, WebviewEventType.LOADED, JSONObject().put("webviewId", activity.webviewId).put("url", url)))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        /**
         * Clears the error flag at the start of each page load and posts STARTED_LOADING.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            activity.webviewLoadError = false;
            activity.sendWebviewEvent(FullscreenWebviewEvent(activity.webviewId, WebviewEventType.STARTED_LOADING, JSONObject().put("webviewId", activity.webviewId).put("url", url), true))
        }

        /**
         * The four-argument form is called for main-page errors. It marks the error, paints the
         * WebView white and posts LOADERROR with the code, description and failing URL.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            activity.webviewLoadError = true;
            view.setBackgroundColor(Color.WHITE)
            activity.sendWebviewEvent(FullscreenWebviewEvent(activity.webviewId, WebviewEventType.LOADERROR, JSONObject().put("errorCode", errorCode).put("description", description).put("failingUrl", failingUrl), false))
        }

        /**
         * mailto: links open an email chooser and tel: links open through ACTION_VIEW. Both stop
         * the WebView and return true, so it does not load them. Other URLs, or a failed launch,
         * post SHOULD_OVERRIDE_URL and return the base result, which lets the WebView load the URL
         * itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {

            try {

                val requestUrl = request?.url?.toString()
                if (!requestUrl.isNullOrEmpty()) {
                    if (requestUrl?.startsWith("mailto:") == true) {
                        val uri = Uri.parse(requestUrl)
                        val mailSendIntent = Intent(Intent.ACTION_SENDTO)
                        mailSendIntent.data = uri
                        view.stopLoading()
                        activity.startActivity(Intent.createChooser(mailSendIntent, "Send email"))
                        return true

                    }

                    if (requestUrl?.startsWith("tel:") == true) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse(requestUrl)
                        view.stopLoading()
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)))
                        return true
                    }
                }
            } catch (exp: Exception) {
                Log.e(activity.TAG, "shouldOverrideUrlLoading :: Got crash :: Crash")
                exp.printStackTrace()
            }


            activity.sendWebviewEvent(FullscreenWebviewEvent(activity.webviewId, WebviewEventType.SHOULD_OVERRIDE_URL, JSONObject().put("webviewId", activity.webviewId).put("url", request?.url), true))
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * If the view is no longer in webViewLayout, it has already been handled, and true is
         * returned. Otherwise the callback posts WEBVIEW_CRASH, detaches the view and finishes.
         * Returning true tells the system the app handled the crash, so the app process is not
         * killed.
         */
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
            Log.e(activity.TAG, "onRenderProcessGone ::  Stopping WebView crash :: Webview Id is :: " + activity.webviewId + " :: Crash Details are :: " + detail.rendererPriorityAtExit())

            if (view != null && activity.webViewLayout.indexOfChild(view) == -1) {
                return true
            }

            activity.sendWebviewEvent(FullscreenWebviewEvent(activity.webviewId, WebviewEventType.WEBVIEW_CRASH, JSONObject().put("webviewId", activity.webviewId).put("url", view?.url), false))
            if (view != null) {
                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
            activity.finish()
            return true
        }
    }

}
