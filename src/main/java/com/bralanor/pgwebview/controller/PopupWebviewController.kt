/*
 * Opens a web page in a separate full-screen activity and controls it through greenrobot's default
 * EventBus rather than by holding a view. `create` starts OverlayWebviewActivity with the page
 * settings as intent extras and records the webview id. Later commands such as loading,
 * navigation, scripts, reload and close are posted as OverlayReqEvent objects tagged with that id.
 * Replies arrive as OverlayWebviewEvent, and only those matching the recorded id are handed to the
 * base class's `updateToClientEvent`. Layout and animation requests are only logged, so `create`
 * should run first so that incoming events can be matched.
 */
package com.bralanor.pgwebview.controller

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.os.bundleOf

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
import com.bralanor.pgwebview.communication.internal.eventbus.event.OverlayReqEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.OverlayWebviewEvent
import com.bralanor.pgwebview.enums.WebReqEventType
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.ui.OverlayWebviewActivity

import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.json.JSONObject

/**
 * `mContext` is used only to start the overlay activity, and `managerCallbacks` goes straight to
 * the base class.
 */
class PopupWebviewController (private val mContext: Context, managerCallbacks: WebviewManagerCallbacks): BaseWebviewController(managerCallbacks) {
    private val TAG = PopupWebviewController::class.java.simpleName
    /**
     * Only one id is tracked. A second `create` overwrites it, so events from a popup opened
     * earlier are dropped by `onWebviewEvent` after that.
     */
    private var webviewId: String = ""

    /**
     * Registering at construction lets `onWebviewEvent` receive overlay events from the start.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun create(webviewCreateRequest: CreateWebviewPGEvent) {
        webviewId = webviewCreateRequest.parsedPayload.id
        // A FINISH event unregisters this instance, so a later `create` must register it again.
        // The `isRegistered` check is needed because greenrobot EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val intent = Intent(mContext, OverlayWebviewActivity::class.java)
        // The response and configuration objects are turned into JSON strings with Gson so they
        // fit in the Bundle, and the activity has to read them back as strings. The other values
        // go in under the key names shown.
        intent.putExtras(bundleOf(
                "id" to webviewCreateRequest.parsedPayload.id,
                "url" to webviewCreateRequest.parsedPayload.url,
                "isBackGroundTransparent" to webviewCreateRequest.parsedPayload.isBackGroundTransparent,
                "orientation" to webviewCreateRequest.parsedPayload.orientation,
                "width" to webviewCreateRequest.parsedPayload.width,
                "height" to webviewCreateRequest.parsedPayload.height,
                "webviewResponse" to Gson().toJson(webviewCreateRequest.parsedPayload.customWebviewResponse),
                "webviewConfig" to Gson().toJson(webviewCreateRequest.parsedPayload.webViewConfiguration),
                "metaData" to webviewCreateRequest.parsedPayload.metaData
        ))
        // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work when `mContext` is not an Activity,
        // such as an application context. `FLAG_ACTIVITY_NO_ANIMATION` suppresses the opening
        // transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // The activity starts asynchronously. A plain EventBus post is not sticky, so a request
        // sent before the overlay has subscribed reaches no handler for it.
        mContext.startActivity(intent)
    }

    /**
     * The key names in `extraJson` are the contract with whatever handles OverlayReqEvent, and
     * renaming one would break that side silently.
     */
    override fun executeScript(executeScriptRequest: ExecuteScriptWebviewPGEvent) {
        val extraJson = JSONObject().put("script", executeScriptRequest.parsedPayload.script)
        emitEvent(OverlayReqEvent(executeScriptRequest.parsedPayload.id, WebReqEventType.EXECUTESCRIPT, extraJson))
    }

    /**
     * The returned true does not reflect the webview's history, because the request is only posted
     * here. Any real answer has to come back through `onWebviewEvent`.
     */
    override fun canGoBack(canGoBackRequest: CanGoBackWebviewPGEvent): Boolean{
        emitEvent(OverlayReqEvent(canGoBackRequest.parsedPayload.id, WebReqEventType.CANGOBACK))
        return true
    }

    /**
     * As with `canGoBack`, the returned true is fixed and does not depend on the page.
     */
    override fun canGoForward(canGoForwardRequest: CanGoForwardWebviewPGEvent): Boolean {
        emitEvent(OverlayReqEvent(canGoForwardRequest.parsedPayload.id, WebReqEventType.CANGOFORWARD))
        return true
    }

    override fun close(closeRequest: CloseWebviewPGEvent) {
        emitEvent(OverlayReqEvent(closeRequest.parsedPayload.id, WebReqEventType.CLOSE))
    }

    override fun goBack(goBackRequest: GoBackWebviewPGEvent) {
        emitEvent(OverlayReqEvent(goBackRequest.parsedPayload.id, WebReqEventType.GOBACK))
    }

    override fun goForward(goForwardRequest: GoForwardWebviewPGEvent) {
        emitEvent(OverlayReqEvent(goForwardRequest.parsedPayload.id, WebReqEventType.GOFORWARD))
    }

    /**
     * The payload's `url` is sent under `baseUrl`, and `mimetype` becomes `mimeType`, so the key
     * names differ from the field names.
     */
    override fun loadData(loadDataRequest: LoadDataWebviewPGEvent) {
        val extraJson = JSONObject().put("data", loadDataRequest.parsedPayload.data)
        extraJson.put("mimeType", loadDataRequest.parsedPayload.mimetype)
        extraJson.put("encoding", loadDataRequest.parsedPayload.encoding)
        extraJson.put("baseUrl", loadDataRequest.parsedPayload.url)

        emitEvent(OverlayReqEvent(loadDataRequest.parsedPayload.id, WebReqEventType.LOADDATA, extraJson))
    }

    override fun loadFile(loadFileRequest: LoadFileWebviewPGEvent) {
        val extraJson = JSONObject().put("filePath", loadFileRequest.parsedPayload.filePath)
        emitEvent(OverlayReqEvent(loadFileRequest.parsedPayload.id, WebReqEventType.LOADFILE, extraJson))
    }

    /**
     * As in `loadData`, the page URL travels as `baseUrl`, next to the raw HTML.
     */
    override fun loadHtml(loadHtml: LoadHtmlWebviewPGEvent) {
        val extraJson = JSONObject().put("html", loadHtml.parsedPayload.html)
        extraJson.put("baseUrl", loadHtml.parsedPayload.url)

        emitEvent(OverlayReqEvent(loadHtml.parsedPayload.id, WebReqEventType.LOADHTML, extraJson))
    }

    override fun loadUrl(loadUrlRequest: LoadUrlWebviewPGEvent) {
        val extraJson = JSONObject().put("url", loadUrlRequest.parsedPayload.url)
        emitEvent(OverlayReqEvent(loadUrlRequest.parsedPayload.id, WebReqEventType.LOADURL, extraJson))
    }

    /**
     * Window-layout requests (maximize, minimize, position, scale-to-fit, visibility and the
     * animated variants) only log in this controller and post nothing to the overlay.
     */
    override fun maximize(id: String, requestId: String) {
        Log.i(TAG, "maximize called on wrong controller")
    }

    override fun minimize(id: String, requestId: String) {
        Log.i(TAG, "minimize called on wrong controller")
    }

    override fun reload(reloadRequest: ReloadWebviewPGEvent) {
        emitEvent(OverlayReqEvent(reloadRequest.parsedPayload.id, WebReqEventType.RELOAD))
    }

    /**
     * Unlike `setBackgroundResource` below, a background colour is not forwarded; it is logged at
     * error level and dropped.
     */
    override fun setBackgroundColor(setBackgroundColorRequest: SetBackgroundColorWebviewPGEvent) {
        Log.e(TAG, "setBackgroundColor :: Called on wrong controller...")
    }

    override fun setBackgroundResource(setBackgroundRequest: SetBackgroundResourceWebviewPGEvent) {
        // The resource id is sent as-is under `resId` for the overlay side to apply.
        emitEvent(OverlayReqEvent(setBackgroundRequest.parsedPayload.id, WebReqEventType.SETBACKGROUNDRESOURCE, JSONObject().apply {
            put("resId", setBackgroundRequest.parsedPayload.resId)
        }))
    }

    /**
     * JavaScript interface schemas are not supported by this controller, so the request is logged
     * as an error and nothing is posted.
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


    /**
     * Like the other forwarded commands, this carries only the id and the event type, with no
     * extra JSON.
     */
    override fun stopLoading(stopLoadingRequest: StopLoadingWebviewPGEvent) {
        emitEvent(OverlayReqEvent(stopLoadingRequest.parsedPayload.id, WebReqEventType.STOPLOADING))
    }

    override fun animatedScale(animatedScaleRequest: AnimatedScaleWebviewPGEvent) {
        Log.i(TAG, "animatedScale called on wrong controller")
    }

    override fun animatedMove(animatedMoveRequest: AnimatedMoveWebviewPGEvent) {
        Log.i(TAG, "animatedMove called on wrong controller")
    }

    override fun animatedScaleAndMove(animatedScaleAndMoveRequest: AnimatedScaleAndMoveWebviewPGEvent) {
        Log.i(TAG, "animatedScaleAndMove called on wrong controller")
    }

    /**
     * This posts to the process-wide default bus, so every OverlayReqEvent subscriber receives it.
     * The id inside each request is what lets a receiver pick out its own webview.
     */
    fun emitEvent(overlayReqEvent: OverlayReqEvent) {
        EventBus.getDefault().post(overlayReqEvent)
    }

    /**
     * This is the return path for all overlay replies. It runs on the posting thread, because no
     * ThreadMode is given.
     */
    @Subscribe
    fun onWebviewEvent(event: OverlayWebviewEvent) {
        // Events for other webviews on the shared bus are ignored. For example, with `webviewId`
        // "a", an event with id "b" returns here without reaching the client.
        if (event.id != webviewId) return
        // After FINISH this instance gets no further overlay events until a later create
        // registers it again.
        if(event.eventType == WebviewEventType.FINISH) {
            // Unregistering inside the handler does not stop the current call, so the FINISH event
            // itself is still logged and forwarded below.
            EventBus.getDefault().unregister(this)
        }
        Log.d(TAG, "Overlay WebviewEvent Received in Controller :: $event")
        // Every matching event, FINISH included, is passed to the client with its type, extra JSON
        // and success flag.
        updateToClientEvent(event.id, event.eventType, event.extraJson, event.isSuccess)
    }
}
