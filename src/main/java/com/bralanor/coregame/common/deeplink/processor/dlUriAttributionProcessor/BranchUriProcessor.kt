/*
 * Recognises links by the "app.link" host or by the cardroom and fantasyleague schemes, and
 * records each received link in analytics. handleBranchParam parses the link's JSON into a string
 * map and stores it in DeepLinkRepository. It then checks the map in order: present, holding a
 * deepLinkUrl key, and that URL non-empty. The first check that fails logs a discard reason code
 * and makes the listener launch the app. Otherwise it logs the resolved URL and passes it to the
 * listener as the deep link.
 */
package com.bralanor.coregame.common.deeplink.processor.dlUriAttributionProcessor

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bralanor.coregame.common.deeplink.listener.DeeplinkCallbackListener
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.google.gson.JsonSyntaxException
import com.google.gson.Gson
import org.json.JSONObject

internal class BranchUriProcessor(val context: Context, private val deeplinkCallbackListener: DeeplinkCallbackListener) : DeepLinkAttributionProcessor {

    private val TAG = "BranchUriPro"
    private val clickStreamEvent = "clickStreamData"

    override fun matches(uri: Uri): Boolean {
        Logger.d(TAG, "matches")
        return uri.host?.contains("app.link") == true || (uri.scheme == "cardroom" || uri.scheme == "fantasyleague")
        }

    override fun process(deeplinkUri: Uri, dlIntent: String?) {
        Logger.d(TAG, "process")
        AnalyticsUtil.trackEventWithMetaData(clickStreamEvent, "action_succeeded", "deepLinking/branchDeepLinkReceived", "", null, null, deeplinkUri.toString(), "EXTERNAL")
        System.currentTimeMillis()

    }

    // Converts the Branch data into a map and stores it in DeepLinkRepository
    // so that its keys can be accessed elsewhere if needed
    private fun handleBranchParam(branchData: JSONObject, uri: Uri) {
        var map: HashMap<String, String?>? = null

        try {
            val gson = Gson()
            // Malformed JSON throws here and leaves map null, so one bad payload sends both the
            // JSON-exception and the null-params discard events.
            map = gson.fromJson(branchData.toString(), HashMap<String, String?>().javaClass)
        } catch (e: JsonSyntaxException) {
            AnalyticsUtil.trackEventWithMetaData(clickStreamEvent, "action_failed", "deepLinking/deepLinkDiscarded", "", "Branch JSON Exception", "BRANCH_LINK_INVALID_PARAMS_JSON", uri.toString(), "EXTERNAL")
        }

        // The map is assigned even when null, so any earlier map in the repository is overwritten.
        DeepLinkRepository.branchParamMap = map as Map<String?, String?>?

        if (map == null) {
            AnalyticsUtil.trackEventWithMetaData(clickStreamEvent, "action_failed", "deepLinking/deepLinkDiscarded", "", "Branch param null", "BRANCH_LINK_NULL_PARAMS", uri.toString(), "EXTERNAL")
            deeplinkCallbackListener.launchApp()
            return
        }

        // A key that is present but mapped to null passes this check and is caught by the
        // emptiness test below.
        if (!map.containsKey("deepLinkUrl")) {
            AnalyticsUtil.trackEventWithMetaData(clickStreamEvent, "action_failed", "deepLinking/deepLinkDiscarded", "", "deepLink url key missing", "BRANCH_LINK_KEY_MISSING", uri.toString(), "EXTERNAL")
            deeplinkCallbackListener.launchApp()
            return
        }

        //handling case for null value in deelinkUrl
        val urlFromBranch = map["deepLinkUrl"]

        // TextUtils.isEmpty is true for both null and "", so either value discards the link.
        if (TextUtils.isEmpty(urlFromBranch)) {
            AnalyticsUtil.trackEventWithMetaData(clickStreamEvent, "action_failed", "deepLinking/deepLinkDiscarded", "", "deepLink url missing", "BRANCH_LINK_URL_MISSING", uri.toString(), "EXTERNAL")
            deeplinkCallbackListener.launchApp()
            return
        }

        // campaign_info is read from the inner URL rather than the outer link, and is null when
        // absent.
        val campaignInfo = Uri.parse(urlFromBranch).getQueryParameter("campaign_info")
        AnalyticsUtil.trackEventWithMetaData(clickStreamEvent, "action_succeeded",
                "deepLinking/branchDeepLinkResolved", "", null, null, urlFromBranch, "EXTERNAL", campaignInfo, null, uri.toString())
        deeplinkCallbackListener.handleDeeplink(Uri.parse(urlFromBranch), null)
    }
}
