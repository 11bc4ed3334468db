package com.bralanor.pgcontact.util

import org.json.JSONObject

/**
 * Builds the result object that ContactHandler returns and PGContactManager.handleResult reads.
 */
internal object ContactUtil {
    fun getJsonObject(isSuccess: Boolean, result: Any?, errorCode: String?, errorMsg: String?): JSONObject {
        return JSONObject()
            .put("isSuccess", isSuccess)
            .put("result", result)
            .put("errorCode", errorCode)
            .put("errorMsg", errorMsg)
    }
}
