/*
 * Provides stateless helpers that turn maps and Bundles into JSONObject or Bundle, look up an
 * app's label by package name, convert a payment result model into a Gson JsonObject and detach a
 * WebView. Apart from getJsonFromMap, which can throw JSONException, failures are printed and the
 * helpers return whatever was built so far, or null.
 */
package com.bralanor.pgpayment.util

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import com.bralanor.pgpayment.model.PaymentResultDataModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONException
import org.json.JSONObject

object PaymentUtils {

    @Throws(JSONException::class)
    fun getJsonFromMap(map: Map<String, String?>): JSONObject{
        val json = JSONObject()
        if (map.isNotEmpty()) {
            for (key in map.keys) {
                // org.json removes a key when put is given a null value, so a map entry like "vpa"
                // to null leaves no "vpa" key in the result.
                json.put(key, map[key])
            }
        }
        return json
    }

    fun getBundleFromMap(map: Map<String, String>): Bundle {
        val bundle = Bundle()
        if (map.isNotEmpty()) {
            for (key in map.keys) {
                bundle.putString(key, map[key])
            }
        }
        return bundle
    }

    fun convertBundleToJson(data: Bundle): JSONObject {
        val json = JSONObject()
        with(data) {
            for (key in data.keySet()) {
                try {
                    // A value that put rejects is printed and skipped, and the remaining keys are
                    // still copied.
                    json.put(key, data[key])

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return json
    }

    fun getAppName(packageName: String, activity: Activity?): String? {
        // The result is "Upi" when activity is null, "UPI" when the package is not installed, and
        // otherwise the app's label.
        var upiApp: String? = "Upi"
        if (activity != null) {
            val packageManager = activity.applicationContext.packageManager
            val applicationInfo: ApplicationInfo? = try {
                packageManager.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            upiApp =
                (if (applicationInfo != null) packageManager.getApplicationLabel(applicationInfo)
                else "UPI") as String?
        }
        return upiApp
    }

    fun covertPaymentResultToJsonObj(paymentResultDataModel: PaymentResultDataModel): JsonObject? {
        var jsonBuilder: JsonObject? = null
        try {
            jsonBuilder =
                JsonParser.parseString(Gson().toJson(paymentResultDataModel)).asJsonObject
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonBuilder
    }

    fun removeWebViewFromParent(webView: WebView?) {

        try {
            if (webView != null) {
                val parent: ViewParent? = webView.parent
                // destroy runs only for a WebView that is attached to a parent; a failed ViewGroup
                // cast is caught below.
                if (parent != null) {
                    (parent as ViewGroup).removeView(webView)
                    webView.destroy()
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
