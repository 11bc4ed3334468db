package com.bralanor.dynamicrc.unitymodule.webview.base

/**
 * One part of a webview's native side: it says which page actions and "mid" messages it takes,
 * and handles them.
 */
interface BaseWebviewHandler {
    fun canHandleAction(action: String): Boolean

    fun canHandleMid(midId: Int): Boolean

    fun processAction(action: String, payload: String)

    fun handleMidProcessing(midId: Int, data: String)
}
