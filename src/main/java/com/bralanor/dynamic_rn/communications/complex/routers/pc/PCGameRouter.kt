/*
 * Turns events from the React Native layer into native actions for the poker, ludo and
 * Unity-launched games: starting game activities, driving asset download and unzip steps,
 * answering permission, settings and status queries, and sending analytics. route switches on
 * pgEvent.eventData.name and parses payloadInfo as JSON. Each branch then starts an activity,
 * calls a helper, or builds a reply whose payload is {"isSuccess": true, "result": ...} and
 * returns it through commInterface.onRouterResponse. Downloads take several steps: a SUCCEEDED
 * download event makes an "unzip" request, and its LOAD_*_UNZIP callback re-enters route to report
 * asset status. SECURITY_VALIDATION results live in two instance fields until sent, while the
 * companion's addCashSucess flag is shared by every instance.
 */
package com.bralanor.dynamic_rn.communications.complex.routers.pc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.communication.routers.permission.CheckPermissionEventComplexRouter
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.model.payload.NativeToJSHandlerModel
import com.bralanor.coregame.common.pc.PCSecurityBotsModel
import com.bralanor.coregame.common.pc.downloadAssets.AssetDownloadManager
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.pc.models.DownloadAssetsCallbackModel
import com.bralanor.coregame.common.pc.security.GameSecurityPriorityEnum
import com.bralanor.coregame.common.pc.security.SecurityUtilities
import com.bralanor.coregame.common.splashscreen.SplashScreen
import com.bralanor.coregame.common.utility.Constants.PokerConstants
import com.bralanor.coregame.common.utility.toMap
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.attributions.controller.NAEUtilityController
import com.bralanor.coregame.common.utility.device.DeviceUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.unitymodule.comm.bridge.GameIdentifierBridge
import com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo.LudoWebViewActvity
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import com.google.gson.Gson
import com.google.gson.JsonObject
import androidx.core.app.NotificationManagerCompat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only the last security-validation result as per-instance state; everything in the
 * companion, including addCashSucess, is shared by every instance and every call to route.
 */
class PCGameRouter {

    companion object {
        val TAG = "PCGameRouter"

        private val compositeDisposable = CompositeDisposable()

        /**
         * Event names route compares against eventData.name by exact string equality, case
         * included (note "LAUNCH_Poker_GAME"). PERMISSION_NOTIFICAITON_RESPONSE is also emitted by
         * this router as a callback name, so its spelling must stay the same in both places.
         */
        val supportedEvents: List<String> = listOf(
                "START_UNITY_ASSETS_DOWNLOAD",
                "GET_ASSETS_DOWNLOAD_STATUS",
                "MEC_POKER_SWITCH",
                "LAUNCH_SNL_GAME",
                "LOAD_POKER_UNZIP",
                "LOAD_LUDO_UNZIP",
                "VENDOR_JOURNEY_ACK",
                "PERMISSION_NOTIFICAITON_RESPONSE_WOSETTINGS",
                "START_POKER_SPLASH_DOWNLOAD_SUCCESS",
                "LAUNCH_Poker_GAME",
                "LAUNCH_Ludo_GAME",
                "UPDATE_ACTIVE_TABLES",
                "SECURITY_VALIDATION",
                "OPEN_DEVELOPER_OPTIONS_SETTINGS",
                "OPEN_ACCESSIBILITY_SETTINGS",
                "PARSE_COOKIES",
                "BASE_URL",
                "GET_NUM_OF_GAME_APPLICATIONS",
                "PERMISSION",
                "SHOW_NOTIFICATION_PERMISSION_POPUP",
                "FETCH_NOTIFICATION_PERMISSION_STATUS",
                "PERMISSION_NOTIFICAITON_RESPONSE",
                "GET_LAT_LONG",
                "START_POKER_ASSET_DOWNLOAD_SUCCESS",
                "START_LUDO_ASSET_DOWNLOAD_SUCCESS",
                "START_SNL_ASSET_DOWNLOAD_SUCCESS",
                "FETCH_FILES_DIR",
                "GET_LAUNCH_DATA")

        /**
         * Read by VENDOR_JOURNEY_ACK, where true becomes status 0 and false becomes status 1. That
         * branch resets it to false every time it runs.
         */
        var addCashSucess = false
    }

    /**
     * Starts false and holds the outcome of the most recent SECURITY_VALIDATION on this instance.
     * If a later validation returns no properties, the old value stays.
     */
    private var isValidSecurity = false
    /**
     * Security priority name from the last validation, starting at NONE.
     * sendSecurityEventsDatatoRN reads this field and isValidSecurity, so both must be set before
     * it is called.
     */
    private var gameSecurityProirityValue = GameSecurityPriorityEnum.NONE.name

    /**
     * Dispatches one event by name; names with no matching branch do nothing. Required keys are
     * read with getInt, getBoolean or getString, and branches without a try let a JSONException
     * from a missing key or bad JSON leave route to the caller.
     */
    fun route(commInterface: ComplexLayerCommInterface,
              pgEvent: PGEvent,
              context: Context) {
        // The whole event is serialized only for the debug log line that follows.
        val eventJson = Gson().toJson(pgEvent, PGEvent::class.java)
        Logger.d("PC Router", eventJson)
        // Because run is inline, a return inside any branch exits route itself, not just this
        // block.
        run {
            when (pgEvent.eventData.name) {
                "LAUNCH_SNL_GAME" -> {
                    // The payload must carry an int gameIndex and a launchData value that parses
                    // as a JSON object; launchData is read as a string and then parsed again.
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    val gameIndex = jsonObject.getInt("gameIndex")
                    val data = jsonObject.getString("launchData")
                    val payloadData = JSONObject(data).toMap() as HashMap<String, Any>

                    // The game index and launch data are stored in runtime vars and on
                    // GameIdentifierBridge before launchUnity, so they are in place when the Unity
                    // activity starts.
                    KrakenApplication.updateRuntimeVar("game_identifier", gameIndex)
                    KrakenApplication.updateRuntimeVar("PC_PAYLOAD_DATA", payloadData)
                    GameIdentifierBridge.GAME_IDENTIFIER = gameIndex
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target
                    // activity in this task to the front instead of creating another one.
                    NativeUtil.launchUnity(KrakenApplication.getCurrentActivity(), null,
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
                "MEC_POKER_SWITCH" -> {
                    // Clears the poker-active flag and loads lazy modules for the current user. It
                    // then logs the switch: from and to are required ints, firstTimeSwitch
                    // defaults to false, and the bundle adds the current time in milliseconds, the
                    // user id and a fixed channel id.
                    KrakenApplication.updateRuntimeVar("IS_POKER_ACTIVE_APPLICATION", false)
                    commInterface.loadLazyModules(PreferenceManager.getInstance().userId.toString(), KrakenApplication.getCurrentActivity())
                    val payloadData = JSONObject(pgEvent.payloadInfo)
                    val switchFrom = payloadData.getInt("from")
                    val switchTo = payloadData.getInt("to")
                    val isFirstTimeSwitch = payloadData.optBoolean("firstTimeSwitch", false)
                    val bundle = Bundle()
                    bundle.putInt("from", switchFrom)
                    bundle.putInt("to", switchTo)
                    bundle.putBoolean("firstTimeSwitch", isFirstTimeSwitch)
                    bundle.putLong("appSwitchTime", System.currentTimeMillis())
                    bundle.putString("userId", PreferenceManager.getInstance().userId.toString())
                    bundle.putString("channelId", "4003")
                    NAEUtilityController.sendEventWithBundle("pkr_switchapp", bundle)
                }
                "START_UNITY_ASSETS_DOWNLOAD" -> {
                    // The game id picks a GameTypeEnum, and that picks the AssetDownloadManager.
                    // When no manager is returned, nothing is downloaded and no reply is sent. The
                    // original event is passed along with the call.
                    val gameId = JSONObject(pgEvent.payloadInfo).getInt("gameId")
                    val gameType = GameTypeEnum.getGameNameBasedOnGameId(gameId)
                    val assetDownloadManager = AssetDownloadManager.getInstance(gameType)
                    assetDownloadManager?.downloadPCUnityAssets(context, gameType, gameType!!.gameID,
                            commInterface, pgEvent)
                }
                "LAUNCH_Poker_GAME" -> {
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    GameIdentifierBridge.GAME_IDENTIFIER = jsonObject.getInt("gameIndex")
                    // Launches the poker activity through the shared pokerIntent. INIT_POINT "NEW"
                    // marks a normal launch, whereas VENDOR_JOURNEY_ACK sets "VENDOR_JOURNEY" on
                    // the same pokerIntent. The game index is published before the launch.
                    val intent = DynamicFeatureCommunicator.pokerIntent
                    intent.putExtra("data", jsonObject.getString("launchData"))
                    intent.putExtra("INIT_POINT", "NEW")
                    // SINGLE_TOP reuses the activity if it is already on top, and REORDER_TO_FRONT
                    // brings an existing instance forward, so repeated launches do not stack
                    // copies. With no current activity, nothing is started.
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    val activity: Activity? = KrakenApplication.getCurrentActivity()
                    activity?.startActivity(intent)
                }
                "LAUNCH_Ludo_GAME" -> {
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    GameIdentifierBridge.GAME_IDENTIFIER = jsonObject.getInt("gameIndex")
                    // Same launch steps as poker, but with an explicit intent for
                    // LudoWebViewActvity built from the current activity.
                    val intent = Intent(KrakenApplication.getCurrentActivity(), LudoWebViewActvity::class.java)
                    intent.putExtra("data", jsonObject.getString("launchData"))
                    intent.putExtra("INIT_POINT", "NEW")
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    val activity: Activity? = KrakenApplication.getCurrentActivity()
                    activity?.startActivity(intent)
                }
                "GET_ASSETS_DOWNLOAD_STATUS" -> {
                    // Replies with the manager's download status serialized by Gson into a JSON
                    // string. isSuccess is true even when there is no manager or no status. In
                    // that case result is null, and JSONObject.put with a null value removes the
                    // key, so the reply is just {"isSuccess":true}.
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    val gameId = jsonObject.getInt("gameId")
                    val gameType = GameTypeEnum.getGameNameBasedOnGameId(gameId)
                    // The reply's info copies the request's name, its type (empty if null) and its
                    // callback metadata. callBackInfo repeats the name and type without metadata.
                    val info = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "",
                            pgEvent.callbackData?.metaData)
                    val jsonObj = JSONObject()
                    jsonObj.put("isSuccess", true)
                    val assetDownloadManager = AssetDownloadManager.getInstance(gameType)
                    val assetStatus = assetDownloadManager?.getDownloadStatus()
                    var assetStatusStr: String?
                    assetStatusStr = if (null != assetStatus) {
                        Gson().toJson(assetStatus, DownloadAssetsCallbackModel::class.java)
                    } else {
                        null
                    }
                    jsonObj.put("result", assetStatusStr)
                    val payload = jsonObj.toString()
                    val callBackInfo = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "")
                    commInterface.onRouterResponse(PGEvent(info, payload, callBackInfo), false, true)
                }
                "SECURITY_VALIDATION" -> {
                    // Practice and real games look up different security configs by the game's
                    // lookup name. Both give a Pair of (passed, priority name) or null.
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    val gameId = jsonObject.getInt("gameId")
                    val isPracticeGame = jsonObject.getBoolean("isPracticeGame")
                    var securityProperties: Pair<Boolean, String>?
                    securityProperties = if (isPracticeGame) {
                        SecurityUtilities.computeDataBasedOnConfigPracticeGame(GameTypeEnum.getGameLookupNameBasedOnGameId(gameId))
                    } else {
                        SecurityUtilities.computeDataBasedOnConfig(GameTypeEnum.getGameLookupNameBasedOnGameId(gameId))
                    }
                    // When the lookup returns null, no reply is sent at all and the stored fields
                    // keep their previous values.
                    if (null != securityProperties) {
                        // Validity is true when the check passed, or when it failed but the
                        // priority is NONE. For example, (false, "NONE") gives true, while false
                        // with any other priority gives false.
                        isValidSecurity = if (securityProperties!!.first) true else (securityProperties.second
                                == GameSecurityPriorityEnum.NONE.name)
                        gameSecurityProirityValue = securityProperties.second
                        sendSecurityEventsDatatoRN(commInterface, pgEvent)
                    }
                }
                "VENDOR_JOURNEY_ACK" -> {
                    // The top of the activity stack is used only for the log line below.
                    val topActivity = KrakenApplication.getActivityStack()[KrakenApplication.getActivityStack().size - 1]
                    Logger.d(TAG, "topActivity = $topActivity")
                    // The poker activity is reopened only while the startedVendorJourney runtime
                    // var is true (default false). It gets status 0 if add-cash succeeded and 1
                    // otherwise.
                    if (RunTimeVarsUtility.getBooleanRunTimeVar("startedVendorJourney", false)) {
                        val status = if (!addCashSucess) 1 else 0
                        val buildIntent = DynamicFeatureCommunicator.pokerIntent
                        buildIntent.putExtra("INIT_POINT", "VENDOR_JOURNEY")
                        buildIntent.putExtra("status", status)
                        buildIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        val activity: Activity? = KrakenApplication.getCurrentActivity()
                        activity?.startActivity(buildIntent)
                    }
                    // Reset whether or not the vendor journey was running, so a success flag never
                    // carries over to the next acknowledgement.
                    addCashSucess = false
                }

                "PERMISSION_NOTIFICAITON_RESPONSE" -> {
                    // Answer to the askPermission request sent by
                    // SHOW_NOTIFICATION_PERMISSION_POPUP. "result" is a JSON string holding
                    // "status". Any status other than "GRANTED", including a missing one that
                    // reads as "", opens this app's system details settings.
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    val dataObj = JSONObject(jsonObject.optString("result"))
                    val resultPerm = dataObj.optString("status")
                    if (resultPerm != "GRANTED") {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.parse("package:" +
                                KrakenApplication.getApplicationContext()?.packageName)
                        intent.data = uri
                        KrakenApplication.getCurrentActivity()?.startActivity(intent)
                    }
                    // Logs the outcome with str1 {"initiation_point":"bottomsheet"} and str2
                    // {"result":true|false}. For example, status "DENIED" opens settings and logs
                    // {"result":false}.
                    val jsonObj = JSONObject()
                    val permissionPopUptracker = JSONObject()
                    permissionPopUptracker.put("initiation_point", "bottomsheet")
                    jsonObj.put("str1", permissionPopUptracker.toString())
                    val obj = JSONObject()
                    obj.put("result", (resultPerm == "GRANTED"))
                    jsonObj.put("str2", obj.toString())
                    sendBIEvent("android_permission_popup_shown_result", jsonObj.toString())
                }
                "PERMISSION_NOTIFICAITON_RESPONSE_WOSETTINGS" -> {
                    // Same analytics as PERMISSION_NOTIFICAITON_RESPONSE, but with
                    // initiation_point "poker_lobby", and it never opens settings.
                    val jsonObject = JSONObject(pgEvent.payloadInfo)
                    val dataObj = JSONObject(jsonObject.optString("result"))
                    val resultPerm = dataObj.optString("status")
                    val jsonObj = JSONObject()
                    val permissionPopUptracker = JSONObject()
                    permissionPopUptracker.put("initiation_point", "poker_lobby")
                    jsonObj.put("str1", permissionPopUptracker.toString())
                    val obj = JSONObject()
                    obj.put("result", resultPerm == "GRANTED")
                    jsonObj.put("str2", obj.toString())
                    sendBIEvent("android_permission_popup_shown_result", jsonObj.toString())
                }

                "START_POKER_ASSET_DOWNLOAD_SUCCESS" -> {
                    // Here "result" is read as a nested object. Only status SUCCEEDED goes on to
                    // request the unzip; progress and failure statuses are ignored.
                    val dataObj = JSONObject(pgEvent.payloadInfo).optJSONObject("result")
                    val downloadFileStatus = dataObj.optString("status")
                    if (downloadFileStatus == "SUCCEEDED") {
                        unzipPoker(pgEvent, commInterface)
                    }
                }
                "LOAD_POKER_UNZIP" -> {
                    // Callback of the unzip request made by unzipPoker. RC flavours report status
                    // for POKER, other flavours for POKER_STANDALONE. Only after that report does
                    // the splash asset download start.
                    val assetDownloadManager = AssetDownloadManager.getInstance(
                            GameTypeEnum.getGameNameBasedOnGameId((if (FlavorManager.isAnyRCFlavor())
                                GameTypeEnum.POKER else GameTypeEnum.POKER_STANDALONE).gameID))
                    assetDownloadManager?.sendAssetsStatus(pgEvent, commInterface)
                    val splashGameType = GameTypeEnum.POKER_STANDALONE_SPLASH
                    val splashDownloadManager = AssetDownloadManager.getInstance(splashGameType)
                    splashDownloadManager?.downloadPCUnityAssets(context, splashGameType, splashGameType.gameID,
                            commInterface)
                }
                "START_LUDO_ASSET_DOWNLOAD_SUCCESS" -> {
                    // RUNNING with progress up to 100 forwards the progress; a missing progress
                    // reads as 0. SUCCEEDED validates the worker result before unzipping. Any
                    // other status, or RUNNING above 100, is ignored.
                    val dataObj = JSONObject(pgEvent.payloadInfo).optJSONObject("result")
                    val downloadFileStatus = dataObj.optString("status")
                    val progressVal = dataObj.optInt("progress")
                    if (downloadFileStatus == "RUNNING" && progressVal <= 100) {
//If download status is RUNNING, then send the progress to the RN layer
                        sendLudoDownloadProgress(dataObj.optInt("progress"))
                    } else if (downloadFileStatus == "SUCCEEDED") {
                        // workerResult is a JSON array encoded as a string. Only its first element
                        // is checked.
                        val workerResultJSONArray = JSONArray(dataObj.optString("workerResult"))
                        if (workerResultJSONArray.length() < 1) {
//workerResult data is missing
                            Logger.d(TAG, "START_LUDO_ASSET_DOWNLOAD_SUCCESS: workerResult data is missing!")
                            // An empty worker result sends the error state to the RN layer, and
                            // the return ends route, so no 100% progress and no unzip follow.
                            val assetDownloadManager = AssetDownloadManager.getInstance(
                                    GameTypeEnum.getGameNameBasedOnGameId(GameTypeEnum.LUDO.gameID))
                            assetDownloadManager?.sendErrorStateToRN()
                            return
                        }
                        val workerObj: JSONObject = workerResultJSONArray.get(0) as JSONObject
                        val isDownload = workerObj.optBoolean("isDownloaded", false)
                        // A first worker entry without isDownloaded=true (missing counts as false)
                        // is handled the same way as an empty result.
                        if (!isDownload) {
//Couldn't download the Zip file. Updating error state to be sent.
                            Logger.d(TAG, "START_LUDO_ASSET_DOWNLOAD_SUCCESS: Error in downloading - Couldn't download the gametable")
                            val assetDownloadManager = AssetDownloadManager.getInstance(
                                    GameTypeEnum.getGameNameBasedOnGameId(GameTypeEnum.LUDO.gameID))
                            assetDownloadManager?.sendErrorStateToRN()
                            return
                        }
//Sending 100% progress
                        sendLudoDownloadProgress(100)
                        // By this point 100% has already been sent. The unzip is requested only
                        // when both RouterUtility checks on the payload pass; otherwise the flow
                        // stops at full progress.
                        if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo) && RouterUtility.checkDownloadStatus(pgEvent)) {
                            unzipLudo(pgEvent, commInterface)
                        }
                    }
                }
                "LOAD_LUDO_UNZIP" -> {
                    // Callback of the unzip request made by unzipLudo. It only asks the ludo
                    // manager to report asset status.
                    val assetDownloadManager = AssetDownloadManager.getInstance(
                            GameTypeEnum.getGameNameBasedOnGameId(GameTypeEnum.LUDO.gameID))
                    assetDownloadManager?.sendAssetsStatus(pgEvent, commInterface)
                }
                "BASE_URL" -> {
                    // If the payload does not parse, it stays an empty object, so gameId reads as
                    // 0 and firstTimeSwitch is absent.
                    var payload = JSONObject()
                    try {
                        payload = JSONObject(pgEvent.payloadInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Outside poker flavours, unless the game is POKER_STANDALONE, the reply is
                    // just mrcUrl and poker modules are not initialised. For example, gameId 0 in
                    // a non-poker flavour takes this path.
                    if (!FlavorManager.isAnyPokerFlavor() && !(payload.optInt("gameId") == GameTypeEnum.POKER_STANDALONE.gameID)) {
                        val info = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "",
                                pgEvent.callbackData?.metaData)
                        val jsonObj = JSONObject()
                        jsonObj.put("isSuccess", true)
                        jsonObj.put("result", UrlUtility.mrcUrl)
                        val payloadFromJs = jsonObj.toString()
                        val callBackInfo = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "")
                        commInterface.onRouterResponse(PGEvent(info, payloadFromJs, callBackInfo), false, true)
                        return
                    }
                    // Runs before the reply is built because it may set
                    // IS_POKER_ACTIVE_APPLICATION, which the baseUrl choice below reads.
                    initPokerModules(payload, commInterface)
                    val dataObj = JSONObject()
                    dataObj.apply {
                        put("baseUrl", if (RunTimeVarsUtility.getBooleanRunTimeVar(
                                        "IS_POKER_ACTIVE_APPLICATION")) UrlUtility.pokerBaseurl else UrlUtility.mrcUrl
                        )
                        // The user agent is the device info text with the custom user agent
                        // appended directly, with no separator.
                        put("userAgent", DeviceUtility.deviceInfo.toString()
                                + NativeUtil.getCustomUserAgent())
                        put("distribution_medium", "LANDING_PAGE")
                        put("psLite", FlavorManager.isPokerPSLiteFlavor())
                    }
                    val info = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "",
                            pgEvent.callbackData?.metaData)
                    val jsonObj = JSONObject()
                    jsonObj.put("isSuccess", true)
                    // result is the data object serialized into a string, so the caller must parse
                    // it a second time.
                    jsonObj.put("result", dataObj.toString())
                    val payloadFromJs = jsonObj.toString()
                    val callBackInfo = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "")
                    commInterface.onRouterResponse(PGEvent(info, payloadFromJs, callBackInfo), false, true)
                }
                "SHOW_NOTIFICATION_PERMISSION_POPUP" -> {
                    // Asks the RN layer for the NOTIFICATION permission. The callback is named
                    // PERMISSION_NOTIFICAITON_RESPONSE with type rn_native_callback, the branch
                    // above that may open settings.
                    val info = EventInfo("askPermission", "permission")
                    val payloadObj = JSONObject()
                    payloadObj.put("permissionName", "NOTIFICATION")
                    val payloadForJS = payloadObj.toString()
                    val callBackInfo = EventInfo("PERMISSION_NOTIFICAITON_RESPONSE",
                            "rn_native_callback")
                    commInterface.onRouterResponse(PGEvent(info, payloadForJS, callBackInfo))
                    // Logs the attempt with only str1 (initiation_point "bottomsheet"); str2 is
                    // added only once the answer arrives.
                    val jsonObj = JSONObject()
                    val permissionPopUptracker = JSONObject()
                    permissionPopUptracker.put("initiation_point", "bottomsheet")
                    jsonObj.put("str1", permissionPopUptracker.toString())
                    sendBIEvent("android_permission_popup_shown_tried", jsonObj.toString())
                }
                "FETCH_NOTIFICATION_PERMISSION_STATUS" -> {
                    val info = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "",
                            pgEvent.callbackData?.metaData)
                    val jsonObj = JSONObject()
                    jsonObj.put("isSuccess", true)

                    val resultObj = JSONObject()
                    // areNotificationsEnabled reports whether notifications are currently allowed
                    // for this app, not whether a prompt was ever shown.
                    val notificationPermissionChecker = NotificationManagerCompat.from(
                            KrakenApplication.getApplicationContext())
                    resultObj.put("permissionGranted", notificationPermissionChecker.areNotificationsEnabled())

                    jsonObj.put("result", resultObj.toString())
                    val payloadFromJs = jsonObj.toString()
                    val callBackInfo = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "")
                    commInterface.onRouterResponse(PGEvent(info, payloadFromJs, callBackInfo), false, true)

                }
                "GET_NUM_OF_GAME_APPLICATIONS" -> {
                    val pokerSetting = JSONObject(
                            KrakenApplication.getRuntimeVars()["PC_CONFIG"].toString())
                            .optJSONObject("poker")
                    val otherPokerApps = pokerSetting?.optJSONArray(
                            "otherPokerAppsToCheck") ?: JSONArray()
                    val legacyAppCount = 0

                    val resultObj = JSONObject();
                    // The reply's result is a serialized string, here {"count":0}.
                    resultObj.put("count", legacyAppCount)

                    val info = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "",
                            pgEvent.callbackData?.metaData)
                    val jsonObj = JSONObject()
                    jsonObj.put("isSuccess", true)
                    val strResultObj = resultObj.toString()
                    jsonObj.put("result", strResultObj)
                    val payloadFromJs = jsonObj.toString()
                    val callBackInfo = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "")
                    commInterface.onRouterResponse(PGEvent(info, payloadFromJs, callBackInfo), false, true)
                }
                "OPEN_ACCESSIBILITY_SETTINGS" -> context.startActivity(Intent(
                        Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                "OPEN_DEVELOPER_OPTIONS_SETTINGS" -> context.startActivity(Intent(
                        "android.settings.APPLICATION_DEVELOPMENT_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                "PERMISSION" -> {
                    // Permission requests are handed to a new CheckPermissionEventComplexRouter,
                    // which replies on its own; this router sends no reply.
                    CheckPermissionEventComplexRouter().route(context, commInterface, pgEvent)
                }
                "UPDATE_ACTIVE_TABLES" -> {
                    // Forwards the payload unchanged under the new name
                    // UPDATE_ACTIVE_TABLES_DYNAMIC_POKER.
                    sendDynamicPokerEvent("UPDATE_ACTIVE_TABLES_DYNAMIC_POKER",
                            pgEvent.payloadInfo, commInterface)
                }

                "FETCH_FILES_DIR" -> {
                    // Unlike most branches, result here is a nested JSON object, not a string.
                    // With no current activity, filesDir is null and put removes it, giving result
                    // {}.
                    val info = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "",
                            pgEvent.callbackData?.metaData)
                    val jsonObj = JSONObject()
                    jsonObj.put("isSuccess", true)
                    val dataObj = JSONObject()
                    dataObj.put("filesDir", KrakenApplication.getCurrentActivity()?.getFilesDir()?.toString())
                    jsonObj.put("result", dataObj)
                    val payloadFromJs = jsonObj.toString()
                    val callbackInfo = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "")
                    commInterface.onRouterResponse(PGEvent(info, payloadFromJs, callbackInfo), false, true)
                }
                "GET_LAUNCH_DATA" -> {
                    // The launch data (push landing or link) the RN screen's controller kept from its intent.
                    val info = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "",
                            pgEvent.callbackData?.metaData)
                    // put returns the same object, so the calls chain. When the current activity
                    // is not an RNActivity or has no controller, the value is null, put drops
                    // "result", and the reply is only {"isSuccess":true}.
                    val jsonObj = JSONObject().put("isSuccess", true).put("result",
                            (KrakenApplication.getCurrentActivity() as? RNActivity)?.rnGameController?.getDeepLinkData())
                    val callbackInfo = EventInfo(pgEvent.eventData.name, pgEvent.eventData.type ?: "")
                    commInterface.onRouterResponse(PGEvent(info, jsonObj.toString(), callbackInfo), false, true)
                }

                "START_POKER_SPLASH_DOWNLOAD_SUCCESS" -> {
                    // Only SUCCEEDED is handled. Asset status is reported first, so saving the
                    // splash path below cannot stop that report.
                    val dataObj = JSONObject(pgEvent.payloadInfo).optJSONObject("result")
                    val downloadFileStatus = dataObj.optString("status")
                    if (downloadFileStatus == "SUCCEEDED") {
                        val assetDownloadManager = AssetDownloadManager.getInstance(
                                GameTypeEnum.POKER_STANDALONE_SPLASH)
                        assetDownloadManager?.sendAssetsStatus(pgEvent, commInterface)

                        try {
                            // The payload is parsed again and the first worker entry's
                            // downloadPath is stored as the poker splash path.
                            val workerResult = JSONObject(pgEvent.payloadInfo).optJSONObject("result")
                            val workerResultJSONArray = JSONArray(workerResult?.optString("workerResult"))
                            val workerObj: JSONObject = workerResultJSONArray.optJSONObject(0)
                            val splashImgPath = workerObj.optString("downloadPath")
                            PreferenceManager.getInstance().savePokerSplashPath(splashImgPath)
                        } catch (e: Exception) {
                            // A missing or malformed worker result leaves the splash path unsaved
                        }
                    }
                }

                "START_SNL_ASSET_DOWNLOAD_SUCCESS" -> {
                    // Only status SUCCEEDED reports asset status; progress and failure events are
                    // ignored.
                    val dataObj = JSONObject(pgEvent.payloadInfo).optJSONObject("result")
                    val downloadFileStatus = dataObj.optString("status")
                    if (downloadFileStatus == "SUCCEEDED") {
                        val assetDownloadManager = AssetDownloadManager.getInstance(
                                GameTypeEnum.getGameNameBasedOnGameId(4))
                        assetDownloadManager?.sendAssetsStatus(pgEvent, commInterface)
                    }
                }
            }
        }
    }

    /**
     * Always sets isPokerMainApplication. firstTimeSwitch is honoured only outside poker flavours,
     * so the splash can never show in a poker flavour. Example: a non-poker flavour with gameId
     * POKER_STANDALONE and firstTimeSwitch true shows the splash, marks poker active and loads
     * lazy modules.
     */
    private fun initPokerModules(obj: JSONObject, commInterface: ComplexLayerCommInterface) {
        KrakenApplication.updateRuntimeVar("isPokerMainApplication", true)
        var isFirstSwitch = false
        if (obj.has("firstTimeSwitch") && !FlavorManager.isAnyPokerFlavor()) {
            isFirstSwitch = obj.optBoolean("firstTimeSwitch", false)
        }
        if (obj.optInt("gameId") == GameTypeEnum.POKER_STANDALONE.gameID ||
                FlavorManager.isAnyPokerFlavor()) {
            if (isFirstSwitch) SplashScreen.show(KrakenApplication.getCurrentActivity())
            KrakenApplication.updateRuntimeVar("IS_POKER_ACTIVE_APPLICATION", true)
            commInterface.loadLazyModules(PreferenceManager.getInstance().userId.toString(),
                    KrakenApplication.getCurrentActivity())
        }
    }

    /**
     * Copies every key of json1 into json, overwriting keys that already exist, and changes json
     * in place. Example: {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}.
     */
    private fun mergeJsonObjects(json: JSONObject, json1: JSONObject): String {
        val it = json1.keys()
        while (it.hasNext()) {
            val key = it.next() as String
            json.put(key, json1.get(key))
        }
        return json.toString()
    }

    /**
     * Sends the payload to the RN layer under eventName with type DYNAMIC_POKER. A null name or
     * payload becomes "", and the callback is the placeholder "na"/"na".
     */
    private fun sendDynamicPokerEvent(eventName: String?,
                                      payload: String?,
                                      commInterface: ComplexLayerCommInterface) {
        val eventData = PGEvent(EventInfo(eventName ?: "", "DYNAMIC_POKER"), payload ?: "",
                EventInfo("na", "na"))
        commInterface.onRouterResponse(eventData)
    }

    /**
     * The progress is turned into JSON text by Gson and stored as a string. For example, 42
     * becomes {"result":"42"}, which is wrapped with key LUDO_DOWNLOAD_PROGRESS_RESPONSE and sent
     * on NativeToJSHandlerLudo.
     */
    private fun sendLudoDownloadProgress(progressValue: Number) {
// Prepare the Progress Data
        val responseData = JSONObject()
        val data = Gson().toJson(progressValue, Number::class.java)
        responseData.put("result", data)
        val responseDataStr = responseData.toString()

        val ludoInfoToRN = NativeToJSHandlerModel().apply {
            key = "LUDO_DOWNLOAD_PROGRESS_RESPONSE"
            payload = responseDataStr
        }
        val ludoDataPayload = Gson().toJson(ludoInfoToRN)
        RNCommunicationModule.sendInfoToRNLayer("NativeToJSHandlerLudo",
                ludoDataPayload)
    }

    /**
     * Builds the reply from isValidSecurity and gameSecurityProirityValue, so it reflects whatever
     * the last validation stored. The type is always "snl", whatever the game id.
     */
    private fun sendSecurityEventsDatatoRN(commInterface: ComplexLayerCommInterface,
                                           pgEvent: PGEvent) {
        val pcSecutityBotModel = PCSecurityBotsModel(isValidSecurity, gameSecurityProirityValue)
        val info = EventInfo("SECURITY_VALIDATION", "snl", pgEvent.callbackData?.metaData)
        val jsonObj = JSONObject()
        jsonObj.put("isSuccess", true)
        val resultObj =
                Gson().toJson(pcSecutityBotModel, PCSecurityBotsModel::class.java)
        jsonObj.put("result", resultObj)
        val payload = jsonObj.toString()
        val callBackInfo = EventInfo("SECURITY_VALIDATION", "snl")
        commInterface.onRouterResponse(PGEvent(info, payload, callBackInfo), false, true)
    }

    private fun toArrayList(array: JSONArray): ArrayList<String> {
        val list = arrayListOf<String>()
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        return list
    }

    /**
     * Takes the first worker entry's downloadPath as the zip to unpack, and its parent directory
     * as the destination. An empty array returns without a request.
     */
    private fun unzipLudo(pgEvent: PGEvent, commInterface: ComplexLayerCommInterface) {
        val downloadResult = JSONObject(pgEvent.payloadInfo)
        val result = JSONObject(downloadResult.optString("result"))
        val ludoWorkerResult = JSONArray(result.optString("workerResult"))
        if (ludoWorkerResult.length() < 1) {
            return
        }
        val ludoWorkerObj: JSONObject = ludoWorkerResult.get(0) as JSONObject
        val fileSource = ludoWorkerObj.optString("downloadPath")
        val destFile = File(fileSource)
        val destPath = destFile.parent
        // Metadata carried in the callback. For example, downloadPath "/x/ludo/game.zip" gives
        // downloadFileName "game.zip" and fileUrl "/x/ludo/game.zip", with fileDest "/x/ludo" in
        // the payload.
        val data: JSONObject = JSONObject().apply {
            put("fileVersion", "v2")
            put("downloadFileName", destFile.name)
            put("fileUrl", fileSource)
        }
        val payload =
                "{\"fileSource\" : \"$fileSource\", \"fileDest\" : \"$destPath\"}"
        val callBackInfo =
                EventInfo("LOAD_LUDO_UNZIP", "rn_native_callback",
                        data.toString())
        // Asks the downloader to unzip. When it finishes, the reply arrives as LOAD_LUDO_UNZIP,
        // which reports asset status.
        commInterface.onRouterResponse(
                PGEvent(EventInfo("unzip", "downloader"),
                        payload, callBackInfo)
        )
    }

    /**
     * Same steps as unzipLudo. Its LOAD_POKER_UNZIP callback reports poker status and then starts
     * the splash download.
     */
    private fun unzipPoker(pgEvent: PGEvent, commInterface: ComplexLayerCommInterface) {
        val downloadResult = JSONObject(pgEvent.payloadInfo)
        val result = JSONObject(downloadResult.optString("result"))
        val pokerWorkerResult = JSONArray(result.optString("workerResult"))
        if (pokerWorkerResult.length() < 1) {
            return
        }
        val pokerWorkerObj: JSONObject = pokerWorkerResult.get(0) as JSONObject
        val fileSource = pokerWorkerObj.optString("downloadPath")
        val destFile = File(fileSource)
        val destPath = destFile.parent
        val data: JSONObject = JSONObject().apply {
            put("fileVersion", "v2")
            put("downloadFileName", destFile.name)
            put("fileUrl", fileSource)
        }
        val payload =
                "{\"fileSource\" : \"$fileSource\", \"fileDest\" : \"$destPath\"}"
        val callBackInfo =
                EventInfo("LOAD_POKER_UNZIP", "rn_native_callback",
                        data.toString())
        commInterface.onRouterResponse(
                PGEvent(EventInfo("unzip", "downloader"),
                        payload, callBackInfo)
        )
    }

    /**
     * Merges the poker analytics metadata with the payload (payload keys win on clashes) and adds
     * "event" = key. The result is wrapped as fteventdata and sent as clickStreamData, with
     * activeProduct taken from the tpg_poker runtime var. Example: key
     * "android_permission_popup_shown_tried" with payload {"str1":"..."} sends the metadata plus
     * str1 and event.
     */
    fun sendBIEvent(key: String, payload: String) {
        val eventJSON: String =
                NativeUtil.getPokerAnalyticsMetadata(KrakenApplication.getCurrentActivity(),
                        PokerConstants.POKER_CHANNEL_ID)
        val obj: JSONObject = JSONObject().apply {
            put("fteventdata", JSONObject(mergeJsonObjects(JSONObject(eventJSON),
                    JSONObject(payload))).apply {
                put("event", key)
            })
        }
        val builder = JsonObject().apply {
            addProperty("activeProduct", RunTimeVarsUtility.getStringRunTimeVar(
                    "tpg_poker"))
            addProperty("eventData", obj.toString())
        }
        AnalyticsUtil.sendAnalyticsEvent("clickStreamData", builder.toString())
    }
}
