package com.bralanor.coregame.common.utility.webview.handler

import com.bralanor.coregame.KrakenApplication
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewHandler
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

/**
 * A page's "fetchContacts(reference)": the contact module reads the phone book, the answer
 * (UNITY_WEBVIEW_CONTACT_RESPONSE, naming this webview and the reference in its metadata) is kept
 * where the page's getContacts() reads it, and the page is told through a lego event of that
 * reference.
 */
class WebviewContactHandler(private val webviewId: String) : BaseWebviewHandler {

    override fun canHandleAction(action: String): Boolean = action == "FETCH_CONTACTS"

    override fun canHandleMid(midId: Int): Boolean = false

    override fun handleMidProcessing(midId: Int, data: String) {}

    override fun processAction(action: String, payload: String) {
        val callbackMeta = JSONObject().put("webViewId", webviewId).put("reference", payload).toString()
        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.eventCommInterface?.onRouterResponse(
            PGEvent(
                EventInfo("fetchcontact", "contact"), "{}",
                EventInfo("UNITY_WEBVIEW_CONTACT_RESPONSE", "unity_native_callback", callbackMeta)
            ), true, false
        )
    }

    fun handleResponseFromNative(pgEvent: PGEvent) {
        val reference = JSONObject(pgEvent.eventData.metaData ?: "{}").optInt("reference")
        val response = JSONObject(pgEvent.payloadInfo)
        val contacts = if (response.optBoolean("isSuccess")) response.optString("result") else "-1"
        KrakenApplication.updateRuntimeVar("contacts", contacts)
        BaseWebviewUtility.sendLegoEventToWebview(
            reference, contacts, BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.webViewOperationHandler
        )
    }
}
