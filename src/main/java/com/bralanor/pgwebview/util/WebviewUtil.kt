/*
 * Collects stateless helpers for the webview module. They build JSON response bodies for the event
 * bus, map file names to MIME types and error messages to error codes, and read device facts such
 * as display size, debuggability and connectivity. Both response builders wrap their data in
 * ResponseData and serialise it through PGEventBusUtil.convertToJson, and the error builder relies
 * on getErrorCodeFromErrorMessage matching exact message strings.
 */
package com.bralanor.pgwebview.util

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebView
import com.bralanor.pgeventbus.model.ResponseData
import com.bralanor.pgeventbus.util.PGEventBusUtil
import com.bralanor.pgwebview.enums.WebviewEventType
import org.json.JSONObject
import java.util.Locale

object WebviewUtil {

    fun convertBundleToJson(data: Bundle): JSONObject{
        val json = JSONObject()
        val keys = data.keySet()
        for (key in keys)  {
            // Each key is put on its own, so a value that put rejects is printed and skipped
            // without dropping the other keys.
            try {
                json.put(key, data.get(key))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return json
    }

    fun getMimeType(fileName: String): String {
        // lastIndexOf returns -1 when there is no dot, so adding 1 takes the whole name. For
        // example, "song.MP3" gives "MP3", which becomes "audio/mp3", while "README" matches no
        // case and gives "".
        val substring = fileName.substring(fileName.lastIndexOf(".") + 1)

        return when (substring.lowercase(Locale.getDefault())) {
            "png" -> "image/" + substring.lowercase(Locale.getDefault())
            "jpg" -> "image/" + substring.lowercase(Locale.getDefault())
            "jpeg" -> "image/" + substring.lowercase(Locale.getDefault())
            "mp3" -> "audio/" + substring.lowercase(Locale.getDefault())
            "js" -> "application/javascript"
            else -> ""
        }
    }

    fun generateErrorResponseBody(errorMsg: String): String {
        val errorCode = getErrorCodeFromErrorMessage(errorMsg)
        // The ResponseData carries both the derived code and the original message text.
        return PGEventBusUtil.convertToJson(ResponseData(false, null, errorCode, errorMsg))
    }

    fun generateSuccessResponseBody(eventType: WebviewEventType, payload: JSONObject?, id: String): String {
        val result = JSONObject()
        result.put("eventType", eventType.toString())
        // In org.json, putting a null value removes the key, so a null payload leaves extraPayload
        // out rather than writing JSON null.
        result.put("extraPayload", payload)
        result.put("webviewId", id)

        // The result object is passed in its string form, not as a nested object.
        return PGEventBusUtil.convertToJson(ResponseData(true, result.toString()))
    }

    fun getErrorCodeFromErrorMessage(errorMsg: String): String {
        // Matching is exact and case-sensitive, so any other wording maps to UNKNOWN_ERROR_CODE.
        return when(errorMsg) {
            "PGWebview Exception - Activity context required." -> "ACTIVITY_CONTEXT_ERROR_CODE"
            "PGWebview Exception - Not able to find the webview corresponding to the webViewId." -> "WEBVIEW_NOT_FOUND_ERROR_CODE"
            "PGWebview Exception - Incorrect webviewType option provided." -> "INCORRECT_WEBVIEW_TYPE_ERROR_CODE"
            "PGWebview Exception - Error while loading the Url." -> "WEBVIEW_URL_ERROR_CODE"
            else -> "UNKNOWN_ERROR_CODE"
        }
    }

    fun isPreviousWebPageBlank(webview: WebView): Boolean {
        val webBackForwardList = webview.copyBackForwardList()
        val currentPageIndex = webBackForwardList.currentIndex
        // For index 0, or -1 on an empty history, there is no previous entry, so the result is
        // false. For history [about:blank, page] with index 1, entry 0 is checked and the result
        // is true.
        return currentPageIndex > 0 && webBackForwardList.getItemAtIndex(currentPageIndex - 1).url == "about:blank"
    }

    fun isApplicationDebuggable(context: Context): Boolean {
        val flags = context.applicationInfo.flags
        // This masks the debuggable bit out of the application flags and returns true when it is
        // set.
        return (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun getDisplayWidth(activity: Activity?): Int {
        activity?.let {
            val metrics = DisplayMetrics()
            // getRealMetrics reports the full display size, including areas taken by system bars.
            it.windowManager.defaultDisplay.getRealMetrics(metrics)
            val displayWidth = metrics.widthPixels
            return displayWidth
        }
        // A null activity yields 0.
        return 0
    }


    fun getDisplayHeight(activity: Activity?): Int {
        activity?.let {
            val metrics = DisplayMetrics()
            it.windowManager.defaultDisplay.getRealMetrics(metrics)
            val displayHeight = metrics.heightPixels
            return displayHeight
        }
        // A null activity yields 0.
        return 0
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        try {
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val nwInfo = connManager.allNetworkInfo
            // This returns true as soon as any network reports CONNECTED, while an empty list
            // gives false.
            for (nw in nwInfo) if (nw.state === NetworkInfo.State.CONNECTED) return true
            return false
        } catch (e: Throwable) {
            Log.i("NativeUtil", "CONNECTIVITY_SERVICE is not available")
            // Any Throwable, including a failed cast of the service, is reported as network
            // available.
            return true
        }
    }

}
