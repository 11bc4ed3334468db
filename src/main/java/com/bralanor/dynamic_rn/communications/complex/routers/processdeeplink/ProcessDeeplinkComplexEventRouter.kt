/*
 * Runs a multi-step deep-link and login handshake for events passed in through route, answering
 * each step with one or more PGEvents sent back through
 * ComplexLayerCommInterface.onRouterResponse. A PROCESS_DEEP_LINK event fans out into storage
 * requests, and some of those requests carry a callback EventInfo naming the next step:
 * PROCESS_DEEP_LINK_APPUPGRADE, PROCESS_DEEP_LINK_NETWORK or PROCESS_DEEP_LINK_ROUTING. The
 * network step posts the registration id to the server, and its success step stores the reply. The
 * routing step reads DeepLinkRepository and builds the deep-link payload for the React Native
 * side. The class keeps no fields; data passes between steps only inside event payloads and
 * callback metadata.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.processdeeplink

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.ComplexEventRouter
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRouteType
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.model.payload.AppLaunchDeepLinkData
import com.bralanor.coregame.common.model.payload.DeeplinkPayload
import com.bralanor.coregame.common.utility.attributions.controller.AppsFlyerUtilityController
import com.bralanor.coregame.common.utility.attributions.controller.AttributionController
import com.bralanor.coregame.common.utility.attributions.factory.AttributionProviderFactory
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.eds.EDSUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.general.RoutingManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.switch_rc.SwitchToRCUtil
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

class ProcessDeeplinkComplexEventRouter : ComplexEventRouter {
    /**
     * Picks a branch by event name; the names route handles match the six listed in
     * supportedEvents, and any other name produces no response.
     */
    override fun route(commInterface: ComplexLayerCommInterface, pgEvent: PGEvent) {
        Logger.d(TAG, "route")
        when (pgEvent.eventData.name) {
            "PROCESS_DEEP_LINK" -> {
                Logger.d(TAG, "PROCESS_DEEP_LINK")

                // optString gives an empty string when userId is missing, so Crashlytics always
                // receives a value, but Firebase and lazy module loading only run for a non-blank
                // id.
                val data = JSONObject(pgEvent.payloadInfo).optString("userId")

                CrashlyticsUtility.setUserId(data)
                if(!data.isBlank()) {
                    FirebaseAnalytics.getInstance(KrakenApplication.getApplicationContext())
                        .setUserId(data)
                    commInterface.loadLazyModules(data, KrakenApplication.getCurrentActivity())
                }

                // The login flags are written first, so their set request is emitted before the
                // check-login read below. The app-version read continues in
                // PROCESS_DEEP_LINK_APPUPGRADE, the network read in PROCESS_DEEP_LINK_NETWORK, and
                // the login check in PROCESS_DEEP_LINK_ROUTING.
                commInterface.onRouterResponse(generateSpeventToSaveLoginData())
                commInterface.onRouterResponse(generateSpeventToGetAppVersion())
                // Needs a non-null, numeric userId in the payload; unlike the optString above, the
                // path taken by this call throws when the value is missing or not a long.
                commInterface.onRouterResponse(fetchEventDataAndFireSpevent(pgEvent))
                commInterface.onRouterResponse(generateSpEventToGetDataForNetworkCall(pgEvent))
                commInterface.onRouterResponse(generateSpeventToCheckLogin(pgEvent))
            }
            "PROCESS_DEEP_LINK_NETWORK" -> {
                Logger.d(TAG, "PROCESS_DEEP_LINK_NETWORK")
                // The incoming event's metadata is the original PROCESS_DEEP_LINK payload,
                // attached by generateSpEventToGetDataForNetworkCall, so the userId is available
                // again here.
                commInterface.onRouterResponse(generateNetworkEventToSendInfoToServer(pgEvent))

            }
            "PROCESS_DEEP_LINK_NETWORK_SUCCESS" -> {
                Logger.d(TAG, "PROCESS_DEEP_LINK_NETWORK_SUCCESS")
                // The stored reply is written only when RouterUtility reports a successful
                // response; otherwise this step sends nothing.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    commInterface.onRouterResponse(
                        generateSpeventToSetNetworkData(
                            pgEvent
                        )
                    )
                }
            }
            "PROCESS_DEEP_LINK_DONE" -> {
                Logger.d(TAG, "PROCESS_DEEP_LINK_DONE")
                Logger.d(
                    TAG,
                    "PROCESS_DEEP_LINK_DONE -> " + Gson().toJson(pgEvent)
                )
            }
            "PROCESS_DEEP_LINK_ROUTING" -> {
                Logger.d(TAG, "PROCESS_DEEP_LINK_ROUTING")
                // The returned event is rebuilt with the callback data saved in
                // generateSpeventToCheckLogin, so the deep-link payload goes back to the caller of
                // the first PROCESS_DEEP_LINK.
                commInterface.onRouterResponse(processDeeplinkAndSendDataToRN(pgEvent, commInterface), true, true)
            }
            "PROCESS_DEEP_LINK_APPUPGRADE" -> {
                Logger.d(TAG, "PROCESS_DEEP_LINK_APPUPGRADE")
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    commInterface.onRouterResponse(
                        setAttributionDataAndSendSpevent(
                            pgEvent
                        ), true
                    )
                } else {
                    // A failed storage read is passed back unchanged, with false in place of the
                    // true sent on success.
                    commInterface.onRouterResponse(pgEvent, false)
                }
            }
        }
    }

    /**
     * Any MEC flavor reports ftprimary and every other flavor reports rcprimary; all the deep-link
     * payloads below use this value as appType.
     */
    private fun appType() : String {
        return if (FlavorManager.isAnyMECFlavor()) "ftprimary" else "rcprimary"
    }

    /**
     * Builds the final PROCESS_DEEP_LINK response. There are three outcomes: an empty deepLinkData
     * when no routing is needed, a filled DeeplinkPayload for MYC and RESET_PASSWORD links, or an
     * empty deepLinkData plus a possible switch to RC for every other link type.
     */
    private fun processDeeplinkAndSendDataToRN(event: PGEvent, complexLayerCommInterface: ComplexLayerCommInterface) : PGEvent {
        Logger.d(TAG, "processDeeplinkAndSendDataToRN")
        val eventInfoJson = event.eventData.metaData
        // The metadata holds the JSON of the callbackData stored by generateSpeventToCheckLogin,
        // so it becomes the first EventInfo of every event returned here.
        val eventInfo = Gson().fromJson<EventInfo>(eventInfoJson, object : TypeToken<EventInfo?>() {}.type)
        val payloadString = event.payloadInfo
        val deeplinkRawMap = JSONObject(payloadString).getString("result");
        // Parsed only so that an invalid result fails here
        JSONObject(deeplinkRawMap);
        val eventName = "PROCESS_DEEP_LINK"

        // Default response, kept when there is no current activity or RoutingManager says no
        // deep-link routing is needed.
        val ft_data = JSONObject()
        ft_data.put("deepLinkData", "")
        ft_data.put("versionCode", 408)
        ft_data.put("appType", appType())

        val pgEventPayload = JSONObject()
        pgEventPayload.put("isSuccess", true)
        pgEventPayload.put("result", ft_data.toString())
        var finalPGEvent = PGEvent(eventInfo, pgEventPayload.toString(), EventInfo("na", eventName))

        val activity = KrakenApplication.getCurrentActivity()

        if (activity != null && RoutingManager.isDeepLinkRoutingNeeded(activity)) {
            val repository = DeepLinkRepository

            // Only these two route types send link details; all other types take the branch below.
            if(repository.getType() == DeepLinkRouteType.MYC || repository.getType() == DeepLinkRouteType.RESET_PASSWORD) {
                val deeplinkDataToSend = DeeplinkPayload()
                var uri = repository.getInferredUri().toString()
                Logger.d(TAG, "RN- processDeepLink(): uri: $uri")

                if(!uri.contains("?")) {
                    deeplinkDataToSend.landingPageURL = uri
                } else {
                    val lastIndexOfSpecialChar = uri.indexOf("?")
                    val updatedUri = uri.substring(0, lastIndexOfSpecialChar)
                    deeplinkDataToSend.landingPageURL = updatedUri
                }

                // With the example above, referrerSource becomes push and campaign_info becomes
                // c1; a missing referrerSource leaves the payload's own default in place.
                val referrerSource = Uri.parse(uri).getQueryParameter("referrerSource");
                if(referrerSource != null) {
                    deeplinkDataToSend.referrerSource = referrerSource
                }

                deeplinkDataToSend.source = repository.dlSource
                val campaignInfo = repository.getInferredUri()?.getQueryParameter("campaign_info")
                deeplinkDataToSend.campaign_info = campaignInfo


                // Every repository value used here (source, inferred uri) is read before this call
                // clears the stored link.
                repository.clearDeepLinkData()

                val dataToSendObj = AppLaunchDeepLinkData()
                dataToSendObj.source = "DL"
                dataToSendObj.payload = deeplinkDataToSend

                val appLaunchDeepLinkDataString = Gson().toJson(dataToSendObj)

                // Only URIs containing poker or SNL have their full query map copied into
                // payload.queryParams; any other URI keeps the plain serialized
                // AppLaunchDeepLinkData.
                var deeplinkDataString: String? = if (!(uri.contains("poker") || uri.contains("SNL"))) {
                    appLaunchDeepLinkDataString
                } else {
                    val uriObj = Uri.parse(uri)
                    putAllQueryParamsInDL(appLaunchDeepLinkDataString, uriObj)
                }

                // A gotopoker URI also contains poker, so it gets both the queryParams copy and
                // the two extra fields added here.
                if (uri.contains("gotopoker")) {
                    deeplinkDataString = putPokerExtraInDL(deeplinkDataString, uri)
                }

                Logger.d("DeepLink final", "RN- final Deeplink Data: $deeplinkDataString")
                repository.clearDeepLinkData()

                val ftData = JSONObject()
                ftData.put("deepLinkData", deeplinkDataString)
                ftData.put("versionCode", 408)
                ftData.put("appType", appType())

                val finalData = JSONObject()
                finalData.put("isSuccess", true)
                finalData.put("result", ftData.toString())

                finalPGEvent = PGEvent(eventInfo, finalData.toString(), EventInfo("na", eventName))
            } else {
                Logger.d(TAG, "NON MEC DEEPLINK");
                val pgEventPayloadData = JSONObject()
                pgEventPayloadData.put("deepLinkData", "")
                pgEventPayloadData.put("versionCode", 408)
                pgEventPayloadData.put("appType", appType())

                val pgEventPayload = JSONObject()
                pgEventPayload.put("isSuccess", true)
                pgEventPayload.put("result", pgEventPayloadData.toString())

                // Before replying, switches to RC when its lobby assets exist, by clearing the
                // process-message flag, running cleanup and handing the payload with
                // initiation_point DeepLink and toggleCount 1 to SwitchToRCUtil. The response
                // still carries an empty deepLinkData.
                if(NativeUtil.areRCLobbyAssetsAvailable()) {
                    EDSUtility.setProcessMessageFlag(false)
                    NativeUtil.cleanUpAndUpdateValuesBeforeSwitchingToRC()
                    val payload = JSONObject()
                    payload.put("initiation_point", "DeepLink")
                    payload.put("toggleCount", 1)
                    SwitchToRCUtil.handleRCLifecycle(payload.toString(), true, KrakenApplication.getCurrentActivity(), complexLayerCommInterface)
                }

                finalPGEvent = PGEvent(eventInfo, pgEventPayload.toString(), EventInfo("na", eventName))

            }
        }

        return finalPGEvent
    }

    /**
     * Parses the serialized data again and adds every query parameter of the URI under
     * payload.queryParams, one string value per name, as returned by getQueryParameter. The input
     * must be a JSON object with a payload object, which the Gson output of AppLaunchDeepLinkData
     * provides.
     */
    private fun putAllQueryParamsInDL(deeplinkDataString: String?, uri: Uri): String? {
        val jsonDLObj = JsonParser.parseString(deeplinkDataString).asJsonObject
        val payloadObj = jsonDLObj.getAsJsonObject("payload")
        val queryParams = JsonObject()
        val queryParamsSet = uri.queryParameterNames
        if (queryParamsSet != null) {
            for (queryParam in queryParamsSet) {
                queryParams.addProperty(queryParam, uri.getQueryParameter(queryParam))
            }
            payloadObj.add("queryParams", queryParams)
        }
        return Gson().toJson(jsonDLObj)
    }

    /**
     * Adds private_table_invite_key and page from the URI's query to the payload object; a
     * parameter absent from the URI is passed in as null.
     */
    private fun putPokerExtraInDL(deeplinkDataString: String?, uriString: String?): String? {
        Logger.d(TAG, "putPokerExtraInDL")
        val uri = Uri.parse(uriString)
        val jsonObjDL = JsonParser.parseString(deeplinkDataString) as JsonObject
        val payloadObject = jsonObjDL.getAsJsonObject("payload")
        payloadObject.addProperty("private_table_invite_key", uri.getQueryParameter("private_table_invite_key"))
        payloadObject.addProperty("page", uri.getQueryParameter("page"))

        Logger.d("DeepLink", jsonObjDL.toString())
        return Gson().toJson(jsonObjDL)
    }

    /**
     * Stores mobile and isCashPlayer as runtime vars only when present and non-blank. It then
     * passes the user id to AppsFlyer as a long and returns a storage event that saves the id.
     */
    private fun fetchEventDataAndFireSpevent(event: PGEvent): PGEvent {
        Logger.d(TAG, "fetchEventDataAndFireSpevent")
        val payload = JSONObject(event.payloadInfo);
        val userId = payload.get("userId").toString();

        val userMobile = payload.optString("mobile")
        if(!userMobile.isBlank()) {
            KrakenApplication.updateRuntimeVar("mobile", userMobile)
        }
        val isCashPlayer = payload.optString("isCashPlayer")
        if(!isCashPlayer.isBlank()) {
            KrakenApplication.updateRuntimeVar("isCashPlayer", isCashPlayer)
        }

        AppsFlyerUtilityController.setUserId(userId.toLong())
        return generateSpeventToSetUserId(userId)
    }

    /**
     * Compares the app_version stored under BRANCH_SHARED_PREFERENCE with the fixed string 400.28.
     * A blank stored value only writes 400.28. A different value, such as 400.27, first sends
     * ft_upgrade and af_ft_upgrade with previousVersion 400.27 and nextVersion 400.28, then writes
     * 400.28. An equal value returns a placeholder na event.
     */
    private fun setAttributionDataAndSendSpevent(event: PGEvent): PGEvent {
        Logger.d(TAG, "setAttributionDataAndSendSpevent")
        try {
            Logger.d(TAG, "setAttributionDataAndSendSpevent")
            val payloadRaw = JSONObject(event.payloadInfo)
            val payloadResult = JSONObject(payloadRaw.optString("result"))
            var lastVersion = payloadResult.optString("app_version")

            return if (lastVersion.isBlank()) {
                generateSpeventToSetAppVersion("400.28")
            } else if ("400.28" != lastVersion) {
                val prevVerInfo1 = JSONObject()
                prevVerInfo1.put("previousVersion", lastVersion)
                prevVerInfo1.put("nextVersion", "400.28")

                val previousBundle = Bundle()
                previousBundle.putString("previousVersion", lastVersion)
                previousBundle.putString("nextVersion", "400.28")

                // The nae controller receives the connection type as a persistent param and both
                // language params before the ft_upgrade bundle is sent.
                naeController.setPersistantParam("connection_type", RouterUtility.getNetworkType(KrakenApplication.getApplicationContext()))
                naeController.setParam("primary_language", RouterUtility.getPrimaryLanguage())
                naeController.setParam("secondary_language", RouterUtility.getSecondLanguages().toString())
                naeController.sendEventWithBundle("ft_upgrade", previousBundle)

                val appsFlyerUpdateMap = HashMap<String, Any>()
                appsFlyerUpdateMap["previousVersion"] = lastVersion
                appsFlyerUpdateMap["nextVersion"] = "400.28"
                AppsFlyerUtilityController.sendEvent("af_ft_upgrade", appsFlyerUpdateMap)

                generateSpeventToSetAppVersion("400.28")
            } else {
                Logger.d(TAG, "app version set fail")
                PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, e.message.toString())
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        }
    }

    /**
     * Builds the POST to the sendRegId endpoint from the values read by
     * generateSpEventToGetDataForNetworkCall. The login id comes from the callback metadata, and
     * the registration id, server id and GAID come from the storage result. get throws if any of
     * these keys is missing.
     */
    private fun generateNetworkEventToSendInfoToServer(event: PGEvent) : PGEvent {
        Logger.d(TAG, "generateNetworkEventToSendInfoToServer")
        val payloadInfo = JSONObject(event.payloadInfo)
        val eventDataObject = JSONObject(event.eventData.metaData.toString())
        val loginId = eventDataObject.get("userId")
        val payloadResultRaw = payloadInfo.getString("result")
        val payloadResult = JSONObject(payloadResultRaw)
        val regId = payloadResult.get("registration_id_2").toString();
        val serverId = payloadResult.get(RUMMY_CIRCLE_FCM_UNIQUE_ID).toString()
        val gaid = payloadResult.get("google_adv_id").toString()

        // A blank registration id skips the request and reports PROCESS_DEEP_LINK_DONE with an
        // empty payload.
        if(!regId.isBlank()) {
            val reqObjToSendData = JSONObject()
            // Failures inside this block are caught, so the request still goes out with whatever
            // fields were added before the failure.
            try{
                reqObjToSendData.put("regid", regId)
                reqObjToSendData.put("loginid", loginId)

                if(!serverId.isBlank()) {
                    reqObjToSendData.put("serverid", serverId)
                }

                // rcchannelid is added only when the runtime var channelId exists and is not
                // blank.
                val channelIdObj = KrakenApplication.getRuntimeVars()["channelId"]
                if(channelIdObj!=null && !channelIdObj.toString().isBlank()) {
                    reqObjToSendData.put("rcchannelid", KrakenApplication.getRuntimeVars()["channelId"])
                }
                try {
                    val pInfo: PackageInfo? = KrakenApplication.getApplicationContext()?.getPackageManager()?.getPackageInfo(KrakenApplication.getApplicationContext().getPackageName(), 0)
                    reqObjToSendData.put("app_version", pInfo?.versionName?:"")
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

                val headerObj = JSONObject()
                headerObj.put("devicemodel", Build.MODEL)
                headerObj.put("deviceVersion", Build.VERSION.RELEASE)
                // isO3Language gives the three-letter ISO 639 code of the default locale.
                headerObj.put("language", Locale.getDefault().isO3Language)
                val deviceId = KrakenApplication.getApplicationContext()?.let{ Settings.Secure.getString(it.getContentResolver(), Settings.Secure.ANDROID_ID) }
                if(deviceId!=null)
                    headerObj.put("deviceId", deviceId)

                reqObjToSendData.put("header", headerObj);

                reqObjToSendData.put("gaid", gaid)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val reqData = reqObjToSendData.toString()

            Logger.d(TAG, "reqData-> $reqData")

            val data = JSONObject()
            data.put("apiType", "POST")
            data.put("contentType", "application/json")
            data.put("headerMap", RouterUtility.commonHeaderMap)
            data.put("url", UrlUtility.mrcUrl + sendRegIdEndpoint)
            data.put("data", reqData)

            // The callback names PROCESS_DEEP_LINK_NETWORK_SUCCESS and carries the login id as its
            // metadata, which generateSpeventToSetNetworkData stores as user_login_id.
            return PGEvent(EventInfo("api", "network"), data.toString(), EventInfo("PROCESS_DEEP_LINK_NETWORK_SUCCESS", "rn_native_callback", loginId.toString()))
        } else {
            return PGEvent(EventInfo("PROCESS_DEEP_LINK_DONE", "na"), "{}", EventInfo("na", "na"))
        }

    }

    /**
     * Reads LOGGED_IN_STATUS from sprefLoggedInOnce with a default of false. The callback names
     * PROCESS_DEEP_LINK_ROUTING and keeps the original event's callbackData as JSON, for
     * processDeeplinkAndSendDataToRN to restore.
     */
    private fun generateSpeventToCheckLogin(event: PGEvent) : PGEvent {
        Logger.d(TAG, "generateSpeventToCheckLogin")
        val callbackData =  Gson().toJson(event.callbackData)

        val loggedInStatusSPEvent = JSONArray()
        loggedInStatusSPEvent.put(
            RouterUtility.createSingleSPRequest(
                "sprefLoggedInOnce",
                "boolean",
                "get",
                LOGGED_IN_STATUS,
                "false"
            )
        )

        val loggedInStatusRequestArray = JSONObject()
        loggedInStatusRequestArray.put("requestArray", loggedInStatusSPEvent)

        return PGEvent(EventInfo(
            "spevent",
            "storage"
        ), loggedInStatusRequestArray.toString(), EventInfo("PROCESS_DEEP_LINK_ROUTING", "rn_native_callback", callbackData))
    }

    /**
     * Reads app_version from BRANCH_SHARED_PREFERENCE with an empty default, so a first run gets a
     * blank value in PROCESS_DEEP_LINK_APPUPGRADE.
     */
    private fun generateSpeventToGetAppVersion() : PGEvent {
        Logger.d(TAG, "generateSpeventToGetAppVersion")
        val dataRequestArray = JSONArray()
        dataRequestArray.put(
            RouterUtility.createSingleSPRequest(
                BRANCH_SHARED_PREFERENCE,
                "string",
                "get",
                "app_version",
                ""
            )
        )

        val dataRequestObject = JSONObject()
        dataRequestObject.put("requestArray", dataRequestArray)
        Logger.d(TAG, "spPayload: $dataRequestObject")

        return PGEvent(EventInfo("spevent","storage"), dataRequestObject.toString(), EventInfo("PROCESS_DEEP_LINK_APPUPGRADE","rn_native_callback"))
    }

    /**
     * Sets LOGGED_IN_STATUS as a boolean and LOGGED_IN_ONCE as a string, both to true, in one
     * request with no callback.
     */
    private fun generateSpeventToSaveLoginData(): PGEvent{
        Logger.d(TAG, "generateSpeventToSaveLoginData");
        val spRequestArray = JSONArray();
        spRequestArray.put(RouterUtility.createSingleSPRequest("sprefLoggedInOnce", "boolean", "set", LOGGED_IN_STATUS, "true"));
        spRequestArray.put(RouterUtility.createSingleSPRequest("sprefLoggedInOnce", "string", "set", LOGGED_IN_ONCE, "true"));
        val payloadData = "{\"requestArray\":$spRequestArray}"

        Logger.d(TAG, "spPayload: $payloadData")
        return PGEvent(
            EventInfo(
                "spevent",
                "storage"
            ), payloadData, EventInfo("na", "na")
        )
    }
    /**
     * Writes the given version under app_version with no callback.
     */
    private fun generateSpeventToSetAppVersion(appVersion: String): PGEvent{
        Logger.d(TAG, "generateSpeventToSetAppVersion");
        val spRequestArray = JSONArray();
        spRequestArray.put(
            RouterUtility.createSingleSPRequest(
                BRANCH_SHARED_PREFERENCE,
                "string",
                "set",
                "app_version",
                appVersion
            )
        )

        val dataRequestObject = JSONObject()
        dataRequestObject.put("requestArray", spRequestArray)
        Logger.d(TAG, "spPayload: $dataRequestObject")

        return PGEvent(
            EventInfo(
                "spevent",
                "storage"
            ), dataRequestObject.toString(), EventInfo("na", "na")
        )
    }

    /**
     * Stores the id as a long under user_id, so the string must be numeric, as in
     * fetchEventDataAndFireSpevent.
     */
    private fun generateSpeventToSetUserId(userId: String): PGEvent{
        Logger.d(TAG, "generateSpeventToSetUserId");
        val spRequestArray = JSONArray();
        spRequestArray.put(
            RouterUtility.createSingleSPRequest(
                BRANCH_SHARED_PREFERENCE,
                "long",
                "set",
                "user_id",
                userId
            )
        )

        val dataRequestObject = JSONObject()
        dataRequestObject.put("requestArray", spRequestArray)
        Logger.d(TAG, "spPayload: $dataRequestObject")

        return PGEvent(
            EventInfo(
                "spevent",
                "storage"
            ), dataRequestObject.toString(), EventInfo("na", "na")
        )
    }

    /**
     * Reads four UnityActivity values in one request: the GAID-changed flag (default true), the
     * registration id, the server id key and the GAID. The original payload is passed as callback
     * metadata for PROCESS_DEEP_LINK_NETWORK.
     */
    private fun generateSpEventToGetDataForNetworkCall(event: PGEvent) : PGEvent {
        Logger.d(TAG, "generateSpEventToGetDataForNetworkCall")
        val data = JSONArray()
        data.put(
            RouterUtility.createSingleSPRequest(
                "UnityActivity",
                "boolean",
                "get",
                IS_GOOGLE_ADV_ID_CHANGED,
                "true"
            )
        )

        data.put(
            RouterUtility.createSingleSPRequest(
                "UnityActivity",
                "string",
                "get",
                "registration_id_2",
                ""
            )
        )
        data.put(RouterUtility.createSingleSPRequest("UnityActivity", "string", "get", RUMMY_CIRCLE_FCM_UNIQUE_ID, ""))
        data.put(
            RouterUtility.createSingleSPRequest(
                "UnityActivity",
                "string",
                "get",
                GOOGLE_ADV_ID,
                ""
            )
        )

        val dataRequestObject = JSONObject()
        dataRequestObject.put("requestArray", data)
        Logger.d(TAG, "spPayload: $dataRequestObject")

        return PGEvent(EventInfo("spevent","storage"), dataRequestObject.toString(), EventInfo("PROCESS_DEEP_LINK_NETWORK","rn_native_callback", event.payloadInfo))
    }

    /**
     * Stores the server reply after a successful registration-id post; an empty or unreadable
     * reply ends the flow with PROCESS_DEEP_LINK_DONE and isSuccess false.
     */
    private fun generateSpeventToSetNetworkData(event: PGEvent): PGEvent {
        Logger.d(TAG, "generateSpeventToSetNetworkData")
        val eventPayloadJSON = JSONObject(event.payloadInfo);

        // The result must be a JSONArray; any other type throws here, outside the try block below.
        val resultListJSONArray = eventPayloadJSON.get("result") as JSONArray

        var responseObject: JSONObject
        var serverMessageStr = ""
        try {
            // An empty array or a missing response field is caught and leaves serverMessageStr
            // empty, which selects the failure branch.
            responseObject = resultListJSONArray[0] as JSONObject
            serverMessageStr = responseObject.get("response").toString()

        } catch (e: Exception) {

        }

        val userLoginId = event.eventData.metaData.toString()



        val setDataJSONArray = JSONArray()
        // On a non-blank reply, user_login_id and user_gcm_credentials=false are always written;
        // the server id is written only if the reply parses as JSON.
        if (!serverMessageStr.isBlank()) {
            setDataJSONArray.put(
                RouterUtility.createSingleSPRequest(
                    "UnityActivity",
                    "string",
                    "set",
                    "user_login_id",
                    userLoginId
                )
            )
            setDataJSONArray.put(
                RouterUtility.createSingleSPRequest(
                    "UnityActivity",
                    "boolean",
                    "set",
                    "user_gcm_credentials",
                    "false"
                )
            )

            try {
                val responseJSON = JSONObject(serverMessageStr)
                // optString gives an empty server id when the reply has no serverid field, and
                // that empty value is still written.
                val serverId = responseJSON.optString("serverid")
                setDataJSONArray.put(
                    RouterUtility.createSingleSPRequest(
                        "UnityActivity",
                        "string",
                        "set",
                        RUMMY_CIRCLE_FCM_UNIQUE_ID,
                        serverId
                    )
                )
            } catch (e: Exception){
                e.printStackTrace()
            }

            var requestArrayJSON = JSONObject();
            requestArrayJSON.put("requestArray", setDataJSONArray)
            return PGEvent(EventInfo("spevent","storage"), requestArrayJSON.toString(), EventInfo("na", "na"))
        } else {
            return PGEvent(EventInfo("PROCESS_DEEP_LINK_DONE", "na"), "{\"isSuccess\":false}", EventInfo("na", "na"))
        }

    }

    companion object {
        const val TAG = "ProcessDL_Router"
        /**
         * Names of the six events route handles.
         */
        val supportedEvents: List<String> = listOf("PROCESS_DEEP_LINK", "PROCESS_DEEP_LINK_APPUPGRADE", "PROCESS_DEEP_LINK_DONE", "PROCESS_DEEP_LINK_NETWORK", "PROCESS_DEEP_LINK_NETWORK_SUCCESS", "PROCESS_DEEP_LINK_ROUTING")
        const val BRANCH_SHARED_PREFERENCE = "com.rummycircle.branch.preference"
        const val USER_LOGIN_ID = "user_login_id"
        const val LOGGED_IN_STATUS = "logged_in_status"
        const val LOGGED_IN_ONCE = "spref_key_LoggedInOnce"
        const val RUMMY_CIRCLE_FCM_UNIQUE_ID = "rummy_circle_gcm_unique_id"
        const val IS_GOOGLE_ADV_ID_CHANGED = "is_google_adv_id_changed"
        const val GOOGLE_ADV_ID = "google_adv_id"
        const val CHANNEL_ID = "CHANNEL_ID"
        const val sendRegIdEndpoint = "sendRegId"
        /**
         * Created once when the companion object initializes, using the application context and
         * the nae provider; setAttributionDataAndSendSpevent sends the upgrade event through it.
         */
        val naeController: AttributionController = AttributionProviderFactory.createInstance(KrakenApplication.getApplicationContext(), "nae")
    }

}
