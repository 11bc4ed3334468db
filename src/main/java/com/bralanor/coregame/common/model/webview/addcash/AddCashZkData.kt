package com.bralanor.coregame.common.model.webview.addcash

import com.google.gson.JsonObject

/**
 * All sections are optional, and abParams stays a JsonObject rather than a typed model.
 */
data class AddCashZkData(
    var apiurls: AddCashZkApiUrls? = null,
    var addCashConfig: AddCashConfigModel? = null,
    var userAB: UserAB? = null,
    var abParams: JsonObject? = null
)
