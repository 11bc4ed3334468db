/*
 * Routes webview requests, which arrive as typed events, to a WebviewController chosen by webview
 * id, and sends controller events back to the caller through a CommunicationInterface.
 * createWebview must run first for an id. It parses the caller's callback descriptor, builds a
 * controller through WebviewControllerFactory and stores both under the payload id. Every other
 * request method looks up that controller through getWebViewController and forwards the event, and
 * does nothing when no controller exists. Controllers report back through onWebviewEvent, which
 * wraps each result with sendResponseToEventHandler and drops both map entries once the webview is
 * closed or finished.
 */
package com.bralanor.pgwebview

import android.content.Context
import android.util.Log

import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebview.communication.CommunicationInterface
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
import com.bralanor.pgwebview.controller.WebviewController
import com.bralanor.pgwebview.enums.WebviewEventType
import com.bralanor.pgwebview.util.WebviewUtil

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.HashMap

import org.json.JSONObject

class PGWebviewManager(val ctx: Context, private val mCommunicationInterface: CommunicationInterface) : WebviewManagerCallbacks {

    private val TAG = "PGWebviewManager"

    /**
     * Both maps are keyed by the webview id from the request payload, and onWebviewEvent removes
     * entries from both together.
     */
    private val webviewCallbacksMap = HashMap<String, EventInfo>()
    private val webviewControllerMap = HashMap<String, WebviewController>()

    /**
     * Like the other one-line request methods below, this acts only when a controller is
     * registered for the id. Otherwise the call is dropped, apart from any error event that
     * getWebViewController sends.
     */
    fun animatedMove(request: AnimatedMoveWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.animatedMove(request)
    }

    fun animatedScale(request: AnimatedScaleWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.animatedScale(request)
    }

    fun animatedScaleAndMove(request: AnimatedScaleAndMoveWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.animatedScaleAndMove(request)
    }

    fun canGoBack(request: CanGoBackWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.canGoBack(request)
    }

    fun canGoForward(request: CanGoForwardWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.canGoForward(request)
    }

    fun closeWebview(request: CloseWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.close(request);
    }

    fun createWebview(request: CreateWebviewPGEvent) {
        try {
            // responseCallBack is a JSON string that becomes the EventInfo to which all later
            // events for this webview id are addressed.
            val callbackInfo = Gson().fromJson<EventInfo>(
                request.parsedPayload.responseCallBack,
                object : TypeToken<EventInfo>() {}.type
            )
            // webviewType picks the kind of controller, metaData goes in as its string form, and
            // this manager is passed as the callbacks object the controller reports to.
            val controller = WebviewControllerFactory.create(request.parsedPayload.webviewType, ctx, request.parsedPayload.metaData.toString(), this);
            controller.create(request)
            // The callback is parsed before the controller is built, so a parse failure creates
            // no controller. Any event the controller reports through onWebviewEvent before this
            // put finds no callback and is dropped.
            webviewCallbacksMap.put(request.parsedPayload.id, callbackInfo)
            // A second create with the same id replaces both entries, so the earlier controller
            // can no longer be reached through this manager.
            webviewControllerMap.put(request.parsedPayload.id, controller)
        } catch (e: Exception) {
            Log.e(TAG, "createWebview :: Exception is :: ".plus(e.message))
            // The error goes to callbackData rather than to the parsed callback, because the parse
            // may be the step that failed. The JSON holds errorMsg but no isSuccess key, so
            // sendResponseToEventHandler takes its success branch with event type LOADERROR.
            request.callbackData?.let { sendResponseToEventHandler(WebviewEventType.LOADERROR, request.parsedPayload.id, JSONObject().put("errorMsg", e.message.toString()), it) }
        }
    }

    fun executeScript(request: ExecuteScriptWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.executeScript(request)
    }

    fun getWebViewController(webViewId: String): WebviewController? {
        // An error event is sent only when a callback is still registered for the id, because
        // otherwise there is no one to notify. In both cases the caller gets null and skips the
        // request.
        return if (webviewControllerMap.get(webViewId) == null) {
            if (webviewCallbacksMap.get(webViewId) != null) {
                sendResponseToEventHandler(WebviewEventType.LOADERROR, webViewId, JSONObject().put("errorMsg", "PGWebview Exception - Not able to find the webview corresponding to the webViewId."), webviewCallbacksMap.get(webViewId)!!)
            }
            null
        } else {
            webviewControllerMap.get(webViewId)
        }
    }

    fun goBack(request: GoBackWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.goBack(request)
    }

    fun goForward(request: GoForwardWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.goForward(request)
    }

    fun loadData(request: LoadDataWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.loadData(request)
    }

    fun loadFile(request: LoadFileWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.loadFile(request)
    }

    fun loadHtml(request: LoadHtmlWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.loadHtml(request)
    }

    fun loadUrl(request: LoadUrlWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.loadUrl(request)
    }

    fun maximize(request: MaximizeWebviewPGEvent) {
        // Maximize and minimize pass only the id to the controller, not the whole request.
        getWebViewController(request.parsedPayload.id)?.maximize(request.parsedPayload.id)
    }

    fun minimize(request: MinimizeWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.minimize(request.parsedPayload.id)
    }

    override fun onWebviewEvent(id: String, eventType: WebviewEventType, response: JSONObject?) {
        Log.e(TAG, "onWebviewEvent :: Original Callback Event for RequestId Exists :: ".plus(webviewCallbacksMap.containsKey(id)))
        // The event is delivered before the cleanup below, so a CLOSED or FINISH event still
        // reaches its callback before the id is forgotten.
        webviewCallbacksMap.get(id)?.let { sendResponseToEventHandler(eventType, id, response, it) }
        if (eventType == WebviewEventType.CLOSED || eventType == WebviewEventType.FINISH) {
            // After removal, later requests for this id find neither entry, so
            // getWebViewController returns null without sending any error.
            webviewCallbacksMap.remove(id)
            webviewControllerMap.remove(id)
        }
    }

    fun reload(request: ReloadWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.reload(request);
    }

    internal fun sendResponseToEventHandler(eventType: WebviewEventType, webViewId: String, jsonObject: JSONObject?, originalCallbackInfo: EventInfo) {

        Log.e(TAG, "sendResponseToEventHandler :: Event Received at PgWebviewManager :: " + "\nEventType :: " + eventType + " \nOriginalPayload :: " + Gson().toJson(originalCallbackInfo))
        // Only an explicit isSuccess of false selects the error branch. For example,
        // {"isSuccess":false,"errorMsg":"x"} gives an error body with message x. A null object, or
        // one without isSuccess, gives a success body built from eventType, the object and the id.
        if (jsonObject != null && jsonObject.has("isSuccess") && !jsonObject.optBoolean("isSuccess")) {

            // The error event keeps only the callback's name and type, and the PGEvent is sent as
            // built, without convertToResponse.
            mCommunicationInterface.onReceive(PGEvent(originalCallbackInfo, WebviewUtil.generateErrorResponseBody(jsonObject.optString("errorMsg")), EventInfo(originalCallbackInfo.name, originalCallbackInfo.type)))

        } else {
            // The success path also carries the callback's metaData and converts the PGEvent with
            // convertToResponse before handing it on.
            mCommunicationInterface.onReceive(PGEvent(originalCallbackInfo, WebviewUtil.generateSuccessResponseBody(eventType, jsonObject, webViewId), EventInfo(originalCallbackInfo.name, originalCallbackInfo.type, originalCallbackInfo.metaData)).convertToResponse())
        }

    }

    /**
     * The background, schema, position, scaling, visibility and stop methods below follow the same
     * lookup-then-forward pattern as the methods above.
     */
    fun setBackgroundColor(request: SetBackgroundColorWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.setBackgroundColor(request)
    }

    fun setBackgroundResource(request: SetBackgroundResourceWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.setBackgroundResource(request)
    }

    fun setJavaScriptInterfaceSchema(request: SetJavaScriptInterfaceSchemaWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.setJavaScriptInterfaceSchema(request)
    }

    fun setPosition(request: PositionWebivewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.setPosition(request)
    }

    fun setScaleToFit(request: ScaleToFitWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.setScaleToFit(request)
    }

    fun setVisibility(request: VisibilityWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.setVisibility(request)
    }

    fun stopLoading(request: StopLoadingWebviewPGEvent) {
        getWebViewController(request.parsedPayload.id)?.stopLoading(request)
    }

    /**
     * This returns the controller's answer directly instead of sending an event. With no
     * controller, the null result meets !! and throws, and the catch turns that into false. Any
     * exception raised by the controller also gives false.
     */
    fun syncCanGoBack(request: CanGoBackWebviewPGEvent): Boolean {
        return try {
            getWebViewController(request.parsedPayload.id)?.canGoBack(request)!!
        } catch (e: Exception) {
            false
        }
    }

}
