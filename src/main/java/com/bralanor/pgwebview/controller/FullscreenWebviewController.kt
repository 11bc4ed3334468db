/*
 * Runs a webview shown in a full-screen activity by turning client requests into messages on the
 * default EventBus. create stores the webview id and starts FullscreenWebviewActivity with the
 * request's settings as intent extras. Most later requests are posted as FullscreenReqEvent
 * objects carrying the id, a WebReqEventType and a JSONObject of arguments. Replies arriving as
 * FullscreenWebviewEvent are filtered by the stored id and passed to updateToClientEvent. Bus
 * registration starts in init, ends on a FINISH event and is restored by the next create, so each
 * controller follows one webview id at a time.
 */
package com.bralanor.pgwebview.controller

import android.content.Context
import android.content.Intent
import android.util.Log
import org.greenrobot.eventbus.EventBus
import com.bralanor.pgwebview.WebviewManagerCallbacks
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
import com.bralanor.pgwebview.communication.internal.eventbus.event.FullscreenReqEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.FullscreenWebviewEvent
import com.bralanor.pgwebview.enums.WebReqEventType
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.google.gson.Gson
import org.json.JSONObject
import androidx.core.os.bundleOf

internal class FullscreenWebviewController(val mContext: Context, callbacks: WebviewManagerCallbacks?): BaseWebviewController(callbacks) {

    /**
     * Uses the fully qualified class name, so log lines include the package.
     */
    private val TAG = FullscreenWebviewController::class.java.name
    /**
     * Id from the most recent create. A later create overwrites it, after which events for the
     * earlier webview are dropped by onWebviewEvent.
     */
    private var webviewId: String = ""

    /**
     * Registers at construction so that onWebviewEvent can receive events from the start, even
     * before create has run.
     */
    init {
        EventBus.getDefault().register(this);
    }

    /**
     * Moving, scaling, positioning, visibility, minimize and maximize do not apply to a
     * full-screen activity, so these overrides only log and change nothing.
     */
    override fun animatedMove(animatedMoveRequest: AnimatedMoveWebviewPGEvent) {
        Log.i(TAG, "animatedMove called on wrong controller")
    }

    override fun animatedScale(animatedScaleRequest: AnimatedScaleWebviewPGEvent) {
        Log.i(TAG, "animatedScale called on wrong controller")
    }

    override fun animatedScaleAndMove(animatedScaleAndMoveRequest: AnimatedScaleAndMoveWebviewPGEvent) {
        Log.i(TAG, "animatedScaleAndMove called on wrong controller")
    }

    /**
     * Posts a CANGOBACK request and returns true at once. The returned value is not read from the
     * webview.
     */
    override fun canGoBack(canGoBackRequest: CanGoBackWebviewPGEvent): Boolean {
        emitEvent(FullscreenReqEvent(canGoBackRequest.parsedPayload.id,
                WebReqEventType.CANGOBACK))
        return true
    }

    /**
     * Same pattern as canGoBack: posts CANGOFORWARD and returns true without waiting for any
     * answer.
     */
    override fun canGoForward(canGoForwardRequest: CanGoForwardWebviewPGEvent): Boolean {
        emitEvent(FullscreenReqEvent(canGoForwardRequest.parsedPayload.id,
                WebReqEventType.CANGOFORWARD))
        return true
    }

    /**
     * Unlike the other requests, close builds no keys of its own. The request metadata, wrapped in
     * a JSONObject, becomes its argument object.
     */
    override fun close(closeRequest: CloseWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(closeRequest.parsedPayload.id,
                WebReqEventType.CLOSE, JSONObject(closeRequest.parsedPayload.metaData)))
    }

    override fun create(webviewCreateRequest: CreateWebviewPGEvent) {
        // The id is stored before registration and before the activity starts. This lets events
        // the activity posts back for this id pass the filter in onWebviewEvent.
        webviewId = webviewCreateRequest.parsedPayload.id
        // A FINISH event unregisters this controller, so registering again here restores delivery
        // for the new webview. The isRegistered check is needed because EventBus throws if an
        // already-registered subscriber, such as one registered in init, registers a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val startWebviewIntent = Intent(mContext, FullscreenWebviewActivity::class.java)
        // The activity reads these key names, so a rename must be made on both sides. The response
        // and config objects are turned into JSON strings with Gson so they fit in the Bundle, and
        // the receiver must parse them back into matching types.
        startWebviewIntent.putExtras(
                bundleOf(
                        Pair("id", webviewCreateRequest.parsedPayload.id),
                        Pair("url", webviewCreateRequest.parsedPayload.url),
                        Pair("isBackGroundTransparent", webviewCreateRequest.parsedPayload.isBackGroundTransparent),
                        Pair("orientation", webviewCreateRequest.parsedPayload.orientation),
                        Pair("webviewResponse", Gson().toJson(webviewCreateRequest.parsedPayload.customWebviewResponse)),
                        Pair("webviewConfig", Gson().toJson(webviewCreateRequest.parsedPayload.webViewConfiguration)),
                        Pair("metadata", webviewCreateRequest.parsedPayload.metaData)
                )
        )
        // mContext need not be an Activity, and Android refuses to start an activity from a
        // non-Activity context unless NEW_TASK is set.
        startWebviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(startWebviewIntent)
    }

    /**
     * Every outgoing request uses this one path. Nothing is returned and no reply is awaited, so
     * results can only come back through onWebviewEvent.
     */
    private fun emitEvent(event: Any) {
        EventBus.getDefault().post(event)
    }

    override fun executeScript(executeScriptRequest: ExecuteScriptWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(executeScriptRequest.parsedPayload.id,
                WebReqEventType.EXECUTESCRIPT,
                JSONObject().apply {
                    // "script" is the only argument key sent for EXECUTESCRIPT.
                    put("script", executeScriptRequest.parsedPayload.script)
                }))
    }

    override fun goBack(goBackRequest: GoBackWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(goBackRequest.parsedPayload.id, WebReqEventType.GOBACK))
    }

    override fun goForward(goForwardRequest: GoForwardWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(goForwardRequest.parsedPayload.id, WebReqEventType.GOFORWARD))
    }

    override fun loadData(loadDataRequest: LoadDataWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(loadDataRequest.parsedPayload.id,
                WebReqEventType.LOADDATA,
                JSONObject().apply {
                    // The four LOADDATA arguments. baseUrl is filled from the payload's url field.
                    put("data", loadDataRequest.parsedPayload.data)
                    put("mimeType", loadDataRequest.parsedPayload.mimetype)
                    put("encoding", loadDataRequest.parsedPayload.encoding)
                    put("baseUrl", loadDataRequest.parsedPayload.url)
                }))
    }

    override fun loadFile(loadFileRequest: LoadFileWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(loadFileRequest.parsedPayload.id,
                WebReqEventType.LOADFILE,
                JSONObject().apply {
                    put("filePath", loadFileRequest.parsedPayload.filePath)
                }))
    }

    override fun loadHtml(loadHtml: LoadHtmlWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(loadHtml.parsedPayload.id,
                WebReqEventType.LOADHTML,
                JSONObject().apply {
                    // As in loadData, the payload's url field is sent as baseUrl.
                    put("html", loadHtml.parsedPayload.html)
                    put("baseUrl", loadHtml.parsedPayload.url)
                }))
    }

    override fun loadUrl(loadUrlRequest: LoadUrlWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(loadUrlRequest.parsedPayload.id,
                WebReqEventType.LOADURL,
                JSONObject().apply {
                    put("url", loadUrlRequest.parsedPayload.url)
                }))
    }

    override fun maximize(id: String, requestId: String) {
        Log.i(TAG, "maximize called on wrong controller")
    }

    override fun minimize(id: String, requestId: String) {
        Log.i(TAG, "minimize called on wrong controller")
    }

    @org.greenrobot.eventbus.Subscribe
    fun onWebviewEvent(event: FullscreenWebviewEvent) {
        // Example: after create with id "a", an event with id "b" returns here, even if it is a
        // FINISH event. Such an event neither unregisters the controller nor reaches the client.
        if (event.id != webviewId) {
            return
        }
        // On FINISH, EventBus.getDefault().unregister(this) runs before the event is forwarded. The FINISH event itself
        // is still passed to the client, but later events are not passed on until the next create.
        if (event.eventType == WebviewEventType.FINISH) {
            EventBus.getDefault().unregister(this)
        }
        Log.d(TAG, "onWebviewEvent :: Fullscreen WebviewEvent received at Controller is :: $event")
        // Forwards the id, type, extras and success flag to the base class, which delivers them to
        // the client.
        updateToClientEvent(event.id, event.eventType, event.extraJson, event.isSuccess)
    }

    /**
     * RELOAD carries no argument object, as with GOBACK, GOFORWARD and STOPLOADING.
     */
    override fun reload(reloadRequest: ReloadWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(reloadRequest.parsedPayload.id,
                                        WebReqEventType.RELOAD))
    }

    override fun setBackgroundColor(setBackgroundColorRequest: SetBackgroundColorWebviewPGEvent) {
        // The value is sent under "resId", the same key setBackgroundResource uses. Only the
        // WebReqEventType tells the two requests apart.
        emitEvent(FullscreenReqEvent(setBackgroundColorRequest.parsedPayload.id,
                                    WebReqEventType.SETBACKGROUNDCOLOR,
                                    JSONObject().apply { put("resId", setBackgroundColorRequest.parsedPayload.resId) }))
    }

    override fun setBackgroundResource(setBackgroundRequest: SetBackgroundResourceWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(setBackgroundRequest.parsedPayload.id,
                                        WebReqEventType.SETBACKGROUNDRESOURCE,
                                        JSONObject().apply { put("resId", setBackgroundRequest.parsedPayload.resId) }))
    }

    /**
     * Logs at error level, unlike the other unsupported calls, which log at info. Otherwise it is
     * likewise a no-op.
     */
    override fun setJavaScriptInterfaceSchema(setJsSchemaRequest: SetJavaScriptInterfaceSchemaWebviewPGEvent) {
        Log.e(TAG, "setJavaScriptInterfaceSchema :: Called in Wrong Controller")
    }

    override fun setPosition(positionRequest: PositionWebivewPGEvent) {
        Log.i(TAG, "setPosition called on wrong controller")
    }

    override fun setScaleToFit(scaleToFitRequest: ScaleToFitWebviewPGEvent) {
        Log.i(TAG, "setScaleToFit called on wrong controller")
    }

    override fun setVisibility(visibilityRequest: VisibilityWebviewPGEvent) {
        Log.i(TAG, "setVisibility called on wrong controller")
    }

    override fun stopLoading(stopLoadingRequest: StopLoadingWebviewPGEvent) {
        emitEvent(FullscreenReqEvent(stopLoadingRequest.parsedPayload.id, WebReqEventType.STOPLOADING))
    }
}
