/*
 * Describes one web view to create: its id, action, URL, optional position and size, orientation,
 * transparency, type and configuration. Omitted arguments take the defaults declared below.
 */
package com.bralanor.pgwebview.models

import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgwebview.enums.WebviewType
import com.google.gson.Gson

/**
 * By default responseCallBack holds Gson-serialized JSON of an EventInfo built from two fixed
 * strings.
 */
data class CreateWebViewRequest(
    val id:String,
    val action: String,
    val url:String,
    val posX:Int?,
    val posY:Int?,
    val width:Int?,
    val height:Int?,
    val orientation: String = "portrait",
    var isBackGroundTransparent:Boolean = false,
    val webviewType: WebviewType,
    val metaData:String? = "{}",
    val customWebviewResponse: CustomWebviewResponse?,
    val webViewConfiguration: WebViewConfiguration? = WebViewConfiguration(),
    val responseCallBack:String = Gson().toJson(
        EventInfo(
            "DEFAULT_WEBVIEW_RESPONSE",
            "unity_native_callback"
        )
    )
)
