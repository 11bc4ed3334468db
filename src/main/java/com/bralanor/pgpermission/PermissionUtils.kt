/*
 * Translates the module's permission names into Android manifest permission strings and wraps a
 * permission outcome into a JSON reply string. toAndroidPermission chooses different manifest
 * names for notification and storage requests on Android 13 (TIRAMISU) and above, and throws for
 * any name it does not know. buildResponse decides success from the status, builds a payload only
 * on success, and hands a ResponseData to PGEventBusUtil for serialization.
 */
package com.bralanor.pgpermission

import android.Manifest
import android.os.Build
import com.bralanor.pgeventbus.model.ResponseData
import com.bralanor.pgeventbus.util.PGEventBusUtil
import org.json.JSONObject

/**
 * Below Android 13, NOTIFICATION maps to the literal string NOTIFICATION rather than a manifest
 * permission. From Android 13 on, STORAGE, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE all
 * map to READ_MEDIA_IMAGES.
 */
object PermissionUtils {

    /**
     * Mapper For PGPermission to Android App supported Permission
     */
    fun toAndroidPermission(permission: String?): String = when (permission) {
        "READ_PHONE_STATE" -> Manifest.permission.READ_PHONE_STATE
        "NOTIFICATION" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.POST_NOTIFICATIONS else "NOTIFICATION"
        "STORAGE" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE
        "WAKE_LOCK" -> Manifest.permission.WAKE_LOCK
        "CALL_PHONE" -> Manifest.permission.CALL_PHONE
        "NETWORK_STATE" -> Manifest.permission.ACCESS_NETWORK_STATE
        "READ_SMS" -> Manifest.permission.READ_SMS
        "COARSE_LOCATION" -> Manifest.permission.ACCESS_COARSE_LOCATION
        "RECEIVE_SMS" -> Manifest.permission.RECEIVE_SMS
        "CONTACTS" -> Manifest.permission.READ_CONTACTS
        "READ_EXTERNAL_STORAGE" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        "CHANGE_WIFI_STATE" -> Manifest.permission.CHANGE_WIFI_STATE
        "BLUETOOTH" -> Manifest.permission.BLUETOOTH
        "WRITE_CONTACTS" -> Manifest.permission.WRITE_CONTACTS
        "GET_ACCOUNTS" -> Manifest.permission.GET_ACCOUNTS
        "WRITE_CALENDAR" -> Manifest.permission.WRITE_CALENDAR
        "RECORD_AUDIO" -> Manifest.permission.RECORD_AUDIO
        "FINE_LOCATION" -> Manifest.permission.ACCESS_FINE_LOCATION
        "VIBRATE" -> Manifest.permission.VIBRATE
        "READ_CALENDAR" -> Manifest.permission.READ_CALENDAR
        "READ_CALL_LOG" -> Manifest.permission.READ_CALL_LOG
        "CHANGE_NETWORK_STATE" -> Manifest.permission.CHANGE_NETWORK_STATE
        "WRITE_EXTERNAL_STORAGE" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE
        "WIFI_STATE" -> Manifest.permission.ACCESS_WIFI_STATE
        "CAMERA" -> Manifest.permission.CAMERA
        else -> throw Exception("Incorrect Permission Request Code...")
    }

    /**
     * Build a JSON Response payload to send
     */
    fun buildResponse(status: String?, permissionName: String, errorCode: String?, errorMessage: String?): String {
        // Any other status, including null, leaves the reply unsuccessful with a null payload, so
        // the error code and message carry the outcome.
        var isSuccessful = false

        // Check Successful request or Failed
        if (status == "GRANTED" || status == "RATIONAL" || status == "HARD_DENIED") {
            isSuccessful = true
        }

        // Building a JSON Response Payload
        val responsePayload: String? = if (isSuccessful) {
            val mJsonObject = JSONObject()
            // permissionName holds the request's JSON text, not a bare name, so the name is read
            // from its permissionName field, and invalid JSON makes JSONObject throw to the
            // caller. For example, {"permissionName":"CAMERA"} with status GRANTED yields
            // {"permissionName":"CAMERA","status":"GRANTED"}.
            mJsonObject.put("permissionName", (JSONObject(permissionName).optString("permissionName")))
            mJsonObject.put("status", status)

            mJsonObject.toString()
        } else {
            null
        }

        // The error code and message are passed through unchanged, even on success.
        val mResponse = ResponseData(
            isSuccessful,
            responsePayload,
            errorCode,
            errorMessage
        )

        return PGEventBusUtil.convertToJson(mResponse)
    }
}
