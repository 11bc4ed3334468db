package com.bralanor.coregame.common.utility.native_

import android.net.Uri
import android.os.Bundle
import org.json.JSONObject

/** Bundle conversions for the deep-link tracking data. */
object NativeUtils {

    /** A link's query ("a=1&b=x%20y") as a bundle of its decoded string values. */
    fun convertStrToBundle(query: String): Bundle {
        val uri = Uri.parse("?$query")
        return Bundle().apply {
            uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) }
        }
    }

    /** Each key of the object as a string entry of a bundle. */
    fun jsonToBundle(json: JSONObject): Bundle {
        return Bundle().apply {
            json.keys().forEach { putString(it, json.optString(it)) }
        }
    }
}
