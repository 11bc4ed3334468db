package com.bralanor.pgnetwork.factory

import android.content.Context
import com.bralanor.pgnetwork.controller.httpUrlConnection.LegacyController
import com.bralanor.pgnetwork.controller.retrofit.RetrofitController
import com.bralanor.pgnetwork.utils.NetworkCommonData
import controller.ApiClient

/** Builds the HTTP client named by the controller type: "legacy" (HttpURLConnection) or else Retrofit. */
object ControllerFactory {
    fun create(controllerName: String, url: String, ctx: Context, commonHeader: HashMap<String, String>): ApiClient =
        if (controllerName == NetworkCommonData.LEGACY_CONTROLLER_TYPE) LegacyController(url, ctx, commonHeader)
        else RetrofitController(url, ctx, commonHeader)
}
