/*
 * Receives attribution callbacks as a JSON object with an "action" and a "data" entry, and sends
 * each known action to a private handler after casting the data to the type that action carries.
 * Only the deep-link and conversion-success actions do work past logging. A FOUND deep-link result
 * is turned into JSON and parsed into a map, which is stored in DeepLinkRepository.afParamMap. The
 * nested "deepLink" JSON string in that map gives the target url and campaign. Each failed step
 * sends a discard event and stops; success sends a resolved event and hands the parsed Uri and
 * campaign to the injected DeeplinkCallbackListener.
 */
package com.bralanor.coregame.common.deeplink.attribution

import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.appsflyer.deeplink.DeepLinkResult
import com.bralanor.coregame.common.deeplink.listener.DeeplinkCallbackListener
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.DeepLinkConstants
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.OEMUtils
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.attributions.AttributionListener
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.google.gson.JsonSyntaxException

import java.util.HashMap

import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

class DeepLinkAttributionListener(private val deeplinkCallbackListener: DeeplinkCallbackListener) : AttributionListener {
    private val TAG = "DLAttributionListener"
    private var timeInitStarted: Long? = null
    /**
     * An unknown action does nothing. A missing "action" or "data" key throws JSONException, and
     * data of the wrong type throws ClassCastException; the catch below takes both.
     */
    override fun onAttributionResponse(result: JSONObject) {
        try {
            val action = result.get("action")
            val data = result.get("data")
            if (action == "on_Deep_Linking") {
                onDeepLinking(data as DeepLinkResult)
            } else if (action == "on_Conversion_Data_Success") {
                onConversionDataSuccess(data as MutableMap<String, Any?>?)
            } else if (action == "on_Conversion_Data_Fail") {
                onConversionDataFail(data as String?)
            } else if (action == "on_App_Open_Attribution") {
                onAppOpenAttribution(data as MutableMap<String, Any?>?)
            } else if (action == "on_Attribution_Failure") {
                onAttributionFailure(data as String?)
            } else if (action == "on_Param_Error") {
                onParamError(data as Exception)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "error in onAttributionResponse: " + Log.getStackTraceString(e))
            CrashlyticsUtility.logException(e)
        }
    }

    private fun onAppOpenAttribution(jsonObject: Map<String, Any?>?) {
        Logger.i(TAG, "onAppOpenAttribution: " + Gson().toJson(jsonObject))
    }

    private fun onAttributionFailure(s: String?) {
        Logger.i(TAG, "onAttributionFailure: $s")
    }

    private fun onConversionDataFail(s: String?) {
        Logger.i(TAG, "onConversionDataFail: $s")
    }

    private fun onConversionDataSuccess(jsonObject: Map<String, Any?>?) {
        try {
            // A null map throws NullPointerException at the !!. The JSONException catch below does
            // not take it, so it reaches the catch in onAttributionResponse.
            val appsFlyerPayload = OEMUtils.createAppFlyerConversionSuccessPayload(jsonObject!! as Map<String, Any>)
            Logger.i(TAG, "onConversionDataSuccess: $appsFlyerPayload")
            NativeUtil.processAppsflyerAttributionResults(appsFlyerPayload)
        } catch (e: JSONException) {
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
        }
    }

    private fun onParamError(e: Exception) {
        CrashlyticsUtility.logException(e)
        e.printStackTrace()
        Logger.d(TAG, "onParamError $e")
    }

    /**
     * The "appsflyerDeepLinkReceived" event is sent for every result, whatever its status. One
     * timing event follows, even if processing failed or was skipped: the failure event when the
     * result carries an error with a non-empty name, the init-time event otherwise.
     */
    private fun onDeepLinking(result: DeepLinkResult) {
        Logger.d(TAG, "onDeepLinking:: " + Gson().toJson(result))
        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData",
            "action_succeeded",
            "deepLinking/appsflyerDeepLinkReceived",
            "",
            null,
            null,
            null,
        "EXTERNAL",
            null,
            null,
            "deepLink")

        timeInitStarted = System.currentTimeMillis()
        if (result.status == DeepLinkResult.Status.FOUND) {
            try {
                // The result's toString text is parsed as JSON; a parse error is only logged, and
                // the timing event below still runs.
                val jsonObject = JSONObject(result.toString())
                processDeepLinkData(jsonObject)
            } catch (e: JSONException) {
                Logger.i(TAG, "onDeepLinking :: " + Log.getStackTraceString(e))
            }
        }
        if (result.error != null && result.error.name.isNotEmpty()) {
            AnalyticsUtil.trackEventWithoutMetaData(
                "clickStreamData",
                "user_timing",
                DeepLinkConstants.EVENT_ID_ATTRIBUTION_INIT_SESSION_FAILURE,
                NativeUtil.getAppsflyerAttributionMetaDataForInit(true, -1)
            )
        } else {
            AnalyticsUtil.trackEventWithoutMetaData(
                "clickStreamData",
                "user_timing",
                DeepLinkConstants.EVENT_ID_ATTRIBUTION_INIT_TIME,
                NativeUtil.getAppsflyerAttributionMetaDataForInit(false, -1)
            )
        }
    }

    private fun processDeepLinkData(appsFlyerParams: JSONObject) {
        Logger.d(TAG, "processDeepLinkData :: appsFlyerParam :: $appsFlyerParams")
        // The intent Uri is used only as text in the events below; when it is null, "" + null
        // gives "null".
        val deepLinkFromIntent: Uri? = deeplinkCallbackListener.deepLinkUriFromIntent
        var params: HashMap<String, Any?>? = null
        try {
            params = HashMap<String, Any?>()
            // Gson fills a raw HashMap, so JSON numbers become Double. For example, {"a":1} ends
            // up as "1.0" in afParamMap.
            params = Gson().fromJson(appsFlyerParams.toString(), params.javaClass)
        } catch (e: JsonSyntaxException) {
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
            AnalyticsUtil.trackEventWithMetaData(
                "clickStreamData",
                "action_failed",
                "deepLinking/deepLinkDiscarded",
                "",
                "Appsflyer JSON Exception",
                "APPSFLYER_LINK_INVALID_PARAMS_JSON",
                "" + deepLinkFromIntent,
                "EXTERNAL",
            )
            params = null
        }
        // afParamMap is assigned before the null check, so a failed parse sets it to null instead
        // of leaving the previous link's values.
        DeepLinkRepository.afParamMap = params?.mapValues { it.value?.toString() }
        if (params == null) {
            AnalyticsUtil.trackEventWithMetaData(
                "clickStreamData",
                "action_failed",
                "deepLinking/deepLinkDiscarded",
                "",
                "Appsflyer param null",
                "APPSFLYER_LINK_NULL_PARAMS",
                "" + deepLinkFromIntent,
                "EXTERNAL",
            )
            return
        }
        if (!params.containsKey("deepLink")) {
            AnalyticsUtil.trackEventWithMetaData(
                "clickStreamData",
                "action_failed",
                "deepLinking/deepLinkDiscarded",
                "",
                "deepLink url key missing",
                "APPSFLYER_LINK_KEY_MISSING",
                "" + deepLinkFromIntent,
                "EXTERNAL",
            )
            return
        }

        // The "deepLink" entry holds a JSON string with the campaign and the target url
        val deeplinkParamObject = params["deepLink"] as String?
        var campaign: String? = null
        var deepLinkUrl: String? = null
        // If the "deepLink" value is not a String, the cast above throws ClassCastException. The
        // JSONException catch in onDeepLinking does not take it, so it reaches
        // onAttributionResponse and the timing event is skipped.
        try {
            val deepLinkParam = JSONObject(deeplinkParamObject)
            // optString returns "" for a missing key, so an absent deep_link_value is caught by
            // the isEmpty check below, not by this catch.
            deepLinkUrl = deepLinkParam.optString("deep_link_value")
            campaign = deepLinkParam.optString("campaign")
        } catch (e: JSONException) {
            CrashlyticsUtility.logException(e)
            e.printStackTrace()
            AnalyticsUtil.trackEventWithMetaData(
                "clickStreamData",
                "action_failed",
                "deepLinking/deepLinkDiscarded",
                "",
                "deepLink url key missing",
                "APPSFLYER_LINK_KEY_MISSING",
                "" + deepLinkFromIntent,
                "EXTERNAL",
            )
            return
        }
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(deepLinkUrl)) {
            AnalyticsUtil.trackEventWithMetaData(
                "clickStreamData",
                "action_failed",
                "deepLinking/deepLinkDiscarded",
                "",
                "deepLink url missing",
                "APPSFLYER_LINK_URL_MISSING",
                "" + deepLinkFromIntent,
                "EXTERNAL",
            )
            return
        }

        AnalyticsUtil.trackEventWithMetaData(
            "clickStreamData",
            "action_succeeded",
            "deepLinking/appsflyerDeepLinkResolved",
            "",
            null,
            null,
            deepLinkUrl,
            "EXTERNAL",
            campaign,
            null,
            "" + deepLinkFromIntent,
            null,
            null,
            null,
        )

        // campaign may be "" here when the nested JSON has no campaign key.
        deeplinkCallbackListener.handleDeeplink(Uri.parse(deepLinkUrl.toString()), campaign)
    }
}
