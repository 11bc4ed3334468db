/*
 * Groups the add-cash API URLs, the config model, the UserAB model and a raw Gson JsonObject of
 * abParams. Every field is mutable, nullable and defaults to null.
 */
package com.bralanor.coregame.common.utility.webview.data.addcash

import com.bralanor.coregame.common.model.webview.addcash.AddCashConfigModel
import com.bralanor.coregame.common.model.webview.addcash.AddCashZkApiUrls
import com.bralanor.coregame.common.model.webview.addcash.UserAB
import com.google.gson.JsonObject

data class AddCashZkData(
    var apiurls: AddCashZkApiUrls? = null,
    var addCashConfig: AddCashConfigModel? = null,
    var userAB: UserAB? = null,
    var abParams: JsonObject? = null
)
