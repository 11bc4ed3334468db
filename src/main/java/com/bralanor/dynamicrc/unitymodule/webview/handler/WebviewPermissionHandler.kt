package com.bralanor.dynamicrc.unitymodule.webview.handler

import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewHandler
import com.bralanor.dynamicrc.unitymodule.webview.base.BaseWebviewUtility
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject

/**
 * A page's runtime-permission request (its checkRuntimePermission call, which JsInterfaceHandler
 * hands on as the START_REQUEST_PERMISSION_FLOW action): it goes to the permission
 * router as "checkPermission", and the answer (UNITY_FULLSCREEN_CHECK_PERMISSION, which names this
 * webview and the page's callback in its metadata) is handed to that page callback.
 */
class WebviewPermissionHandler(private val webviewId: String) : BaseWebviewHandler {

    private val TAG = "WebviewPermissionHandler"

    override fun canHandleAction(action: String): Boolean = action == "START_REQUEST_PERMISSION_FLOW"

    override fun canHandleMid(midId: Int): Boolean = false

    override fun handleMidProcessing(midId: Int, data: String) {}

    override fun processAction(action: String, payload: String) {
        val request = JSONObject(payload)
        val callbackMeta = JSONObject().apply {
            put("webViewId", webviewId)
            put("source", request.optString("source"))
        }.toString()
        Logger.d(TAG, "processAction :: $action :: $payload")
        BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.eventCommInterface?.onRouterResponse(
            PGEvent(
                EventInfo("checkPermission", "unity_native_callback"),
                // The page names the permission by its PERMISSION_TYPE ordinal; the router reads its
                // name, and knows LOCATION as the precise FINE_LOCATION.
                JSONObject(request.optString("data")).let { it.put("permissionName", NativeUtil.assignPermissionTypeFromItsOrdinal(it.getInt("permission"))
                    .let { type -> if (type == PermissionUtility.PERMISSION_TYPE.LOCATION) "FINE_LOCATION" else type.name }) }.toString(),
                EventInfo("UNITY_FULLSCREEN_CHECK_PERMISSION", "unity_native_callback", callbackMeta)
            ), true, false
        )
    }

    fun handleResponseFromNative(pgEvent: PGEvent) {
        val source = JSONObject(pgEvent.eventData.metaData ?: "{}").optString("source")
        Logger.d(TAG, "handleResponseFromNative :: $source :: ${pgEvent.payloadInfo}")
        if (source.isNotEmpty()) {
            BaseWebviewUtility.utilityWebviewIdMap[webviewId]?.webViewOperationHandler
                ?.loadUrlIntoWebview("javascript:$source(${JSONObject.quote(pgEvent.payloadInfo)});")
        }
    }
}
