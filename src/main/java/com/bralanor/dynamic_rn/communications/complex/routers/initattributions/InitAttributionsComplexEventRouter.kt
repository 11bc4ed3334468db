/*
 * Runs app-install attribution when the client sends an INIT_ATTRIBUTION event, and reports the
 * outcome back to that client. route keeps the comm interface and the caller's callback info, then
 * passes the event's JSON config string through initAttribution and initializeNAE. Those methods
 * set up a controller from AttributionProviderFactory under the "nae" key and register this router
 * as its listener. The controller answers through onAttributionResponse, which sends a success or
 * error PGEvent back through the stored interface, or fires app-launch tracking to the "nae" and
 * "appsflyer" providers and a click-stream event. The companion fields are shared by every
 * instance for the life of the process, and route must run first so that communicationInterface is
 * set before any response arrives.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.initattributions

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.appsflyer.AppsFlyerLib
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.OEMUtils
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.attributions.AttributionListener
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.NativeUtils
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.dynamic_rn.communications.NativeRNCommController
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import java.util.Date
import java.util.HashMap

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import androidx.core.app.NotificationManagerCompat

import org.json.JSONObject

/**
 * Implements AttributionListener so that initializeNAE can pass this instance as the callback
 * target of initializeAttribution.
 */
class InitAttributionsComplexEventRouter : AttributionListener {

    /**
     * Assigned on every route call; a response that arrives on an instance whose route never ran
     * would throw UninitializedPropertyAccessException when it tries to reply.
     */
    private lateinit var communicationInterface: ComplexLayerCommInterface

    companion object {
        const val TAG = "INIT_ATTRIB"
        /**
         * route only acts on "INIT_ATTRIBUTION"; an event with any other name only updates
         * communicationInterface.
         */
        val supportedEvents = listOf("INIT_ATTRIBUTION", "INIT_ATTRIBUTION_STORAGE")
        /**
         * Stays ("na", "na") until an INIT_ATTRIBUTION event carries callback data, and is the
         * address of every reply PGEvent.
         */
        private var clientEventInfo = EventInfo("na", "na")
        /**
         * Reset at the start of each initAttribution and set on success, so the catch blocks in
         * initAttribution and initializeNAE send at most one parse/setup error per run.
         */
        private var isAttributionSent = false
        /**
         * Never reset in this class, so the no-deeplink app-open events in
         * prepareTrackingUrlForNAESuccess fire once per process.
         */
        private var sentAppOpenEvent = false
    }

    /**
     * Entry point for event router. API will route the event using compex comm interface
     */
    fun route(context: Context, commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route")
        communicationInterface = commInterface
        if (pgEvent.eventData.name == "INIT_ATTRIBUTION") {
            val tempCallbackData = pgEvent.callbackData
            // A later event with null callbackData keeps the earlier callback info rather than
            // clearing it.
            clientEventInfo = tempCallbackData ?: clientEventInfo
            val config = pgEvent.payloadInfo
            // payloadInfo is treated as a JSON string; if it is not valid JSON, initAttribution
            // reports a single error event.
            initAttribution(config)
        }
    }


    /**
     * Function to send the init attribution or Nae event
     */
    private fun initAttribution(zK: String) {
        try {
            // Cleared so a failure in this run can report its own error even if an earlier run
            // already reported.
            isAttributionSent = false
            val mNAEInterface: AttributionController = AttributionProviderFactory.createInstance(KrakenApplication.getApplicationContext(), "nae")
            // Parsed before any parameter is set, so malformed config goes straight to the catch
            // and the controller is left unconfigured.
            val zKJson = JSONObject(zK)
            addPushTokenToNAE(mNAEInterface)
            mNAEInterface.setParam("distribution_medium", "LANDING_PAGE")
            // Channel id is chosen by build type: "4003" for poker builds, "2003" otherwise.
            mNAEInterface.setParam("channelId", if (KrakenApplication.isPokerBuild) "4003" else "2003")
            mNAEInterface.setParam("device_model", Build.MODEL)
            mNAEInterface.setParam("device_manufacturer", Build.MANUFACTURER)
            mNAEInterface.setParam("device_arch_info", NativeUtil.getDeviceArchitecture())
            // Each flag is the string "true" or "false", depending on whether the device lists any
            // ABI of that width.
            mNAEInterface.setParam("device_os_32_bit_supported", (Build.SUPPORTED_32_BIT_ABIS.isNotEmpty()).toString())
            mNAEInterface.setParam("device_os_64_bit_supported", (Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()).toString())
            // Enabled only when IS_ATTRIBUTION_ENABLED reads as exactly "1"; a missing key yields
            // "" from optString and so disables it.
            mNAEInterface.setEnabled("1".equals(zKJson.optString("IS_ATTRIBUTION_ENABLED")))
            mNAEInterface.setParam("connection_type", JsonUtility.getNetworkType(KrakenApplication.getApplicationContext()))
            // Receives the raw string again, and initializeNAE parses it a second time.
            initializeNAE(mNAEInterface, zK)
        } catch (ex: Exception) {
            if (!isAttributionSent) {
                isAttributionSent = true
                sendInitAttributionErrorEvent("Missing zk Json data. Please provide all zK config data for processing the NAE.")
            }
        }
    }

    /**
     * Function to initialize N.A.E
     */
    private fun initializeNAE(mNAEInterface: AttributionController, zK: String) {
        try {
            val zKJson = JSONObject(zK)
            Logger.d(TAG, "REVERIE_ATTRIBUTION_URL:: " +
                    zKJson.optString("REVERIE_ATTRIBUTION_URL") + " | " +
                    UrlUtility.reverieAttributionUrl)

            // The two branches differ only in the is_oem_store flag and in whether the bundle
            // carries file and directory naming settings.
            if (OEMUtils.isOemStore()) {
                val initParams = JSONObject().apply {
                    // On poker builds the host "sportsapp.example" is swapped for
                    // "cardapp.example"; a URL without it passes unchanged, and a missing key
                    // gives an empty host_url.
                    put("host_url", if (KrakenApplication.isPokerBuild) zKJson.optString("REVERIE_ATTRIBUTION_URL").replace("sportsapp.example", "cardapp.example") else zKJson.optString("REVERIE_ATTRIBUTION_URL"))
                    put("is_oem_store", true)
                }

                val riBundle = Bundle()
                mNAEInterface.initializeAttribution(initParams, this, riBundle)
            } else {
                val initParams = JSONObject().apply {
                    put("host_url", if (KrakenApplication.isPokerBuild) zKJson.optString("REVERIE_ATTRIBUTION_URL").replace("sportsapp.example", "cardapp.example") else zKJson.optString("REVERIE_ATTRIBUTION_URL"))
                    put("is_oem_store", false)
                }

                // Fixed prefixes plus suffixes and fingerprint fallbacks taken from config; any
                // missing config key becomes an empty string.
                val riBundle = Bundle().apply {
                    putString("file_prefix", "FantasyApp_")
                    putString("directory_prefix", "rc-")
                    putString("file_suffix", zKJson.optString("ATTRIBUTION_FILE_SUFFIX"))
                    putString("directory_suffix", zKJson.optString("ATTRIBUTION_DIRECTORY_SUFFIX"))
                    putString("directory_fingerprint_fallback", zKJson.optString("ATTRIBUTION_DIRECTORY_FINGERPRINT_IGNORE_STRING"))
                    putString("file_fingerprint_fallback", zKJson.optString("ATTRIBUTION_FILE_FINGERPRINT_IGNORE_STRING"))
                }

                // Passing this means the controller's results return through
                // onAttributionResponse.
                mNAEInterface.initializeAttribution(initParams, this, riBundle)
            }
        } catch (ex: Exception) {
            if (!isAttributionSent) {
                isAttributionSent = true
                sendInitAttributionErrorEvent("Missing zk Json data. Please provide all zK config data for processing the NAE.")
            }
        }
    }

    /**
     * Function to add push token to NAE.
     */
    private fun addPushTokenToNAE(mNAEInterface: AttributionController) {
        val unitySharedPref = PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).unitySharedPref
        // A null stored value is turned into "", and blank ids are skipped, so the controller
        // never receives an empty gcmId.
        val pushId = unitySharedPref.getString("registration_id_2", "") ?: ""

        if (pushId.isNotBlank()) {
            mNAEInterface.setParam("gcmId", pushId)
        }
    }

    /**
     * Function to prepare tracking url for analytics when nae is success
     */
    private fun prepareTrackingUrlForNAESuccess() {
        Logger.d("INIT_ATTRIB", "prepareTrackingUrlForNAESuccess and f_a_id =")
        // A stored deeplink selects the UTM branch; without one, the plain app-open events are
        // sent.
        val deeplinkUri = DeepLinkRepository.getURI()
        val context = KrakenApplication.getApplicationContext()
        val naeInstance: AttributionController = AttributionProviderFactory.createInstance(context, "nae")
        val appsFlyerInstance: AttributionController = AttributionProviderFactory.createInstance(context, "appsflyer")
        naeInstance.setPersistantParam("connection_type", JsonUtility.getNetworkType(context))

        if (deeplinkUri != null) {
            val deepQuery: String = deeplinkUri.toString()
            val bundle = Bundle().apply {
                putString("intentUrl", deepQuery)
            }

            val pieces = deepQuery.split(Regex("\\?")).toTypedArray()
            if (pieces.size > 1) {
                bundle.putString("intentObject", JsonUtility.convertBundleToJson(NativeUtils.convertStrToBundle(pieces[1])).toString())
            }

            addPushTokenToNAE(naeInstance)
            // The same bundle gains the UTM fields and ids there and is sent as the app-launch
            // event, so intentUrl and intentObject travel with it.
            sendUtmTrackingOfAppLaunchEvent(naeInstance, appsFlyerInstance, bundle, deeplinkUri)

            var bundleFromJson: Bundle? = null
            val intentObjectString = bundle.getString("intentObject")
            if (intentObjectString != null) {
                // Converts the intentObject JSON string back into a Bundle so
                // fireTrackingForAppLaunch can re-serialize it into its metadata.
                bundleFromJson = NativeUtils.jsonToBundle(JSONObject(intentObjectString))
            }

            fireTrackingForAppLaunch(deepQuery, bundleFromJson)
        } else {
            val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
            Logger.d(TAG, "setAppsFlyerId:: $appsFlyerId")
            addPushTokenToNAE(naeInstance)

            val ri_bundle = Bundle().apply {
                putString("appsflyerId", appsFlyerId)
                putString("firebase_app_instance_id", NativeUtil.getFirebaseAppInstanceId())
            }
            // Guards only this no-deeplink branch; the deeplink branch sends launch events on
            // every completion.
            if (!sentAppOpenEvent) {
                sentAppOpenEvent = true
                // pkrPNgranted is added only when both the runtime var and a poker flavor hold.
                if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION") && FlavorManager.isAnyPokerFlavor()) {
                    ri_bundle.putBoolean("pkrPNgranted", NotificationManagerCompat.from(KrakenApplication.getApplicationContext()).areNotificationsEnabled())
                }
                naeInstance.sendEventWithBundle(if (KrakenApplication.isPokerBuild) "pkr_appLaunch" else "ft_appLaunch", ri_bundle)
                // AppsFlyer gets an empty attribute map here, unlike the UTM map in the deeplink
                // branch.
                appsFlyerInstance.sendEvent("appLaunch", HashMap<String, Any>())

                val bundleAOR = Bundle()
                bundleAOR.putString("app_launch", "mec")
                FirebaseAnalyticsUtility.logCustomEvent("mec_app_open", bundleAOR)

                // With no deeplink, the click-stream event carries no url and empty metadata.
                fireTrackingForAppLaunch(null, null)
            }
        }
        // Called in both branches, after the launch tracking has been sent.
        naeInstance.getAttributionData()
    }

    /**
     * Function to send the utm tracking
     */
    private fun sendUtmTrackingOfAppLaunchEvent(mNAEInterface: AttributionController, appsFlyerInstance: AttributionController, bundle: Bundle, deeplinkUri: Uri) {
        Logger.d(TAG, "RN- sendUtmTrackingOfAppLaunchEvent(): deeplinkUri: $deeplinkUri")
        // getQueryParameter gives null for an absent key, so only the parameters that are present
        // are copied.
        val utmSource = deeplinkUri.getQueryParameter("utm_source")
        val utmMedium = deeplinkUri.getQueryParameter("utm_medium")
        val utmContent = deeplinkUri.getQueryParameter("utm_content")
        val utmTerm = deeplinkUri.getQueryParameter("utm_term")
        val utmCampaign = deeplinkUri.getQueryParameter("utm_campaign")
        val utmNewStringParam = deeplinkUri.getQueryParameter("utm_new_param")
        val utmPlacement = deeplinkUri.getQueryParameter("utm_placement")

        val afEvent = HashMap<String, Any>()

        // Each present utm_* value is stored under a "re_" prefix in both targets;
        // "?utm_source=ads&utm_term=x" yields re_utm_source=ads and re_utm_term=x in the bundle
        // and in afEvent.
        if (utmSource != null) {
            bundle.putString("re_utm_source", utmSource)
            afEvent["re_utm_source"] = utmSource
        }
        if (utmMedium != null) {
            bundle.putString("re_utm_medium", utmMedium)
            afEvent["re_utm_medium"] = utmMedium
        }
        if (utmContent != null) {
            bundle.putString("re_utm_content", utmContent)
            afEvent["re_utm_content"] = utmContent
        }
        if (utmTerm != null) {
            bundle.putString("re_utm_term", utmTerm)
            afEvent["re_utm_term"] = utmTerm
        }
        if (utmCampaign != null) {
            bundle.putString("re_utm_campaign", utmCampaign)
            afEvent["re_utm_campaign"] = utmCampaign
        }
        if (utmNewStringParam != null) {
            bundle.putString("re_utm_new_param", utmNewStringParam)
            afEvent["re_utm_new_param"] = utmNewStringParam
        }
        if (utmPlacement != null) {
            bundle.putString("re_utm_placement", utmPlacement)
            afEvent["re_utm_placement"] = utmPlacement
        }
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(KrakenApplication.getApplicationContext())
        Logger.d(TAG, "appsFlyerId:: $appsFlyerId")
        bundle.putString("appsflyerId", appsFlyerId)
        // Same gate as the no-deeplink branch: both the runtime var and a poker flavor.
        if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION") && FlavorManager.isAnyPokerFlavor()) {
            bundle.putBoolean("pkrPNgranted", NotificationManagerCompat.from(KrakenApplication.getApplicationContext()).areNotificationsEnabled())
        }
        bundle.putString("firebase_app_instance_id", NativeUtil.getFirebaseAppInstanceId())
        // The "nae" provider gets the full bundle (intent data, UTM fields, ids); AppsFlyer gets
        // only the UTM map.
        mNAEInterface.sendEventWithBundle(if (KrakenApplication.isPokerBuild) "pkr_appLaunch" else "ft_appLaunch", bundle)
        appsFlyerInstance.sendEvent("appLaunch", afEvent)
    }


    /**
     * Function to send the appropriate init attribution success event
     */
    private fun sendInitAttributionSuccessEvent(mNAEResult: JSONObject) {
        val CALLBACK_NAME = "INIT_ATTRIBUTION"
        // Set before building the reply so that the init catch blocks no longer send an error once
        // success has been reported.
        isAttributionSent = true

        try {
            // A failure while adding appVersion or deeplink data is only printed, so the success
            // reply is still sent.
            mNAEResult.put("appVersion", KrakenApplication.getApplicationContext().packageManager.getPackageInfo(KrakenApplication.getApplicationContext().packageName, 0).versionName)
            val deeplinkObject = getDLData()
            // Uses OR here, whereas the tracking methods use AND for their poker-only field.
            if (deeplinkObject != null && (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION") || FlavorManager.isAnyPokerFlavor())) {
                mNAEResult.put("deeplinkData", deeplinkObject)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val successObject = JSONObject().apply {
            put("isSuccess", true)
            // The controller's JSON is embedded as a string, so the receiver must parse "result" a
            // second time.
            put("result", mNAEResult.toString())
        }

        val info = EventInfo(CALLBACK_NAME, NativeRNCommController.TYPE)

        val completeMessage = successObject.toString()

        val pgEvent = PGEvent(clientEventInfo, completeMessage, info)

        // The second argument is true here and false in the error path.
        communicationInterface.onRouterResponse(pgEvent, true, true)
    }

    /**
     * Function to send the appropriate init attribution error event
     */
    private fun sendInitAttributionErrorEvent(nae_error: String) {
        // This runtime var is separate from the companion isAttributionSent field.
        KrakenApplication.updateRuntimeVar("isAttributionSent", true)
        val CALLBACK_NAME = "INIT_ATTRIBUTION"
        val deeplinkObject = getDLData()
        // Deeplink data is attached under the same OR condition as in the success reply; otherwise
        // "result" is "{}".
        val deeplinkJson = if (deeplinkObject != null && (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION") || FlavorManager.isAnyPokerFlavor())) {
            JSONObject().apply {
                put("deeplinkData", deeplinkObject)
            }
        } else {
            JSONObject()
        }

        val result = JSONObject().apply {
            put("isSuccess", false)
            put("result", deeplinkJson.toString())
            // Callers in onAttributionResponse pass a JSON string, so for a failure errorMsg holds
            // {"errorMsg":"ON_NAE_ATTRIBUTION_FAILURE"} as text.
            put("errorMsg", nae_error)
        }

        val completeMessage = result.toString()
        val info = EventInfo(CALLBACK_NAME, NativeRNCommController.TYPE)
        val pgEvent = PGEvent(clientEventInfo, completeMessage, info)
        communicationInterface.onRouterResponse(pgEvent, false, true)
    }

    /**
     * Builds the deeplink data with its query parameters for poker flavors
     */
    private fun getDLData(): JSONObject? {
        val deepLinkPayload = DeeplinkPayload()
        var deepLinkData: String
        var inferredDataJSONObject: JSONObject? = null
        val deepLinkRepository = DeepLinkRepository
        val uri = deepLinkRepository.getInferredUri()
        deepLinkData = uri.toString()
        if (!deepLinkData.contains("?")) {
            deepLinkPayload.landingPageURL = deepLinkData
        } else {
            val index = deepLinkData.indexOf("?", 0)
            deepLinkData = deepLinkData.substring(0, index)
            deepLinkPayload.landingPageURL = deepLinkData
        }
        deepLinkPayload.source = deepLinkRepository.dlSource
        val gson = Gson()
        var jsonObject: String? = gson.toJson(deepLinkPayload)
        jsonObject = if (uri != null) putAllQueryParamsInDL(jsonObject, uri) else null
        // Only poker flavors clear the repository and get an object back; other flavors always
        // receive null.
        if (jsonObject != null && FlavorManager.isAnyPokerFlavor()) {
            deepLinkRepository.clearDeepLinkData()
            inferredDataJSONObject = JSONObject(jsonObject)
        }
        return inferredDataJSONObject
    }

    /**
     * Append query parameters to deeplink
     */
    private fun putAllQueryParamsInDL(jsonObject: String?, testUri: Uri): String {
        // Re-parses the Gson output so the query parameters can be added as a nested object.
        val jsonObject1 = JsonParser.parseString(jsonObject).asJsonObject
        val queryParametersBuilder = JsonObject()
        val parameterNames = testUri.queryParameterNames
        if (parameterNames != null) {
            for (key in parameterNames) {
                // getQueryParameter returns the first value of each key, so "?a=1&a=2&b=3" gives
                // {"a":"1","b":"3"}.
                queryParametersBuilder.addProperty(key, testUri.getQueryParameter(key))
            }
            jsonObject1.add("queryParams", queryParametersBuilder)
        }
        // Wraps the payload as {"payload":{...,"queryParams":{...}}}, which getDLData then parses
        // into a JSONObject.
        return JSONObject().put("payload", JSONObject(jsonObject1.toString())).toString()
    }

    override fun onAttributionResponse(result: JSONObject) {
        Logger.d(TAG, "onAttributionResponse::action:: ${result.optString("action")}")

        // Dispatches on "action"; missing or unknown actions are ignored.
        when (result.optString("action")) {
            "getNaeAttribution" -> {
                sendInitAttributionSuccessEvent(result)
            }
            "on_Param_Error" -> {
                val validationError = JSONObject().apply {
                    put("errorMsg", result.optString("data"))
                }
                sendInitAttributionErrorEvent(validationError.toString())
            }
            "on_Nae_Attribution_Failure" -> {
                // Launch tracking is sent before the error reply.
                prepareTrackingUrlForNAEFailure()
                val validationError = JSONObject().apply {
                    put("errorMsg", "ON_NAE_ATTRIBUTION_FAILURE")
                }
                sendInitAttributionErrorEvent(validationError.toString())
            }
            "on_Nae_Attribution_Completed" -> {
                // Only tracking runs here; this branch sends no reply to the client.
                prepareTrackingUrlForNAESuccess()
            }
            else -> {
            }
        }
    }

    /**
     * Function to prepare tracking url for analytics when nae is failed
     */
    private fun prepareTrackingUrlForNAEFailure() {
        // Mirrors the success tracking, but without intentObject parsing, the click-stream event,
        // the once-per-process guard or the getAttributionData call.
        val deeplinkUri = DeepLinkRepository.getURI()
        val applicationContext = KrakenApplication.getApplicationContext()
        val naeInstance = AttributionProviderFactory.createInstance(applicationContext, "nae")
        val appsFlyerInstance = AttributionProviderFactory.createInstance(applicationContext, "appsflyer")
        naeInstance.setPersistantParam("connection_type", JsonUtility.getNetworkType(applicationContext))

        if (deeplinkUri != null) {
            val deepQuery = deeplinkUri.toString()

            val bundle = Bundle().apply {
                putString("intentUrl", deepQuery)
            }

            addPushTokenToNAE(naeInstance)
            sendUtmTrackingOfAppLaunchEvent(naeInstance, appsFlyerInstance, bundle, deeplinkUri)
        } else {
            addPushTokenToNAE(naeInstance)

            val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(applicationContext)

            val ri_bundle = Bundle().apply {
                putString("appsflyerId", appsFlyerId)
                putString("firebase_app_instance_id", NativeUtil.getFirebaseAppInstanceId())
            }
            if (RunTimeVarsUtility.getBooleanRunTimeVar("IS_POKER_ACTIVE_APPLICATION") && FlavorManager.isAnyPokerFlavor()) {
                ri_bundle.putBoolean("pkrPNgranted", NotificationManagerCompat.from(KrakenApplication.getApplicationContext()).areNotificationsEnabled())
            }
            naeInstance.sendEventWithBundle(if (KrakenApplication.isPokerBuild) "pkr_appLaunch" else "ft_appLaunch", ri_bundle)
            // AppsFlyer receives a null map here rather than an empty one.
            appsFlyerInstance.sendEvent("appLaunch", null)
        }
    }


    /**
     * Function to fire tracking for app launch
     */
    private fun fireTrackingForAppLaunch(deepLinkStr: String?, intentObjectBundle: Bundle?) {
        // Metadata carries intentUrl and intentObject only when they are given; a conversion
        // failure leaves it partly filled rather than stopping the event.
        val intentObject = JSONObject()
        try {
            if (deepLinkStr != null) intentObject.put("intentUrl", deepLinkStr)
            if (intentObjectBundle != null) {
                intentObject.put("intentObject", JsonUtility.convertBundleToJson(intentObjectBundle))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val tmsg = JSONObject().apply {
            try {
                put("event", "appLaunch")
                // These fields hold the literal text "null", not JSON null.
                put("ajaxData", "null")
                put("ajaxResponse", "null")
                put("ajaxUrl", "null")
                put("formData", "null")
                put("id", "null")
                put("metadata", intentObject.toString())
                put("selectedItem", "null")
                // Epoch milliseconds at send time.
                put("timestamp", Date().time)
                // With a null deepLinkStr, org.json's put drops the key, so "url" is absent rather
                // than "null".
                put("url", deepLinkStr)
                put("gameId", "null")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val tmetadata = tmsg.toString()
        // The whole message is serialized to a string and wrapped by createAnalyticsPayload under
        // the "clickStreamData" event name.
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", AnalyticsUtil.createAnalyticsPayload(tmetadata))
    }

}
