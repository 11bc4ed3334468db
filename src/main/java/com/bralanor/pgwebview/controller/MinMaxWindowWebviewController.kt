/*
 * Runs webviews inside an overlay dialog fragment instead of driving them directly. create shows
 * an OverlayMinMaxFragment set up from a Bundle, and most later commands become
 * MinMaxWindowReqEvent objects posted on the default EventBus, keyed by webview id, with any
 * arguments packed into a JSONObject. In the other direction, the controller listens on the same
 * bus for MinMaxWebviewEvent and JsInterfaceInternalEvent and passes both on through
 * updateToClientEvent. Requests for position, scale, animation, visibility, background colour and
 * JS schema are only logged.
 */
package com.bralanor.pgwebview.controller

import android.app.Activity
import android.os.Bundle
import android.util.Log

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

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
import com.bralanor.pgwebview.communication.internal.eventbus.event.JsInterfaceInternalEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.MinMaxWebviewEvent
import com.bralanor.pgwebview.communication.internal.eventbus.event.MinMaxWindowReqEvent
import com.bralanor.pgwebview.enums.WebReqEventType
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.ui.OverlayMinMaxFragment

import com.google.gson.Gson

import org.json.JSONObject

/**
 * Pairs an Activity, used to host the overlay fragment, with the callbacks handed to
 * BaseWebviewController, which owns updateToClientEvent.
 */
class MinMaxWindowWebviewController(val activity: Activity, managerCallbacks: WebviewManagerCallbacks) : BaseWebviewController(managerCallbacks) {
    val TAG = MinMaxWindowWebviewController::class.java.name

    init {
        // Receives internal webview and JS interface events from the event bus
        EventBus.getDefault().register(this)
    }
    /**
     * This handler and the other log-only overrides below send nothing to the overlay window, so
     * the request is dropped after the log line.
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
     * Posts a CANGOBACK request and returns a constant true, so the return value never depends on
     * the webview's history.
     */
    override fun canGoBack(canGoBackRequest: CanGoBackWebviewPGEvent): Boolean {
        emitEvent(MinMaxWindowReqEvent(canGoBackRequest.parsedPayload.id,WebReqEventType.CANGOBACK))
        return true
    }

    override fun canGoForward(canGoForwardRequest: CanGoForwardWebviewPGEvent): Boolean {
        emitEvent(MinMaxWindowReqEvent(canGoForwardRequest.parsedPayload.id,WebReqEventType.CANGOFORWARD))
        return true
    }

    /**
     * Closing is only requested over the bus; this method does not dismiss the fragment itself.
     */
    override fun close(closeRequest: CloseWebviewPGEvent) {
        emitEvent(MinMaxWindowReqEvent(closeRequest.parsedPayload.id,WebReqEventType.CLOSE))
    }

    /**
     * The Bundle keys are the fragment's arguments. The webview configuration object is serialised
     * to a JSON string with Gson, because a Bundle cannot hold an arbitrary object. Close and
     * minimize buttons are always enabled here.
     */
    override fun create(webviewCreateRequest: CreateWebviewPGEvent) {
        var dialog = OverlayMinMaxFragment()
        val bundle = Bundle().apply {
            putString("webviewid",webviewCreateRequest.parsedPayload.id)
            putString("currentURL",webviewCreateRequest.parsedPayload.url)
            putBoolean("show_close",true)
            putBoolean("show_minimize",true)
            putString("custom_web_view_config", Gson().toJson(webviewCreateRequest.parsedPayload.webViewConfiguration))
            putString("metadata",webviewCreateRequest.parsedPayload.metaData)
        }
        dialog.arguments = bundle
        // With isCancelable false, a back press or an outside tap does not dismiss the dialog, so
        // closing goes through the CLOSE request.
        dialog.isCancelable = false
        // Showing a dialog on a finishing activity would fail. Fragment transactions must run on
        // the main thread, so the show call is posted through runOnUiThread.
        if(!activity.isFinishing) {
            activity.runOnUiThread{
                // activity.fragmentManager is the platform android.app FragmentManager.
                // show(transaction, tag) adds the fragment under the given tag and commits the
                // transaction.
                dialog.show(activity.fragmentManager.beginTransaction(), "OverlayMinMaxFragment")
            }

        }
    }

    /**
     * All outgoing requests go through here. EventBus delivers each one to every registered
     * subscriber of MinMaxWindowReqEvent, and the id inside it tells which window it is for.
     */
    fun emitEvent(event: MinMaxWindowReqEvent) {
        EventBus.getDefault().post(event)
    }

    override fun executeScript(executeScriptRequest: ExecuteScriptWebviewPGEvent) {
        // Arguments travel as JSONObject keys, in this case "script".
        var json: JSONObject = JSONObject().put("script",executeScriptRequest.parsedPayload.script)
        emitEvent(MinMaxWindowReqEvent(executeScriptRequest.parsedPayload.id,WebReqEventType.EXECUTESCRIPT, json))
    }
    override fun goBack(goBackRequest: GoBackWebviewPGEvent) {
        emitEvent(MinMaxWindowReqEvent(goBackRequest.parsedPayload.id,WebReqEventType.GOBACK))
    }

    override fun goForward(goForwardRequest: GoForwardWebviewPGEvent) {
        emitEvent(MinMaxWindowReqEvent(goForwardRequest.parsedPayload.id,WebReqEventType.GOFORWARD))
    }

    override fun loadData(loadDataRequest: LoadDataWebviewPGEvent) {
        // Payload fields are renamed for the request: mimetype becomes "mimeType" and url becomes
        // "baseUrl". In org.json, put with a null value removes the key, so a null encoding simply
        // leaves "encoding" out.
        var json: JSONObject = JSONObject().put("data",loadDataRequest.parsedPayload.data)
        json.put("mimeType",loadDataRequest.parsedPayload.mimetype)
        json.put("encoding",loadDataRequest.parsedPayload.encoding)
        json.put("baseUrl",loadDataRequest.parsedPayload.url)
        emitEvent(MinMaxWindowReqEvent(loadDataRequest.parsedPayload.id,WebReqEventType.LOADDATA, json))
    }
    override fun loadFile(loadFileRequest: LoadFileWebviewPGEvent) {
        // Only the file path is sent; resolving and loading it is left to the receiver.
        var json: JSONObject = JSONObject().put("filePath",loadFileRequest.parsedPayload.filePath)
        emitEvent(MinMaxWindowReqEvent(loadFileRequest.parsedPayload.id,WebReqEventType.LOADFILE, json))
    }

    override fun loadHtml(loadHtml: LoadHtmlWebviewPGEvent) {
        // The payload url goes out as "baseUrl", the same as in loadData.
        var json: JSONObject = JSONObject().put("html",loadHtml.parsedPayload.html)
        json.put("baseUrl",loadHtml.parsedPayload.url)
        emitEvent(MinMaxWindowReqEvent(loadHtml.parsedPayload.id,WebReqEventType.LOADHTML, json))
    }

    override fun loadUrl(loadUrlRequest: LoadUrlWebviewPGEvent) {
        var json: JSONObject = JSONObject().put("url",loadUrlRequest.parsedPayload.url)
        emitEvent(MinMaxWindowReqEvent(loadUrlRequest.parsedPayload.id,WebReqEventType.LOADURL, json))
    }

    /**
     * Unlike the other requests, maximize and minimize receive the webview id directly, not inside
     * a parsed payload. The request carries no extra JSON.
     */
    override fun maximize(id: String,requestId:String) {
        emitEvent(MinMaxWindowReqEvent(id,WebReqEventType.MAXIMIZE))
    }

    override fun minimize(id: String,requestId:String) {
        emitEvent(MinMaxWindowReqEvent(id,WebReqEventType.MINIMIZE))
    }

    /**
     * Wraps a JavaScript callback as {"callBackName": name, "data": payload} and reports it to the
     * client as JSCALLBACK for the originating webview. For example, the name "onPay" with payload
     * "ok" yields {"callBackName":"onPay","data":"ok"}.
     */
    @Subscribe
    fun onJsInterfaceEventReceived(event:JsInterfaceInternalEvent) {
        Log.d(TAG, "JsInterface Internal Event " + event)
        var json: JSONObject = JSONObject()
        json.put("callBackName",event.jsCallBackName)
        json.put("data",event.payload)
        updateToClientEvent(event.webviewId,WebviewEventType.JSCALLBACK,json)
    }

    /**
     * Passes events raised by the overlay window through unchanged, keeping their id, event type
     * and extra JSON.
     */
    @Subscribe
    fun onWebviewEvent(event: MinMaxWebviewEvent) {
        Log.d(TAG, "MinMAx WebviewEvent " + event)
        updateToClientEvent(event.id, event.eventType, event.extraJson)
    }

    override fun reload(reloadRequest: ReloadWebviewPGEvent) {
        emitEvent(MinMaxWindowReqEvent(reloadRequest.parsedPayload.id,WebReqEventType.RELOAD))
    }

    /**
     * Background colour is not sent to the overlay, while setBackgroundResource below is.
     */
    override fun setBackgroundColor(setBackgroundColorRequest: SetBackgroundColorWebviewPGEvent) {
        Log.e(TAG,"setBackgroundColor :: Called on wrong Controller....")
    }

    /**
     * The resource id is sent under "resId"; the id is sent as is, and the receiver must interpret
     * it.
     */
    override fun setBackgroundResource(setBackgroundRequest: SetBackgroundResourceWebviewPGEvent) {
        emitEvent(MinMaxWindowReqEvent(setBackgroundRequest.parsedPayload.id,WebReqEventType.SETBACKGROUNDRESOURCE, JSONObject().apply {
            put("resId",setBackgroundRequest.parsedPayload.resId)
        }))
    }

    override fun setJavaScriptInterfaceSchema(setJsSchemaRequest:SetJavaScriptInterfaceSchemaWebviewPGEvent ) {
        Log.e(TAG,"setJavaScriptInterfaceSchema :: Called in Wrong Controller")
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
     * Like reload, goBack and goForward, this request carries only the id and the event type.
     */
    override fun stopLoading(stopLoadingRequest: StopLoadingWebviewPGEvent) {
        emitEvent(MinMaxWindowReqEvent(stopLoadingRequest.parsedPayload.id,WebReqEventType.STOPLOADING))
    }
}
