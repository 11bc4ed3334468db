/*
 * Routes webview requests arriving as generic PGEvents to a PGWebviewManager that performs them.
 * convert maps an event's name onto WebReqEventType and hands it to the matching typed event's
 * parse. onReceive posts events onto the PGEventBus the handler registered with in init, and each
 * @Subscribe method takes one typed event class, logs its payload as JSON and calls the manager
 * method for that action. processSyncRequest answers a can-go-back query directly with a JSON
 * reply. A companion map of JS interface holders, keyed by webview id, is shared by every
 * instance, and the bus registration stays in place until unregisterModule is called.
 */
package com.bralanor.pgwebview.communication

import android.content.Context
import android.util.Log
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.bralanor.pgwebview.PGWebviewManager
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
import com.bralanor.pgwebview.communication.external.eventbus.events.JsInterfaceHolder
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadDataWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadFileWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadHtmlWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.LoadUrlWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.MaximizeWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.MinimizeWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.PositionWebivewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.ReloadWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.ScaleToFitWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.SetBackgroundColorWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.SetBackgroundResourceWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.SetJavaScriptInterfaceSchemaWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.StopLoadingWebviewPGEvent
import com.bralanor.pgwebview.communication.external.eventbus.events.VisibilityWebviewPGEvent
import com.bralanor.pgwebview.enums.WebReqEventType
import com.bralanor.pgwebview.models.BaseWebViewRequest
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The context is used only to build the manager; when no bus is passed, each handler gets its own
 * fresh PGEventBus, so callers that post to a shared bus must pass it in.
 */
class WebviewRequestEventHandler(ctx: Context, private val pgEventBus: PGEventBus = PGEventBus()) : PGModuleInterface, CommunicationInterface {
    /**
     * Log tag for every message from this handler, including the payload dumps in the subscriber
     * methods.
     */
    private val TAG = "WebviewRequestEventHandler"
    companion object {
        /**
         * Lives in the companion, so there is one map per process and not one per handler; every
         * handler instance reads and writes the same entries.
         */
        private val mJsInterfaceMap: MutableMap<String, List<JsInterfaceHolder>> =
            mutableMapOf<String, List<JsInterfaceHolder>>()

        /**
         * Replaces any list already stored for this id rather than merging with it, and returns
         * that previous list, or null if the id had no entry.
         */
        fun addJsInterfaceEntry(webviewId: String, interfaceHolderList: List<JsInterfaceHolder>): List<JsInterfaceHolder>? {
            return mJsInterfaceMap.put(webviewId, interfaceHolderList)
        }

        /**
         * Returns null when nothing was registered for the id; an empty list means an entry exists
         * but holds no interfaces.
         */
        fun getJsInterfaceList(webviewId: String): List<JsInterfaceHolder>? {
            return mJsInterfaceMap[webviewId]
        }
    }

    /**
     * Passes this handler to the manager as its CommunicationInterface. Kotlin runs property
     * initializers and init blocks in declaration order, so the manager exists before the bus
     * registration below and no delivered event can find it unset.
     */
    private val pgWebviewManager = PGWebviewManager(ctx, this)

    init {
        // From here on the bus can call the @Subscribe methods; the registration holds until
        // unregisterModule runs.
        pgEventBus.register(this)
    }

    /**
     * Returns a typed event or null, never throws: an unknown name, a failing parse, or a parse
     * that yields null all end as null. For example, an event named "LOADURL" becomes the result
     * of LoadUrlWebviewPGEvent.parse on the same PGEvent.
     */
    override fun convert(pgEvent: PGEvent): PGEvent? {
        try {
            // valueOf matches the constant name exactly and case-sensitively; "loadUrl" throws
            // IllegalArgumentException, which the catch below turns into null.
            val eventType = WebReqEventType.valueOf(pgEvent.eventData.name)
            // This when is used as an expression and has no else branch, so it covers every
            // WebReqEventType constant; adding a constant without a branch here stops compilation.
            val eventData = when (eventType) {
                WebReqEventType.CREATE -> {
                    CreateWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.MINIMIZE -> {
                    MinimizeWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.MAXIMIZE -> {
                    MaximizeWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.CLOSE -> {
                    CloseWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.SETVISIBILITY -> {
                    VisibilityWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.SETPOSITION -> {
                    PositionWebivewPGEvent.parse(pgEvent)
                }
                WebReqEventType.ANIMATEDMOVE -> {
                    AnimatedMoveWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.ANIMATEDSCALE -> {
                    AnimatedScaleWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.ANIMATEDSCALEANDMOVE -> {
                    AnimatedScaleAndMoveWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.SETSCALETOFIT -> {
                    ScaleToFitWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.LOADURL -> {
                    LoadUrlWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.EXECUTESCRIPT -> {
                    ExecuteScriptWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.LOADDATA -> {
                    LoadDataWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.LOADHTML -> {
                    LoadHtmlWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.LOADFILE -> {
                    LoadFileWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.STOPLOADING -> {
                    StopLoadingWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.RELOAD -> {
                    ReloadWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.CANGOBACK -> {
                    CanGoBackWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.CANGOFORWARD -> {
                    CanGoForwardWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.GOFORWARD -> {
                    GoForwardWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.GOBACK -> {
                    GoBackWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.SETBACKGROUNDRESOURCE -> {
                    SetBackgroundResourceWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.SETBACKGROUNDCOLOR -> {
                    SetBackgroundColorWebviewPGEvent.parse(pgEvent)
                }
                WebReqEventType.SETJAVASCRIPTINTERFACESCHEMA -> {
                    SetJavaScriptInterfaceSchemaWebviewPGEvent.parse(pgEvent)
                }
            }
            // Passes through whatever parse returned, so a null from parse reaches the caller
            // unchanged.
            if (eventData != null)
                return eventData
            else
                return null
        } catch (e: Exception) {
            // Catches any exception from the lookup or from parse, prints its stack trace and
            // reports the event as unconvertible.
            e.printStackTrace()
            return null
        }
    }

    override fun onReceive(pgEvent: PGEvent) {
        pgEventBus.postEvent(pgEvent)
    }

    /**
     * Each handler follows the same shape: serialize the request with a new Gson instance for a
     * debug log, then delegate one-to-one to the manager. Changing an event class's fields changes
     * what these logs print.
     */
    @Subscribe
    fun onSetBackgroundColorRequest(request: SetBackgroundColorWebviewPGEvent) {
        Log.d(TAG, "onSetBackgroundColorRequest" + " :: " +  "WebView Go Forward Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.setBackgroundColor(request)
    }

    @Subscribe
    fun onSetBackgroundResourceRequest(request: SetBackgroundResourceWebviewPGEvent) {
        Log.d(TAG, "onSetBackgroundResourceRequest" + " :: " +  "WebView Go Forward Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.setBackgroundResource(request)
    }

    @Subscribe
    fun onSetJavaScriptInterfaceSchemaRequest(request: SetJavaScriptInterfaceSchemaWebviewPGEvent) {
        Log.d(TAG, "onSetJavaScriptInterfaceSchemaRequest" + " :: " +  "WebView Go Forward Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.setJavaScriptInterfaceSchema(request)
    }
    /**
     * Moves the webview with animation; the handlers for scale and for combined scale-and-move
     * follow below.
     */
    @Subscribe
    fun onWebviewAnimatedMoveRequest(request: AnimatedMoveWebviewPGEvent) {
        Log.d(TAG, "onWebviewAnimatedMoveRequest" + " :: " +  "WebView Animated Move Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.animatedMove(request)
    }
    @Subscribe
    fun onWebviewAnimatedScaleAndMoveRequest(request: AnimatedScaleAndMoveWebviewPGEvent) {
        Log.d(TAG, "onWebviewAnimatedScaleAndMoveRequest" + " :: " +  "WebView Animated Scale And Move Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.animatedScaleAndMove(request)
    }
    @Subscribe
    fun onWebviewAnimatedScaleRequest(request: AnimatedScaleWebviewPGEvent) {
        Log.d(TAG, "onWebviewAnimatedScaleRequest" + " :: " +  "WebView Animated Scale Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.animatedScale(request)
    }
    @Subscribe
    fun onWebviewAnimatedScaleToFitRequest(request: ScaleToFitWebviewPGEvent) {
        Log.d(TAG, "onWebviewAnimatedScaleToFitRequest" + " :: " +  "WebView Animated Scale To Fit Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.setScaleToFit(request)
    }
    /**
     * This is the bus path for can-go-back, and its answer comes from the manager through whatever
     * it does with the request; processSyncRequest below uses syncCanGoBack to return the answer
     * directly.
     */
    @Subscribe
    fun onWebviewCanGoBackRequest(request: CanGoBackWebviewPGEvent) {
        Log.d(TAG, "onWebviewCanGoBackRequest" + " :: " +  "WebView Can Go back Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.canGoBack(request)
    }
    @Subscribe
    fun onWebviewCanGoForwardRequest(request: CanGoForwardWebviewPGEvent) {
        Log.d(TAG, "onWebviewCanGoForwardRequest" + " :: " +  "WebView Can Go Forward Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.canGoForward(request)
    }
    @Subscribe
    fun onWebviewCloseRequest(request: CloseWebviewPGEvent) {
        Log.d(TAG, "onWebviewCloseRequest" + " :: " +  "WebView Close Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.closeWebview(request)
    }
    /**
     * Creation must come before the other requests for the same id, since they all name an
     * existing webview through the manager.
     */
    @Subscribe
    fun onWebviewCreateRequest(request: CreateWebviewPGEvent) {
        Log.d(TAG, "onWebviewCreateRequest" + " :: " +  "WebView Create Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.createWebview(request)
    }
    /**
     * Hands the script request to the manager unchanged; this handler does not inspect or limit
     * the script.
     */
    @Subscribe
    fun onWebviewExecuteScriptRequest(request: ExecuteScriptWebviewPGEvent) {
        Log.d(TAG, "onWebviewExecuteScriptRequest" + " :: " +  "WebView Execute Script Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.executeScript(request)
    }
    @Subscribe
    fun onWebviewGoBackRequest(request: GoBackWebviewPGEvent) {
        Log.d(TAG, "onWebviewGoBackwardRequest" + " :: " +  "WebView Go Backward Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.goBack(request)
    }
    @Subscribe
    fun onWebviewGoForwardRequest(request: GoForwardWebviewPGEvent) {
        Log.d(TAG, "onWebviewGoForwardRequest" + " :: " +  "WebView Go Forward Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.goForward(request)
    }
    @Subscribe
    fun onWebviewLoadDataRequest(request: LoadDataWebviewPGEvent) {
        Log.d(TAG, "onWebviewLoadDataRequest" + " :: " +  "WebView Load Data Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.loadData(request)
    }
    @Subscribe
    fun onWebviewLoadFileRequest(request: LoadFileWebviewPGEvent) {
        Log.d(TAG, "onWebviewLoadFileRequest" + " :: " +  "WebView Load File Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.loadFile(request)
    }
    @Subscribe
    fun onWebviewLoadHtmlRequest(request: LoadHtmlWebviewPGEvent) {
        Log.d(TAG, "onWebviewLoadHtmlRequest" + " :: " +  "WebView Load Html Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.loadHtml(request)
    }
    @Subscribe
    fun onWebviewLoadUrlRequest(request: LoadUrlWebviewPGEvent) {
        Log.d(TAG, "onWebviewLoadUrlRequest" + " :: " +  "WebView Load Url Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.loadUrl(request)
    }
    @Subscribe
    fun onWebviewMaximizeRequest(request: MaximizeWebviewPGEvent) {
        Log.d(TAG, "onWebviewMaximizeRequest" + " :: " +  "WebView Maximum Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.maximize(request)
    }
    @Subscribe
    fun onWebviewMinimizeRequest(request: MinimizeWebviewPGEvent) {
        Log.d(TAG, "onWebviewMinimizeRequest" + " :: " +  "WebView Minimize Event Called Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.minimize(request)
    }
    /**
     * PositionWebivewPGEvent is spelled as the class is declared; renaming it means changing the
     * import and this parameter together.
     */
    @Subscribe
    fun onWebviewPositionRequest(request: PositionWebivewPGEvent) {
        Log.d(TAG, "onWebviewPositionRequest" + " :: " +  "WebView Position Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.setPosition(request)
    }
    @Subscribe
    fun onWebviewReloadRequest(request: ReloadWebviewPGEvent) {
        Log.d(TAG, "onWebviewReloadRequest" + " :: " +  "WebView Reload Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.reload(request)
    }
    @Subscribe
    fun onWebviewStopLoadingRequest(request: StopLoadingWebviewPGEvent) {
        Log.d(TAG, "onWebviewStopLoadingRequest" + " :: " +  "WebView Stop Loading Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.stopLoading(request)
    }
    /**
     * Delegates to setVisibility; the log line reuses the close handler's wording, so search logs
     * by method name with care.
     */
    @Subscribe
    fun onWebviewVisibilityRequest(request: VisibilityWebviewPGEvent) {
        Log.d(TAG, "onWebviewCloseRequest" + " :: " +  "WebView Close Event Called :: Payload value is :: ${Gson().toJson(request)}")
        pgWebviewManager.setVisibility(request)
    }

    // Only CANGOBACK is answered synchronously; other event names yield null.
    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        // Logged at error level even on the normal path, with the whole incoming event serialized.
        Log.e(TAG, "processSyncRequest" + " :: " +  "Processing Sync event in webview :: PgEvent is ${Gson().toJson(pgEvent)}")
        try {
            val payloadStr = pgEvent.payloadInfo
            // JSONObject throws on a payload that is not a JSON object, which leads to the failure
            // reply below; optString gives an empty string when "id" is missing, so the request
            // still goes out with an empty id.
            val id = JSONObject(payloadStr).optString("id")
            var result: Boolean
            // The request and event are built before the name check, so this runs for every event
            // name, including ones that end up returning null.
            val request = BaseWebViewRequest(
                id = id,
                action = WebReqEventType.CANGOBACK.name
            )
            val canGoBackEvent = CanGoBackWebviewPGEvent(request)
            // Compares against the enum constant's name, so the event name must be exactly
            // "CANGOBACK".
            if (pgEvent.eventData.name == WebReqEventType.CANGOBACK.toString()) {
                // Blocks this call until the manager returns the boolean.
                result = pgWebviewManager.syncCanGoBack(canGoBackEvent)

                // The reply reuses the caller's callbackData and eventData, so it carries the same
                // routing as the request; callbackData must be non-null here.
                return PGEvent(
                    pgEvent.callbackData!!,
                    JSONObject().apply {
                        put("isSuccess", true)

                        // result is stored as a JSON string nested inside the outer object, not as
                        // an object, so a reply looks like
                        // {"isSuccess":true,"result":"{\"canGoBack\":true}"} and readers must
                        // parse it twice.
                        put("result", JSONObject().apply {
                            put("canGoBack", result)
                        }.toString())
                    }.toString(),
                    pgEvent.eventData
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "processSyncRequest" + " :: " + "Exception in processSyncRequest :: ${e.message}")
            // Any exception above, such as a malformed payload, yields isSuccess false with an
            // empty result string; this reply also dereferences callbackData.
            return PGEvent(
                pgEvent.callbackData!!,
                JSONObject().apply {
                    put("isSuccess", false)
                    put("result", "")
                }.toString(),
                pgEvent.eventData
            )
        }
        // Reached for every event name other than CANGOBACK when no exception occurred.
        return null
    }

    /**
     * Undoes the init registration; after this the bus no longer delivers requests to this
     * handler, though the companion map keeps its entries.
     */
    fun unregisterModule() {
        pgEventBus.unregister(this)
    }

    /**
     * Fixed module identifier "webview" that PGModuleInterface callers read from getType.
     */
    override fun getType(): String {
        return "webview"
    }
}
