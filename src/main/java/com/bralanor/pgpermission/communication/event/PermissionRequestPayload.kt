package com.bralanor.pgpermission.communication.event

import com.bralanor.pgpermission.communication.parsedClass.PermissionRequest
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class PermissionRequestPayload {
    companion object {

        /**
         * Parses the request json string into a PermissionRequest object
         * @param strData Event payload to be parsed
         * @return permission request
         */

        @JvmStatic
        @Throws(JSONException::class)
        fun parsePayload(strData: String): PermissionRequest? {
            val gson = Gson()
            // Passing the text through JSONObject first makes invalid or non-object JSON throw
            // JSONException before the deserializer sees it.
            return gson.fromJson(JSONObject(strData).toString(), PermissionRequest::class.java)
        }
    }
}
