/*
 * Runs a poker table web page, stored in the app's files directory, inside a WebView and connects
 * it to the app that hosts it. onCreate sets up the WebView and registers the JavaScript bridge.
 * It then builds the first table URL from the JSON in the launching intent's "data" extra. Later
 * intents arrive through onNewIntent and either report a vendor journey result or add another
 * table, and the page learns of both through window.postMessage. The page answers through the
 * OnPokerCommunicateEventInterface callbacks: table acks hide the loader, and exit codes are
 * batched and sent on as a PGEvent before the RN activity is brought to the front. The companion
 * set activeTables is shared by every instance and is cleared and refilled each time a table is
 * launched.
 */
package com.bralanor.dynamicpoker.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.dynamicPoker.R
import com.bralanor.dynamicpoker.core.PokerWebInterface
import com.bralanor.dynamicpoker.core.communication.OnPokerCommunicateEventInterface
import com.bralanor.dynamicpoker.core.communication.PokerCoreCommunicator
import com.bralanor.dynamicpoker.core.models.GetBalanceData
import com.bralanor.dynamicpoker.core.models.GetBalanceUseCase
import com.bralanor.dynamicpoker.core.models.GetBalanceUseCaseImpl
import com.bralanor.dynamicpoker.core.models.PromoCashDetails
import com.bralanor.dynamicpoker.core.models.SendBIEventUseCase
import com.bralanor.dynamicpoker.core.models.SendBIEventUseCaseImpl
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PokerWebViewActivity : AppCompatActivity(), OnPokerCommunicateEventInterface {

    lateinit var  webView: WebView
    private lateinit var loader: ImageView
    /**
     * Counts onTableAck calls since the last reset and is compared with activeTables.size to
     * decide when every table has answered.
     */
    var totalAcks = 0;
    /**
     * Holds the journey name set by triggerVendorJourneys, and is used as the postMessage key when
     * the journey result comes back through onNewIntent; it stays empty until a journey is
     * started.
     */
    private var  initPointVendor: String=""
    /**
     * Runs while the activity is being constructed, so the communicator is set up before onCreate
     * and before any page callback.
     */
    init {
        PokerCoreCommunicator.initPokerAppCommunicator()
    }

    /**
     * Each balance result passes through this callback to sendGetBalancePostMessage, so it reaches
     * the page as a GET_BALANCE message; the use case is handed to PokerWebInterface in onCreate.
     */
    private val getBalanceUseCase: GetBalanceUseCase =  GetBalanceUseCaseImpl(this) {
        sendGetBalancePostMessage(it)
    }

    private val sendBIEventUseCase: SendBIEventUseCase =  SendBIEventUseCaseImpl(this)

    companion object {
        // Lives in the companion object, so it is shared across instances and outlives any one
        // activity; being a HashSet, duplicate IDs collapse and iteration order is not insertion
        // order.
        val activeTables = HashSet<Long>() // Track launched tables
        // Sent as channelId in the vendor journey payload.
        val POKER_CHANNEL_ID = 4003
    }


    /**
     * Chooses the sourceApp query value for the table URL.
     */
    private fun getSourceApp(): String {
        return if (FlavorManager.isAnyRCFlavor()) {
            "rc"
        } else {
            "poker"
        }
    }

    @SuppressLint("HardwareIds")
    private fun launchGameTable() {
        // The "data" extra is parsed again for each field; getString throws JSONException when
        // partnerUrl, tableId or authToken is missing, and nothing here catches it, so onCreate
        // fails.
        var partnerUrl = JSONObject(intent.getStringExtra("data").toString()).getString("partnerUrl")
        var configUrl = "$partnerUrl/html5/config.json"
        val tableId = JSONObject(intent.getStringExtra("data").toString()).getString("tableId")
        val sourceApp = getSourceApp()
        // Query values are joined in without URL encoding: frontendServerURL swaps every "https"
        // in partnerUrl for "wss", sessionId is a single space, and deviceId is ANDROID_ID.
        var url =
            "file:///${filesDir}/poker/html5/tables.html?configURL=${configUrl}&frontendServerURL=${
                partnerUrl.replace(
                    "https",
                    "wss"
                )
            }&sessionId= &deviceId=${
                Settings.Secure.getString(
                    this.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            }&auth=${
                JSONObject(intent.getStringExtra("data").toString()).getString("authToken")
            }&activeTableId=$tableId&sourceApp=$sourceApp"
        // The activeTables array is optional; a missing key, or an element that is not an Int (the
        // cast throws), stops the loop, but IDs already added stay in the set.
        try {
            val activeTablesArray =
                JSONObject(intent.getStringExtra("data").toString()).getJSONArray("activeTables")
            for (i in 0 until activeTablesArray.length()) {
                activeTables.add((activeTablesArray.get(i) as Int).toLong()) // Store active table IDs
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The current table is added after the list, so it is always present even when the array
        // could not be read.
        activeTables.add(JSONObject(intent.getStringExtra("data").toString()).getString("tableId").toLong())
        url += "&tableIds="
        // Index checks keep a comma off the end: a set holding 12 and 7 gives "&tableIds=12,7" or
        // "7,12", depending on HashSet order.
        activeTables.forEachIndexed { index, table ->
            url += "$table" + if (index != activeTables.size - 1) "," else ""
        }
        webView.loadUrl(url)
    }

    /**
     * Loads one more table into the page that is already open by posting LOAD_TABLE, with no
     * reload; the parameter shadows the activity's own intent, which onNewIntent does not replace.
     */
    private fun launchSubsequentGameTable(intent: Intent?) {
        if (intent == null)
            return
        // Starts from an empty set, so tables from earlier launches are dropped and only those
        // named in this intent are tracked.
        activeTables.clear()
        var postMessagePayload = JSONObject()
        postMessagePayload.put(
            "key",
            "LOAD_TABLE"
        )
        var payload = JSONObject()
        val deviceId = NativeUtil.getDeviceId1(this)
        val tableId = JSONObject(intent.getStringExtra("data").toString()).getString("tableId")
        // toInt throws NumberFormatException for a value that is not numeric or does not fit in an
        // Int, while the set below stores the same ID as a Long.
        val tableIdInt = tableId.toInt()
        payload.put(
            "activeTableId", tableIdInt
        )
        payload.put(
            "deviceId", deviceId
        )

        activeTables.add(JSONObject(intent.getStringExtra("data").toString()).getString("tableId").toLong())
        // Both branches write the same tableIds array, so the payload always has it; after a
        // failure it holds the current table plus any IDs added before the failure.
        try {
            val activeTablesArray =
                JSONObject(intent.getStringExtra("data").toString()).getJSONArray("activeTables")
            for (i in 0 until activeTablesArray.length()) {
                activeTables.add((activeTablesArray.get(i) as Int).toLong()) // Store active table IDs
            }

            val ids = JSONArray()
            for (table in activeTables) {
                ids.put(table)
            }
            payload.put("tableIds", ids)
        } catch (e: Exception) {
            val ids = JSONArray()
            for (table in activeTables) {
                ids.put(table)
            }
            payload.put("tableIds", ids)
        }

        payload.put(
            "auth",
            JSONObject(intent.getStringExtra("data").toString()).getString("authToken")
        )
        postMessagePayload.put("payload", payload)
        Log.d("ACTIVE_TABLE", "$activeTables")
        // JSONObject.toString gives a valid JavaScript object literal, so the message is inlined
        // straight into the script; the result callback is ignored.
        webView.evaluateJavascript("window.postMessage($postMessagePayload)") { }
    }

    /**
     * Posts POKER_EXIT_CODE_ACK with an empty message.
     */
    private fun sendExitCodeAck() {
        var postMessagePayload =
            JSONObject()
        postMessagePayload.put(
            "key",
            "POKER_EXIT_CODE_ACK"
        )
        var payload = JSONObject()
        payload.put("message", "")
        postMessagePayload.put("payload", payload)
        webView.evaluateJavascript("window.postMessage($postMessagePayload)") { }
    }


    /**
     * Builds {key: GET_BALANCE, payload: {status: 200, timestamp, payload: {balance fields}}};
     * when data.data is null nothing is posted.
     */
    private fun sendGetBalancePostMessage(data: GetBalanceData) {
        var postMessagePayload =
            JSONObject()
        postMessagePayload.put(
            "key",
            "GET_BALANCE"
        )

        val webAppUiDs = JSONObject()

        val payload= JSONObject()

        if ( data.data == null) return


        webAppUiDs.put("status",200)
        webAppUiDs.put("timestamp",System.currentTimeMillis())
        // Android's JSONObject.put with a null value removes the key, so balance fields that are
        // absent are left out instead of being sent as null.
        payload.put("totalBalance", data.data?.getBalance?.totalBalance)
        payload.put("userId", data.data?.getBalance?.userId)
        payload.put("balanceApplicable", data.data?.getBalance?.balanceApplicable)

        data.data?.getBalance?.message?.let {
            // Serialized with Gson and parsed back so the message nests as a JSON object rather
            // than as a quoted string.
            val obj = JSONObject(Gson().toJson(it).toString())
            payload.put("message",obj)
        }
       
        data.data?.getBalance?.promoCashDetails?.let {
            // The copy replaces the message with text built from promoCashApplicable; a value of
            // 50 gives "Offer cash of 50 applied".
            val copy = it.copy(message = "Offer cash of ${it.promoCashApplicable} applied")
            val obj = JSONObject(Gson().toJson(copy, PromoCashDetails::class.java))
            payload.put("promoCashDetails",obj)
        }
        webAppUiDs.put("payload", payload)
        postMessagePayload.put("payload",webAppUiDs)


        Log.d(TAG,"getbal call "+ postMessagePayload)
        webView.evaluateJavascript("window.postMessage($postMessagePayload)") { }

    }

    /**
     * Posts the vendor journey result under the key saved in initPointVendor, with status taken
     * from the intent and defaulting to 0 when the extra is absent.
     */
    private fun sendVendorJourneyPostMessage(intent: Intent?) {
        if (this.intent == null) return
        val postMessagePayload =
            JSONObject()
        postMessagePayload.put(
            "key",
            initPointVendor
        )
        var payload = JSONObject()
        payload.put("status", intent?.getIntExtra("status", 0))
        payload.put("message", "")
        postMessagePayload.put("payload", payload)
        webView.evaluateJavascript("window.postMessage($postMessagePayload)") { }

    }

    /**
     * Reified helpers that let Gson read the target class from the type parameter.
     */
    inline fun <reified T> String.fromJson(): T = Gson().fromJson(this, T::class.java)

    inline fun <reified T : Any> T.toJson(): String = Gson().toJson(this, T::class.java)


    /**
     * Goes back through the WebView history first; with no history it builds a BACK_TO_LOBBY exit
     * code, which onExitCode forwards at once because it is neither of the two batched codes.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            val payload = JSONObject()
            payload.put("exitCode", "BACK_TO_LOBBY")
            payload.put("message", "")
            onExitCode("POKER_EXIT_CODE", payload.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the vendor journey flag and any tables left from an earlier instance before the
        // new table URL is built.
        KrakenApplication.updateRuntimeVar("startedVendorJourney", false)
        activeTables.clear()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poker_web_view_actvity2)
        KrakenApplication.setCurrentActivity(this)
        webView = findViewById<WebView>(R.id.web)!!
        loader = findViewById<ImageView>(R.id.loader)!!
        WebView.setWebContentsDebuggingEnabled(false);
        val webViewSettings = webView.settings
        webViewSettings.javaScriptEnabled = true
        webViewSettings.javaScriptCanOpenWindowsAutomatically = true
        webViewSettings.setAllowFileAccessFromFileURLs(true)
        webViewSettings.setAllowUniversalAccessFromFileURLs(true)
        webViewSettings.domStorageEnabled = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true
        // This setting is later overwritten with LOAD_DEFAULT, and that second assignment is the
        // one in force.
        webViewSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Also enable universal file access through reflection
        val m = webView.settings.javaClass.getMethod(
            "setAllowUniversalAccessFromFileURLs", *arrayOf<Class<*>>(
                java.lang.Boolean.TYPE
            )
        )
        if (m != null) {
            m.invoke(webView.settings, true)
        }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.setDatabasePath(applicationContext.filesDir.absolutePath + "/databases")
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)

            }

            // Returning true tells the WebView the app has handled the lost renderer, after which
            // this WebView is not used again and the activity finishes.
            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false
                }
                if (detail != null && detail.didCrash()) {
                    // The renderer crashed: recover gracefully.
                    Log.e("PokerWebViewActvity", "The WebView rendering process crashed.")
                } else {
                    Log.w(
                        "PokerWebViewActvity",
                        "The WebView rendering process was killed by the system."
                    )
                }

                // The raw launch data goes into a webview_crash BI event, and the same data is
                // handed back to the RN activity so it can react to the crash.
                intent.getStringExtra("data")?.let {
                    sendBIEventUseCase.sendEvent("webview_crash", it)
                }

                FirebaseCrashlytics.getInstance()
                    .log("onRenderProcessGone: Poker Stopping WebView crash ")

                if (view == null) {
                    return true
                }
                val finalIntent = DynamicFeatureCommunicator.RNIntent
                finalIntent.putExtra(
                    "HAS_CRASHED_WEBVIEW",
                    true
                )
                finalIntent.putExtra(
                    "dataForPoker",
                    this@PokerWebViewActivity.intent.getStringExtra("data")
                )
                // SINGLE_TOP together with REORDER_TO_FRONT brings an existing RN activity forward
                // instead of creating a new one.
                finalIntent.flags =
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                Log.e(
                    "PokerWebViewActvity",
                    "" + finalIntent
                )
                startActivity(finalIntent)
                finish()
                Log.e("PokerWebViewActvity", "finish")
                return true
            }


        }
        // Exposes the bridge to page scripts as window.PokerInterface, and it is registered before
        // launchGameTable so the first page load can use it.
        webView.addJavascriptInterface(
            PokerWebInterface(this, this, getBalanceUseCase, sendBIEventUseCase),
            "PokerInterface"
        )
        launchGameTable()
        val runtimeVars = KrakenApplication.getRuntimeVars();
        // PC_CONFIG must be a JSON string holding poker.gameTableGifUrl; the cast throws when the
        // variable is missing or not a String.
        val pcConfig = runtimeVars["PC_CONFIG"] as String;
        val jsonObject = JSONObject(pcConfig)

        val pokerConfig = jsonObject.getJSONObject("poker")
        val url = pokerConfig.getString("gameTableGifUrl")

        // The loader GIF stays visible until onTableAck, onExitCode or the delay in onNewIntent
        // hides it.
        Glide.with(this)
            .asGif()
            .load(url)
            .into(loader)


    }

    /**
     * EXIT_GAMETABLE and USER_KICKEDOUT_TRN are buffered while activeTableRemaining is above 0,
     * and every other code, or a remaining count of 0 or missing, flushes the buffer. Example:
     * with two tables, EXIT_GAMETABLE with remaining 1 is held, and the next one with remaining 0
     * sends both as a two-item array.
     */
    override fun onExitCode(key: String, payload: String) {
        val payload_obj = JSONObject(payload)
        if (!(payload_obj.optString("exitCode") == "EXIT_GAMETABLE" || payload_obj.optString("exitCode") == "USER_KICKEDOUT_TRN") || payload_obj.optInt(
                "activeTableRemaining"
            ) <= 0
        ) {
            exitGTMultiList.put(JSONObject(payload))
            val responseVO = NativeToJSHandlerModel()
            responseVO.setKey("POKER_EXIT_CODE")
            // The payload is the whole buffered array as a string, and the buffer is reset right
            // after so the next exit starts empty.
            responseVO.payload = exitGTMultiList.toString()
            exitGTMultiList = JSONArray()
            val sourceEventInfo =
                EventInfo(
                    "NativeToJSHandlerPoker",
                    "rn_native_callback"
                )

            val jsonObject = JSONObject()
            // The response model is nested as a Gson JSON string inside the event message.
            jsonObject.put("methodName", "NativeToJSHandlerPoker").put("message", Gson().toJson(responseVO).toString())
            Logger.d(TAG, jsonObject.toString())

            val pgEvent = PGEvent(
                sourceEventInfo,
                jsonObject.toString(), EventInfo(
                    "na",
                    "na"
                )
            )
            DynamicFeatureCommunicator.sendMessageToRN(
                pgEvent
            )
            // Wrapped in runOnUiThread so the view change happens on the main thread whichever
            // thread calls onExitCode.
            runOnUiThread { loader.visibility = View.GONE }
            val finalIntent = DynamicFeatureCommunicator.RNIntent
            finalIntent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            startActivity(finalIntent)
        } else {
            exitGTMultiList.put(JSONObject(payload))
        }
    }

    /**
     * Holds exit payloads that are waiting for the last table to close.
     */
    var exitGTMultiList: JSONArray = JSONArray()

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A VENDOR_JOURNEY intent carries the result of a journey started in
        // triggerVendorJourneys, and any other intent is treated as one more table to open.
        val INIT_POINT = intent?.getStringExtra("INIT_POINT")
        when (INIT_POINT) {
            "VENDOR_JOURNEY" -> {
                KrakenApplication.updateRuntimeVar("startedVendorJourney", false)
                sendVendorJourneyPostMessage(intent)
            }
            else -> {
                loader.visibility = View.VISIBLE
                // Hides the loader after 1600 ms whether or not acks have arrived; onTableAck may
                // hide it earlier.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(1600)
                    loader.visibility = View.GONE
                }
                launchSubsequentGameTable(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()


    }

    private val TAG: String = "PokerwebviewActivity"
    private val WEBVIEW_SUCCESS_STATUS = 200


    override fun onTableAck(payload: String) {
        totalAcks += 1
        // An exact match with the current table count is required; with 3 tables the third ack
        // resets the counter and hides the loader.
        if (totalAcks == activeTables.size) {
            totalAcks = 0;
            runOnUiThread { loader.visibility = View.GONE }
        }
    }

    override fun triggerVendorJourneys(key: String, payload: String) {
        val jsonObject = JSONObject(payload)
        // Saved before the try, so a missing journey throws out of this method, while a missing
        // initiationPoint is caught and the RN activity is not started.
        initPointVendor = jsonObject.getString("journey")
        try {
            val vendorPayload = JSONObject()
            vendorPayload.put("journey", jsonObject.getString("journey"))
            vendorPayload.put("initiationPoint", jsonObject.getString("initiationPoint"))
            vendorPayload.put("channelId", POKER_CHANNEL_ID)

            val intent = DynamicFeatureCommunicator.RNIntent
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.putExtra("VENDOR_PAYLOAD", vendorPayload.toString())
            startActivity(intent)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Set even when the payload failed to parse; onCreate and the VENDOR_JOURNEY branch of
        // onNewIntent reset it to false.
        KrakenApplication.updateRuntimeVar("startedVendorJourney", true)
    }


}
