package com.bralanor.coregame.common.model.webview.addcash

import com.google.gson.JsonObject as JsonBuilder

/**
 * All sections are optional, and abParams stays a JsonBuilder rather than a typed model.
 */
data class AddCashZkData(
    var apiurls: AddCashZkApiUrls? = null,
    var addCashConfig: AddCashConfigModel? = null,
    var userAB: UserAB? = null,
    var abParams: JsonBuilder? = null
)
