/*
 * Declares the one contract all window kinds share, so any webview can be driven through the same
 * calls. WebviewControllerFactory picks a class per WebviewType and returns it as this interface.
 * BaseWebviewController implements it and relays events back through WebviewManagerCallbacks. Most
 * calls take the parsed bus event of their request, while maximize and minimize take only ids.
 */
package com.bralanor.pgwebview.controller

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

/**
 * The operations PGWebviewManager runs on the webview of one id, whatever its window.
 */
interface WebviewController {
    /**
     * create gets the parsed CREATE event itself, not just its payload, so an implementation can
     * read both the request fields and what the PGEvent carries.
     */
    fun create(webviewCreateRequest: CreateWebviewPGEvent)
    fun close(closeRequest: CloseWebviewPGEvent)
    fun loadUrl(loadUrlRequest: LoadUrlWebviewPGEvent)
    fun loadData(loadDataRequest: LoadDataWebviewPGEvent)
    fun loadHtml(loadHtml: LoadHtmlWebviewPGEvent)
    fun loadFile(loadFileRequest: LoadFileWebviewPGEvent)
    fun executeScript(executeScriptRequest: ExecuteScriptWebviewPGEvent)
    /**
     * reload, stopLoading, goBack, goForward, canGoBack and canGoForward all take events whose
     * payload BaseRequestPayload parses into a BaseWebViewRequest.
     */
    fun reload(reloadRequest: ReloadWebviewPGEvent)
    fun stopLoading(stopLoadingRequest: StopLoadingWebviewPGEvent)
    fun goBack(goBackRequest: GoBackWebviewPGEvent)
    fun goForward(goForwardRequest: GoForwardWebviewPGEvent)
    /**
     * Unlike the other request calls, these two return their answer to the caller as a Boolean.
     */
    fun canGoBack(canGoBackRequest: CanGoBackWebviewPGEvent): Boolean
    fun canGoForward(canGoForwardRequest: CanGoForwardWebviewPGEvent): Boolean
    /**
     * Defaults on interface methods apply to calls made through WebviewController, and an override
     * may not redeclare them, so a call with only an id passes requestId as an empty string.
     */
    fun maximize(id: String, requestId: String = "")
    /**
     * minimize has the same default as maximize: requestId is empty when the caller gives only the
     * id.
     */
    fun minimize(id: String, requestId: String = "")
    fun setVisibility(visibilityRequest: VisibilityWebviewPGEvent)
    fun setPosition(positionRequest: PositionWebivewPGEvent)
    /**
     * Each of the three animated calls takes its own event type, parsed by the AnimatedMove,
     * AnimatedScale and AnimatedScaleAndMove request payload parsers.
     */
    fun animatedMove(animatedMoveRequest: AnimatedMoveWebviewPGEvent)
    fun animatedScale(animatedScaleRequest: AnimatedScaleWebviewPGEvent)
    fun animatedScaleAndMove(animatedScaleAndMoveRequest: AnimatedScaleAndMoveWebviewPGEvent)
    fun setScaleToFit(scaleToFitRequest: ScaleToFitWebviewPGEvent)
    fun setBackgroundColor(setBackgroundColorRequest: SetBackgroundColorWebviewPGEvent)
    fun setBackgroundResource(setBackgroundRequest: SetBackgroundResourceWebviewPGEvent)
    fun setJavaScriptInterfaceSchema(setJsSchemaRequest: SetJavaScriptInterfaceSchemaWebviewPGEvent)
}
