/*
 * Handles the login/registration-success events coming off the event bus. For
 * NAE_LOGIN_REG_SUCCESS it first answers with a storage event that saves the user id and ssid. It
 * then copies those ids into runtime variables, the shared "nae" attribution controller and
 * AppsFlyer. Next it sends AppsFlyer, NAE and Firebase events chosen by the payload's
 * loginRegType, and answers with an empty NAE_LOGIN_REG_SUCCESS_ATTRIBUTION callback.
 * setAttributionData runs before the tracking step, so the controller already holds the user and
 * session params when the events go out. NAE_LOGIN_REG_SUCCESS_ATTRIBUTION itself is only logged.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.naeloginregsuccess

import android.net.Uri
import android.os.Bundle

import com.appsflyer.AppsFlyerLib
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.firebase.FirebaseAnalyticsUtility
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent

import org.json.JSONArray
import org.json.JSONObject

import com.google.gson.Gson

class NAELoginRegSuccessComplexEventRouter : ComplexEventRouter {

    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route")
        // Names must match exactly, case included; any other event name falls through both
        // branches and nothing is sent.
        if (pgEvent.eventData.name.equals("NAE_LOGIN_REG_SUCCESS")) {
            Logger.d(TAG, "NAE_LOG_REG_SUCCESS")
            // The storage event carries NAE_LOGIN_REG_SUCCESS_ATTRIBUTION as its third EventInfo,
            // the same name the second branch only logs.
            commInterface.onRouterResponse(generateSpevent(pgEvent), true)
            // If userId or ssid is missing, or userId is not a whole number, this throws, and the
            // tracking response on the next line is never sent.
            setAttributionData(pgEvent)
            commInterface.onRouterResponse(sendUtmTrackingOfLoginRegEvent(pgEvent), true)
        } else if (pgEvent.eventData.name.equals("NAE_LOGIN_REG_SUCCESS_ATTRIBUTION")) {
            Logger.d(
                TAG,
                "NAE_LOGIN_REG_SUCCESS_ATTRIBUTION -> " + Gson()
                    .toJson(pgEvent)
            )
        }
    }

    // Builds the storage event that saves the logged-in user id and ssid to shared preferences
    private fun generateSpevent(fire: PGEvent): PGEvent {
        Logger.d(TAG, "generateSpevent")
        // optString yields an empty string for a missing key, so a storage request is still built
        // here, unlike setAttributionData, which throws.
        val json = JSONObject(fire.payloadInfo)

        val spPayload = JSONObject().apply {
            // Both requests target the sprefLoggedInOnce preferences: user_id is typed long and
            // NETWORK_SSID is typed string.
            put("requestArray", JSONArray().apply {
                put(
                    RouterUtility.createSingleSPRequest(
                        "sprefLoggedInOnce",
                        "long",
                        "set",
                        "user_id",
                        json.optString("userId"),
                    )
                )
                put(
                    RouterUtility.createSingleSPRequest(
                        "sprefLoggedInOnce",
                        "string",
                        "set",
                        "NETWORK_SSID",
                        json.optString("ssid"),
                    )
                )
            })
        }
        Logger.d(TAG, "spPayload: $spPayload")

        return PGEvent(
            EventInfo("spevent", "storage"),
            spPayload.toString(),
            EventInfo(
                "NAE_LOGIN_REG_SUCCESS_ATTRIBUTION",
                "rn_native_callback"
            )
        );
    }

    private fun sendUtmTrackingOfLoginRegEvent(fire: PGEvent): PGEvent {
        Logger.d(TAG, "sendTrackingEvents")
        val json = JSONObject(fire.payloadInfo)

        // getInt throws if loginRegType is absent or not numeric. A value outside 0..3 matches no
        // branch, so no event is sent, but utmParams is still removed and the callback is still
        // returned.
        when (json.getInt("loginRegType")) {
            LOGIN_VIA_RC_ACCOUNT -> {
                Logger.i(TAG, "fireMECUTMEvent: LOGIN_VIA_RC_ACCOUNT")
                // For account login the NAE event name depends on the flavor: poker flavors send
                // af_login and the others send ft_login. The Facebook branches use the ft_ names
                // for every flavor.
                sendAttributionEvent(
                    "af_login",
                    if (FlavorManager.isAnyPokerFlavor()) "af_login" else "ft_login",
                    APPSFLYER_LOGIN_METHOD,
                    "login_method",
                    "form",
                )
                sendFirebaseAnalyticsLoginEvent("Email")
            }

            REGISTER_VIA_RC_ACCOUNT -> {
                Logger.i(TAG, "fireMECUTMEvent: REGISTER_VIA_RC_ACCOUNT")
                sendAttributionEvent(
                    "af_complete_registration",
                    when {
                        FlavorManager.isAnyPokerFlavor() -> "af_complete_registration"
                        else -> "ft_register"
                    },
                    APPSFLYER_REGISTRATION_METHOD,
                    "registration_method",
                    "form",
                )
                sendFirebaseAnalyticsSignUpEvent("Email")
            }

            LOGIN_VIA_RC_FACEBOOK -> {
                Logger.i(TAG, "fireMECUTMEvent: LOGIN_VIA_RC_FACEBOOK")
                // Facebook login uses login_method as both the AppsFlyer and the NAE key, with the
                // value fb.
                sendAttributionEvent(
                    "af_login",
                    "ft_login",
                    APPSFLYER_LOGIN_METHOD,
                    APPSFLYER_LOGIN_METHOD,
                    "fb"
                )
                sendFirebaseAnalyticsLoginEvent("Facebook")
            }

            REGISTER_VIA_FACEBOOK -> {
                Logger.i(TAG, "fireMECUTMEvent: REGISTER_VIA_FACEBOOK")
                sendAttributionEvent(
                    "af_complete_registration",
                    "ft_register",
                    APPSFLYER_REGISTRATION_METHOD,
                    "registration_method",
                    "fb"
                )
                sendFirebaseAnalyticsSignUpEvent("Facebook")
            }
        }
        // Runs after whichever branch fired, and also when none did.
        naeController.removeParam("utmParams")

        // The "{}" payload and the na/na third EventInfo mean this response carries no data back.
        return PGEvent(
            EventInfo("NAE_LOGIN_REG_SUCCESS_ATTRIBUTION", "rn_native_callback"),
            "{}",
            EventInfo("na", "na")
        );
    }

    private fun sendFirebaseAnalyticsLoginEvent(loginMethod: String) {
        FirebaseAnalyticsUtility.logEventLogin(loginMethod)
    }

    private fun sendFirebaseAnalyticsSignUpEvent(loginMethod: String) {
        FirebaseAnalyticsUtility.logEventSignUp(loginMethod)
    }

    // Sends the login/registration event to AppsFlyer and the NAE controller, with any UTM params from the deep link
    private fun sendAttributionEvent(
        appsflyerEvent: String,
        naeEvent: String,
        appsflyerMethodKey: String,
        naeMethodKey: String,
        methodValue: String
    ) {
        Logger.d(TAG, "generateAnalyticsEvent")
        // Each UTM query parameter in the stored deep link is copied under a re_ prefix into both
        // the NAE bundle and the AppsFlyer map; absent parameters are skipped. For example,
        // ?utm_source=mail&utm_medium=cpc gives re_utm_source=mail and re_utm_medium=cpc. With no
        // URI, only the method and the ids are sent.
        val uri: Uri? = DeepLinkRepository.getURI()
        val params: Bundle = Bundle()
        val uniqueParams = HashMap<String, Any>()


        if (uri != null) {
            uri.getQueryParameter("utm_source")?.let {
                params.putString("re_utm_source", it)
                uniqueParams["re_utm_source"] = it
            }
            uri.getQueryParameter("utm_medium")?.let {
                params.putString("re_utm_medium", it)
                uniqueParams["re_utm_medium"] = it
            }
            uri.getQueryParameter("utm_content")?.let {
                params.putString("re_utm_content", it)
                uniqueParams["re_utm_content"] = it
            }
            uri.getQueryParameter("utm_term")?.let {
                params.putString("re_utm_term", it)
                uniqueParams["re_utm_term"] = it
            }
            uri.getQueryParameter("utm_campaign")?.let {
                params.putString("re_utm_campaign", it)
                uniqueParams["re_utm_campaign"] = it
            }
            uri.getQueryParameter("utm_new_param")?.let {
                params.putString("re_utm_new_param", it)
                uniqueParams["re_utm_new_param"] = it
            }
            uri.getQueryParameter("utm_placement")?.let {
                params.putString("re_utm_placement", it)
                uniqueParams["re_utm_placement"] = it
            }
        }
        // Each service gets the method under its own key. Account registration, for example, puts
        // af_registration_method=form in the AppsFlyer map and registration_method=form in the NAE
        // bundle.
        uniqueParams[appsflyerMethodKey] = methodValue

        params.putString(naeMethodKey, methodValue)

        val appsFlyerLib = AppsFlyerLib.getInstance()
        Logger.d(TAG, "appsFlyerId:: " + appsFlyerLib.getAppsFlyerUID(KrakenApplication.getApplicationContext()))


        // The AppsFlyer UID and the Firebase instance id go only into the NAE bundle, not into the
        // AppsFlyer event map.
        params.putString("appsflyerId", AppsFlyerLib.getInstance()
                .getAppsFlyerUID(KrakenApplication.getApplicationContext()))
        params.putString("firebase_app_instance_id", NativeUtil.getFirebaseAppInstanceId())
        AppsFlyerUtilityController.sendEvent(appsflyerEvent, uniqueParams)

        naeController.sendEventWithBundle(naeEvent, params)
    }

    private fun setAttributionData(fire: PGEvent) {
        Logger.d(TAG, "setAttributionData")
        val json = JSONObject(fire.payloadInfo)

        // get throws JSONException for a missing key; toString turns a numeric userId such as 42
        // into "42".
        val userId: String = json.get("userId").toString()
        val sessionId: String = json.get("ssid").toString()

        KrakenApplication.updateRuntimeVar("user_id", userId)
        KrakenApplication.updateRuntimeVar("ssid", sessionId)

        // userId, sessionId and connection_type go through setPersistantParam, while channelId and
        // both language values go through setParam.
        naeController.setPersistantParam("userId", userId);
        naeController.setPersistantParam("sessionId", sessionId);
        // channelId is 4003 for poker flavors and 2003 otherwise.
        naeController.setParam(
            "channelId",
            if (FlavorManager.isAnyPokerFlavor()) "4003" else "2003"
        );
        naeController.setPersistantParam(
            "connection_type",
            RouterUtility.getNetworkType(KrakenApplication.getApplicationContext())
        );
        naeController.setParam("primary_language", RouterUtility.getPrimaryLanguage());
        naeController.setParam(
            "secondary_language",
            RouterUtility.getSecondLanguages().toString()
        );

        // toLong throws NumberFormatException for text that is not a whole number, such as "42.0"
        // or an empty string.
        AppsFlyerUtilityController.setUserId(userId.toLong())
        AppsFlyerUtilityController.setSessionId(sessionId)
    }

    companion object {
        const val TAG = "NAELOGREG_Router"

        /**
         * Lists exactly the two names that route handles.
         */
        val supportedEvents: List<String> = listOf(
            "NAE_LOGIN_REG_SUCCESS",
            "NAE_LOGIN_REG_SUCCESS_ATTRIBUTION"
        )

        /**
         * Created once, when the companion object is first initialised, from the application
         * context; every router instance and call shares it, so params set in setAttributionData
         * remain for later sends.
         */
        private val naeController: AttributionController =
            AttributionProviderFactory.createInstance(KrakenApplication.getApplicationContext(), "nae")

        const val REVERIE_CHANNEL_ID: String = "2003"
        /**
         * Values of loginRegType in the payload, switched on in sendUtmTrackingOfLoginRegEvent.
         */
        const val LOGIN_VIA_RC_ACCOUNT: Int = 0
        const val REGISTER_VIA_RC_ACCOUNT: Int = 1
        const val LOGIN_VIA_RC_FACEBOOK: Int = 2
        const val REGISTER_VIA_FACEBOOK: Int = 3
        /**
         * AppsFlyer registration events use af_registration_method as the method key, while login
         * events use login_method.
         */
        const val APPSFLYER_REGISTRATION_METHOD: String = "af_registration_method"
        const val APPSFLYER_LOGIN_METHOD: String = "login_method"
    }
}
