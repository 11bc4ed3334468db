/*
 * Routes actions and mid numbers for one webview id to four handlers. performAction and
 * handleMidProcessing ask each handler in list order whether it accepts the input. The first one
 * that accepts gets the call and the search stops, so input matching no handler is ignored.
 * handleResponseFromNative picks a handler by type string instead of asking.
 */
package com.bralanor.dynamicrc.unitymodule.webview.handler

import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.webview.handler.WebviewContactHandler
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewHandler
import com.bralanor.pgeventbus.event.PGEvent

class WebviewHandlerManager(private val webviewId: String) {

    private val TAG = "WebviewHandlerManager"

    private val mAddCashHandler by lazy {
        WebviewAddCashHandler(webviewId)
    }

    private val mContactHandler by lazy {
        WebviewContactHandler(webviewId)
    }

    private val mPermissionHandler by lazy {
        WebviewPermissionHandler(webviewId)
    }

    private val mActionHandler by lazy {
        WebviewActionHandler(webviewId)
    }

    /**
     * The order sets precedence, with add cash first and action last. Reading this list creates
     * all four lazy handlers.
     */
    private val mHandlerList by lazy {
        ArrayList<BaseWebviewHandler>().apply {
            add(mAddCashHandler)
            add(mContactHandler)
            add(mPermissionHandler)
            add(mActionHandler)
        }
    }

    fun performAction(action: String, payload: String = "") {
        Logger.e(TAG, "performAction :: WebviewId is :: $webviewId :: Action is $action")
        for (handler in mHandlerList) {
            if (handler.canHandleAction(action)) {
                handler.processAction(action, payload)
                break
            }
        }
    }

    fun handleMidProcessing(mid : Int, data : String){
        for (handler in mHandlerList) {
            if (handler.canHandleMid(mid)) {
                handler.handleMidProcessing(mid, data)
                break
            }
        }
    }

    /**
     * Only three type strings are matched, and none reaches mActionHandler; any other string does
     * nothing.
     */
    fun handleResponseFromNative(pgEvent: PGEvent, handlerType : String) {
        when (handlerType) {
            "TYPE_ADD_CASH" -> {
                mAddCashHandler.handleResponseFromNative(pgEvent)
            }
            "TYPE_PERMISSION" -> {
                mPermissionHandler.handleResponseFromNative(pgEvent)
            }
            "TYPE_CONTACT" -> {
                mContactHandler.handleResponseFromNative(pgEvent)
            }
        }
    }
}
