/*
 * Routes permission events between a calling layer and native Android permission handling. route()
 * picks a branch by event name, checks the runtime permission state, shows rationale dialogs or
 * asks for the system permission, and answers through the ComplexLayerCommInterface passed on each
 * call. A check event goes through checkSharedPrefData, which may answer at once from a cached
 * location, start an RxBus listener for rationale-dialog results, or send an askPermission request
 * whose reply comes back into route() to become a success, a failure or a follow-up rationale.
 * Location adds a precise-location upgrade step and a validity round trip through
 * IS_VALID_LOCATION and CHECK_PERMISSION_LOCATION. The RxBus subscription and the isFirstAsk,
 * isHardDeny and isStartedListening flags live in the companion object, so every instance shares
 * them.
 */
package com.bralanor.coregame.common.communication.routers.permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.permission.PermissionUtility
import com.bralanor.coregame.common.utility.permission.PermissionUtility.MEC_ORIGIN_IDS
import com.bralanor.coregame.common.utility.permission.PermissionUtility.RC_ORIGIN_IDS
import com.bralanor.coregame.common.utility.permission.models.RationalPermissionEvent
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.coregame.common.utility.rxbus.KrakenRxBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds per-call state (the comm interface and the calling module type) that route() sets before
 * any branch runs. The private helpers read that state, so they must only run after route() has
 * stored it.
 */
class CheckPermissionEventComplexRouter {
    /**
     * Replaced on every route() call and used by every reply path. Any helper that reaches it
     * before the first route() call throws UninitializedPropertyAccessException.
     */
    private lateinit var commInterface: ComplexLayerCommInterface

    private var locationRequestCount = 0

    /**
     * Used as the target module of generated requests, such as askPermission,
     * LOCATION_AUTO_FETCHED and CHECK_PERMISSION_LOCATION. Their replies are addressed back to the
     * layer that started the flow.
     */
    private var callingModuleType = ""

    private var context: Context? = null

    private var mUserName: String = ""
    private var mUserId: Long = 0

    /**
     * Entry point for every permission event. It records which layer called, then dispatches on
     * the event name. Replies are sent through commInterface, and some happen later from the RxBus
     * listener. Payload parsing uses org.json, so malformed JSON throws JSONException to the
     * caller.
     */
    @Throws(JSONException::class)
    fun route(
            context: Context,
            commInterface: ComplexLayerCommInterface,
            pgEvent: PGEvent
    ) {
        Logger.d(TAG, "route:: ${pgEvent.eventData.name}")
        Logger.d(TAG, "${commInterface.javaClass.simpleName} ${this}")
        // These two fields must be set before the when block, because every helper below sends
        // replies through commInterface and tags requests with callingModuleType.
        this.commInterface = commInterface
        this.context = context
        // The layer is chosen by exact simple class name. For example, RNComplexLayer gives
        // rn_native_callback, OnBoardingComplexLayer gives onboarding_native_callback, and any
        // other class name, subclasses included, falls through to unity_native_callback.
        this.callingModuleType = if (commInterface.javaClass.simpleName == "RNComplexLayer") {
            "rn_native_callback"
        } else if (commInterface.javaClass.simpleName == "OnBoardingComplexLayer") {
            "onboarding_native_callback"
        } else {
            "unity_native_callback"
        }
        Logger.d(TAG, "callingModuleType:: ${callingModuleType} ${this}")

        when (pgEvent.eventData.name) {
            "checkPermission", "PERMISSION" -> {
                Logger.d(TAG, " ${this} CHECK_PERMISSION :: ${Gson().toJson(pgEvent)}")

                val data = pgEvent.payloadInfo
                val jsonObject = JSONObject(data)

                // optInt gives 0 when originId is absent or not a number, so such payloads take
                // the non-add-cash path unless isValidAddCashOrigin accepts 0.
                val originId = jsonObject.optInt("originId")

                // All three conditions must hold to hand off to the add-cash activity: the origin
                // is an add-cash origin, the add-cash flag is not set yet, and showAddCashActivity
                // reports a first-time or rational state. Any other case goes through the normal
                // check.
                if(NativeUtil.isValidAddCashOrigin(originId) && !KrakenApplication.addCashPermission && showAddCashActivity(jsonObject)) {

                    val gSon = Gson()
                    // The activity gets the original payload plus the callback and event info as
                    // JSON strings, so it can replay the request later.
                    val bundle = Bundle()
                    bundle.putString("payload",pgEvent.payloadInfo)
                    bundle.putString("callbackInfo",gSon.toJson(pgEvent.callbackData))
                    bundle.putString("eventInfo",gSon.toJson(pgEvent.eventData))

                    NativeUtil.launchAddCashPermissionActivity(bundle)
                    Logger.d(TAG, "launchAddCashPermissionActivity")
                } else {
                    checkSharedPrefData(pgEvent)
                }
            }

            "askPermission" -> {
                Logger.d(TAG, "ASKED_PERMISSION:: ${Gson().toJson(pgEvent)}")

                // A reply that checkPgEventResponse rejects is only logged. No success or failure
                // reaches the caller in that case.
                if (RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)) {
                    val permissionResult = extractPermissionResult(pgEvent.payloadInfo)

                    val requestPermissionName = extractRequestPermission(
                        pgEvent.payloadInfo)

                    // originId and the original payload are read from eventData.metaData, which
                    // echoes the payload generateRequestPermissionEvent stored with originId
                    // added.
                    val originId = extractOriginId(pgEvent.eventData.metaData)
                    val isBeforeDialog = extractIsBeforeDialog(originId)
                    val isRationalVisibility = extractIsRationalVisibility(originId)

                    // A missing callbackData gives an empty string here. Parsing that later as
                    // JSON or an EventInfo is not guarded.
                    val originalCallbackInfo =
                        pgEvent.callbackData?.metaData ?: ""

                    val originalPayload = pgEvent.eventData.metaData ?: ""
                    // Parsed again so the isValidateGeoLocationCaller flag can pick between a
                    // location validity round trip and a plain success reply.
                    val metaJson = JSONObject(originalPayload)


                    Logger.d(TAG, "ASKED_PERMISSION:: permissionResult:: ${permissionResult}, isBeforeDialog:: ${isBeforeDialog}, isRationalVisibility:: ${isRationalVisibility}")

                    when (permissionResult) {
                        "GRANTED" -> {
                            // Coarse location granted without fine location on a non-splash origin
                            // counts as an upgrade case. The rationale flag is set, and
                            // handleRationalPermissions runs with isFromRouter false to ask again.
                            // The branch returns before any success is sent.
                            if (requestPreciseLocPermission(requestPermissionName, originId, false)) {
                                Logger.d(TAG,"upgrade loc")
                                PreferenceManager.getInstance().setRationaleShown(true)
                                handleRationalPermissions(originId, requestPermissionName, isRationalVisibility, isBeforeDialog, false, originalCallbackInfo, originalPayload)
                                return
                            }
                            setIsPermissionGranted(requestPermissionName, true)
                            handlePermissionGrantedAnalytics(originId, requestPermissionName, false)

                            // Geo-validation callers get an IS_VALID_LOCATION request, whose reply
                            // comes back as CHECK_PERMISSION_LOCATION. Other callers may trigger a
                            // location fetch and then get the GRANTED success event.
                            if (metaJson.optBoolean(isValidateGeoLocationCaller)) {
                                commInterface.onRouterResponse(generateStateNameEvent(originalCallbackInfo, metaJson.toString()))
                            } else {
                                // Both lastLoc arguments are null here, so for LOCATION a fetch
                                // request is always sent. For other permissions this call does
                                // nothing.
                                checkPermissionNameAndFetchLocation(requestPermissionName, null, null)
                                commInterface.onRouterResponse(
                                    generatePermissionSuccessEvent(
                                        requestPermissionName,
                                        originalPayload,
                                        "GRANTED",
                                        originalCallbackInfo
                                    ), true, true
                                )

                            }
                        }

                        "HARD_DENIED" -> {
                            setIsPermissionGranted(requestPermissionName, false)
                            handleHardDeniedPermission(
                                originId,
                                requestPermissionName,
                                isRationalVisibility,
                                isBeforeDialog,
                                true,
                                originalCallbackInfo,
                                originalPayload
                            )
                        }

                        "RATIONAL" -> {
                            // Same precise-location upgrade check as GRANTED. A coarse-only grant
                            // on a non-splash origin asks again instead of reporting a denial.
                            if (requestPreciseLocPermission(requestPermissionName, originId, false)) {
                                Logger.d(TAG,"upgrade loc")
                                PreferenceManager.getInstance().setRationaleShown(true)
                                handleRationalPermissions(originId, requestPermissionName, isRationalVisibility, isBeforeDialog, false, originalCallbackInfo, originalPayload)
                                return
                            }
                            setIsPermissionGranted(requestPermissionName, false)
                            // With the add-cash flag set, no failure is sent from here. The
                            // add-cash flow gets the rationale dialog through
                            // handleRationalPermissions.
                            if (!KrakenApplication.addCashPermission) {
                                sendPermissionFailureEvent(
                                    originalPayload,
                                    originalCallbackInfo
                                )
                            }
                            handleRationalPermissions(
                                originId,
                                requestPermissionName,
                                isRationalVisibility,
                                isBeforeDialog, true,
                                originalCallbackInfo,
                                originalPayload
                            )
                        }
                        else -> {
                            setIsPermissionGranted(requestPermissionName, false)
                            sendPermissionFailureEvent(
                                originalPayload,
                                originalCallbackInfo
                            )
                            AnalyticsUtil.fireNativePermissionPopupClickEvent(
                                originId.toString(),
                                PermissionUtility.convertPermissionNameIntoType(
                                    requestPermissionName
                                ),
                                false,
                                true,
                                false, true
                            )
                        }
                    }

                } else {
                    Logger.e(TAG, "Permission Response Failed:: ${pgEvent.payloadInfo}")
                }
            }

            "LOCATION_AUTO_FETCHED" -> {
                Log.d(TAG, "route: LOCATION_AUTO_FETCHED ${pgEvent.payloadInfo}")
                val pgeventResponse = RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)
                if(pgeventResponse) {
                    commInterface.setConfig("network", "setcommonheader", RouterUtility.commonHeaderHashMap)
                }
            }

            "CHECK_PERMISSION_LOCATION" -> {
                val metaInfo = pgEvent.eventData.metaData
                val callback: EventInfo = Gson().fromJson(metaInfo, object : TypeToken<EventInfo>() {}.type)
                val originalCallbackData = pgEvent.callbackData
                val originalCallbackMetaInfo = originalCallbackData?.metaData
                val pgEventResponse = RouterUtility.checkPgEventResponse(pgEvent.payloadInfo)
                var finalRes : PGEvent? = null
                if (pgEventResponse) {
                    val json = JSONObject(pgEvent.payloadInfo)
                    // getString throws JSONException when "result" is missing, even after a
                    // successful check. The state is matched case-insensitively, for example "Foo"
                    // is checked as "foo".
                    val location = json.getString("result")
                    // A blocked state turns a successful lookup into an error reply carrying
                    // LOCATION_BLOCKED_STATE as errorCode and an empty errorMsg.
                    if (NativeUtil.BLOCKED_STATES.contains(location.lowercase())) {
                        val finalMsgResponse = JSONObject()
                        finalMsgResponse.put("isSuccess", false)
                        finalMsgResponse.put("errorCode", LOCATION_BLOCKED_STATE)
                        finalMsgResponse.put("errorMsg", "")

                        finalRes = PGEvent(callback,
                                finalMsgResponse.toString(),
                                EventInfo("na", "na"))

                    } else {
                        finalRes = PGEvent(callback,
                                pgEvent.payloadInfo,
                                EventInfo("na", "na"))
                    }

                } else {
                    // Failed lookups are forwarded unchanged to the original callback.
                    finalRes = PGEvent(callback, pgEvent.payloadInfo, EventInfo("na", "na"))
                }
                Logger.d(TAG, "isValidLocCaller:: finalRes:: ${Gson().toJson(finalRes)}")
                // With the add-cash flag set, the computed reply is dropped and the add-cash
                // activity is told to launch instead.
                if (KrakenApplication.addCashPermission) {
                    val bundle = bundleOf("action" to "launchAddCash")
                    NativeUtil.launchAddCashPermissionActivity(bundle)
                    Logger.d(TAG, "launchAddCashPermissionActivity2")
                } else {
                    commInterface.onRouterResponse(finalRes, true, true)
                }
            }
        }
    }

    /**
     * Handles a fresh permission check. It normalizes the name, records that this permission has
     * been asked, tries a cached-location shortcut, starts the RxBus listener, then branches on
     * the state that PermissionUtility.checkForRationalDialog reports.
     */
    private fun checkSharedPrefData(nativeComplexCommunicationEvent: PGEvent) {
        Logger.d(TAG, "checkSharedPrefData")

        // These are shared companion flags, so a new check resets them for all instances.
        // isFirstAsk stays true until generateRequestPermissionEvent sends a system request.
        isFirstAsk = true
        isHardDeny = false

        val data = nativeComplexCommunicationEvent.payloadInfo
        var permissionName = JSONObject(data).optString("permissionName")
        // "CONTACT" in any letter case becomes "CONTACTS". The normalized name is used for the
        // pgsp key, the analytics and the forwarded metaData.
        if (permissionName.equals("CONTACT", ignoreCase = true)) {
            permissionName = "CONTACTS"
        }

        locationRequestCount = JSONObject(data).optInt("locationSwitch")

        KrakenApplication.runtimeVars.put(ASKED_PERMISSION_ONCE, true)

        var prefs = PreferenceManager.getInstance()
        mUserName = prefs.getString(  KrakenApplication.applicationContext,
            "sprefLoggedInOnce",
            "username", "") ?: ""

        mUserId = prefs.getLong(KrakenApplication.applicationContext,
            "sprefLoggedInOnce",
            "user_id", 0L) ?: 0L
        // Cached location JSON and its timestamp in milliseconds. Missing values give "" and 0,
        // which lastLocIsValid treats as stale.
        val lastLocData = prefs.unitySharedPref.getString("lastLocData", "")
        val lastLocTime = prefs.unitySharedPref.getLong("lastLocTime", 0)
        // pgsp is read before it is set to true below. The rationale check therefore sees whether
        // this permission was asked before: the first check passes false, and every later one
        // passes true.
        val pgsp = prefs.getBoolean(KrakenApplication.applicationContext, "pgsp", permissionName, false)

        val originalCallbackInfo =
            Gson().toJson(nativeComplexCommunicationEvent.callbackData)

        // For LOCATION without the system grant, a fresh cached location is sent to the caller and
        // the check ends here with no dialog.
        if (isStoredLocationValid(permissionName, originalCallbackInfo, lastLocData, lastLocTime)) return

        Logger.d(TAG, "isStartedListening:: ${isStartedListening} ${this}")
        // The listener must be running before any rationale dialog can be shown. Otherwise the
        // dialog's REQUEST_PERMISSION or not-now result on the RxBus would be missed. The shared
        // isStartedListening flag keeps this to one subscription.
        startListeningForSystemPermissionEvent()
        val originId = extractOriginId(nativeComplexCommunicationEvent.payloadInfo)
        val isBeforeDialog = extractIsBeforeDialog(originId)
        val isRationalVisibility = extractIsRationalVisibility(originId)

        prefs.setBoolean(KrakenApplication.applicationContext, "pgsp", permissionName, true)

        // Needs a current activity. A null currentActivity throws here through the !! operator.
        val rationalResult = PermissionUtility.checkForRationalDialog(KrakenApplication.currentActivity!!, permissionName, pgsp == true)

        val jsonCommunicationComplexEvent = Gson().toJson(nativeComplexCommunicationEvent.callbackData)
        // The forwarded metaData is the incoming payload with permissionName replaced by its
        // normalized form.
        val json = JSONObject(data)
        json.put("permissionName", permissionName)
        val metaData = json.toString()

        Logger.d(TAG, "checkSP:: rationalResult:: ${rationalResult}, isBeforeDialog:: ${isBeforeDialog}, isRationalVisibility:: ${isRationalVisibility}")

        // A state outside these four cases sends no reply at all.
        when (rationalResult) {
            "PERMISSION_FIRST_TIME_ASK" -> {
                Logger.d(TAG, "PERMISSION_FIRST_TIME_ASK")
                setIsPermissionGranted(permissionName, false)
                handleRationalPermissions(originId, permissionName, isRationalVisibility, isBeforeDialog, false, jsonCommunicationComplexEvent, metaData)
            }

            "RATIONAL" -> {
                Logger.d(TAG, "PERMISSION_STATE_RATIONAL")
                setIsPermissionGranted(permissionName, false)
                handleRationalPermissions(originId, permissionName, isRationalVisibility, isBeforeDialog, false,
                        jsonCommunicationComplexEvent, metaData)
            }

            "HARD_DENIED" -> {
                Logger.d(TAG, "PERMISSION_STATE_HARD_DENIED")
                setIsPermissionGranted(permissionName, false)
                handleHardDeniedPermission(originId, permissionName, isRationalVisibility,
                        isBeforeDialog, false, jsonCommunicationComplexEvent, metaData)
            }

            "GRANTED" -> {
                Logger.d(TAG, "PERMISSION_STATE_GRANTED")
                setIsPermissionGranted(permissionName, true)
                // isFromGrant true makes isNotSplash return true, so here even splash origins with
                // coarse-only location go into the upgrade request.
                if (requestPreciseLocPermission(permissionName, originId, true)) {
                    PreferenceManager.getInstance().setRationaleShown(true)
                    Logger.d(TAG,"upgrade loc")
                    handleRationalPermissions(originId, permissionName, isRationalVisibility, isBeforeDialog, false, jsonCommunicationComplexEvent, metaData)
                    return
                }
                // isFromSharedPref true also records a popup-shown event, since no system popup is
                // shown in this path.
                handlePermissionGrantedAnalytics(originId, permissionName, true)

                if (json.optBoolean(isValidateGeoLocationCaller)) {
                    // Geo-validation callers first get a fresh cached location. Only when none is
                    // available does the IS_VALID_LOCATION round trip start.
                    if (!fetchAndSendLastLoc(lastLocData, lastLocTime, jsonCommunicationComplexEvent)) {
                        commInterface.onRouterResponse(generateStateNameEvent(jsonCommunicationComplexEvent, json.toString()))
                    }

                } else {
                    // Unlike the askPermission path, the success reply goes out before the
                    // location fetch check. That check skips the fetch when the cached location is
                    // under the validity window.
                    commInterface.onRouterResponse(
                            generatePermissionSuccessEvent(permissionName, metaData,
                                    "GRANTED", jsonCommunicationComplexEvent), true, true)
                    checkPermissionNameAndFetchLocation(permissionName, lastLocData, lastLocTime)
                }
            }
        }

    }

    /**
     * Only LOCATION triggers a fetch. Null cache arguments or a stale cache cause one
     * LOCATION_AUTO_FETCHED request, and other permission names do nothing.
     */
    private fun checkPermissionNameAndFetchLocation(permissionName: String, lastLocData: String?, lastLocTime: Long?) {
        Logger.d(TAG, "checkPermissionNameAndFetchLocation:: ${permissionName}")
        if (permissionName.equals("LOCATION", ignoreCase = true)) {
            if (lastLocData == null || lastLocTime == null || !lastLocIsValid(lastLocData, lastLocTime)) {
                sendFetchLocationEvent()
            }
        }
    }

    /**
     * Builds the IS_VALID_LOCATION request. locationValidity comes from the
     * INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS runtime var, with 7200000 ms (2 hours) as
     * the default, and locationSwitch is fixed at 1. The third EventInfo names
     * CHECK_PERMISSION_LOCATION and carries the original callback info, so the reply reaches
     * route()'s CHECK_PERMISSION_LOCATION branch.
     */
    @Throws(JSONException::class)
    fun generateStateNameEvent(originalCallbackInfo: String, originalPayload: String) : PGEvent {
        Logger.d(TAG, "generateStateNameEvent::callingModuleType ${callingModuleType}")
        // The callback info is parsed, its type value is not used
        JSONObject(originalCallbackInfo).optString("type")
        val finalMsg = JSONObject()
        finalMsg.put("locationValidity", RunTimeVarsUtility.getLongRunTimeVar(
            "INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", 7200000L))
        finalMsg.put("locationSwitch", 1)
        return PGEvent(EventInfo("IS_VALID_LOCATION", "location", originalPayload),
                finalMsg.toString(), EventInfo("CHECK_PERMISSION_LOCATION", callingModuleType, originalCallbackInfo))
    }

    /**
     * Only location updates the hasGPSPermission runtime var, matched case-insensitively. Other
     * permission names are ignored.
     */
    private fun setIsPermissionGranted(permissionName: String, isPermissionGranted: Boolean) {
        if (permissionName.equals("Location", ignoreCase = true)) {
            KrakenApplication.updateRuntimeVar("hasGPSPermission", isPermissionGranted)
        }
    }

    /**
     * Sends a failure with errorCode 1020 to the callback parsed from originalCallbackInfo. With
     * the add-cash flag set, the add-cash activity is told to finish first.
     */
    private fun sendPermissionFailureEvent(originalPayload: String, originalCallbackInfo: String) {
        Logger.d(TAG, "sendPermissionFailureEvent to:: ${originalCallbackInfo}")
        if (KrakenApplication.addCashPermission) {
            finishAddcashPermActivity()
        }
        var gson = Gson()
        val callback = gson.fromJson(originalCallbackInfo, EventInfo::class.java)
        val errorMessage = JSONObject()
        errorMessage.put("isSuccess", false)
        errorMessage.put("errorCode", 1020)
        commInterface.onRouterResponse(PGEvent(callback, errorMessage.toString(), EventInfo("checkPermission", metaData = originalPayload)), false)
    }

    /**
     * Ends the RxBus listening before replying. With the add-cash flag set, it launches the
     * add-cash activity and returns a placeholder "na" event with an empty object instead of a
     * real reply. Otherwise the result nests permissionName and status as a JSON string under
     * "result". For example, LOCATION and GRANTED give result
     * "{\"permissionName\":\"LOCATION\",\"status\":\"GRANTED\"}".
     */
    @Throws(JSONException::class)
    private fun generatePermissionSuccessEvent(permissionName: String, originalPayload: String, result: String, originalCallbackInfo: String): PGEvent {
        disposeContainer()
        if (KrakenApplication.addCashPermission) {
            val bundle = bundleOf("action" to "launchAddCash")
            NativeUtil.launchAddCashPermissionActivity(bundle)
            return PGEvent(EventInfo("na", "na"), "{}", EventInfo("na", "na"))
        }
        var gson = Gson()
        val callback = gson.fromJson(originalCallbackInfo, EventInfo::class.java)
        val mainJson = JSONObject()
        mainJson.put("isSuccess", true)
        val secondMediumJson = JSONObject()
        secondMediumJson.put("permissionName", permissionName)
        secondMediumJson.put("status", result)
        mainJson.put("result", secondMediumJson.toString())
        return PGEvent(callback, mainJson.toString(), EventInfo("checkPermission", "na", originalPayload))
    }

    private fun generateSetCheckPermissionStorageEvent(key: String) {
        val arr = JSONArray()
        arr.put(RouterUtility.createSingleSPRequest("pgsp", "boolean", "set", key, "true"))
        val finalObj = JSONObject()
        finalObj.put("requestArray", arr)

        var nativeComplexCommunicationEvent1 = PGEvent(EventInfo("spevent", "storage"), finalObj.toString(), EventInfo("na", "na"))
        commInterface.onRouterResponse(nativeComplexCommunicationEvent1, true)
    }

    /**
     * Builds the askPermission request that asks the calling layer to show the system dialog. The
     * reply returns to route()'s askPermission branch with the original payload, originId
     * included, and the original callback info attached.
     */
    private fun generateRequestPermissionEvent(permissionName: String, originalPayload: String, originId: Int, originalCallbackInfo: String): PGEvent {
        Logger.d(TAG, "generateRequestPermissionEvent:: metadata:: ${originalPayload}")
        // Marks the shared flow as past its first ask. From then on, handleRationalPermissions'
        // add-cash branch can run until checkSharedPrefData resets the flag.
        isFirstAsk = false
        // The callback info is parsed, its type value is not used
        JSONObject(originalCallbackInfo).optString("type")

        val originalPayloadJson = JSONObject(originalPayload)
        Logger.d(TAG, "generateRequestPermissionEvent::callingModuleType ${this.callingModuleType} ${this}")
        val callback = EventInfo("askPermission", "permission", originalCallbackInfo)

        val payloadToRespond = JSONObject()
        payloadToRespond.put("permissionName", permissionName)

        // apply returns callingModuleType unchanged. Its block only stores originId in the payload
        // JSON, so askPermission can read it back from the metaData.
        val updatedCallingModuleType = this.callingModuleType.apply {
            originalPayloadJson.put("originId", originId)
        }

        val nativeCommunicationEvent = EventInfo("askPermission", updatedCallingModuleType, originalPayloadJson.toString())
        return PGEvent(callback, payloadToRespond.toString(), nativeCommunicationEvent)
    }

    /**
     * The status reply nests its data as a JSON string under "result". A missing "result" yields
     * "", which JSONObject rejects with JSONException. A missing permissionName gives an empty
     * name.
     */
    @Throws(JSONException::class)
    private fun extractRequestPermission(payload: String): String {
        val permResult = JSONObject(payload)
        val result = JSONObject(permResult.optString("result"))
        return if (result.has("permissionName")) {
            result.optString("permissionName")
        } else {
            ""
        }
    }

    /**
     * Same nesting as extractRequestPermission. A missing "status" gives "", which route() handles
     * in its fallback failure branch.
     */
    @Throws(JSONException::class)
    private fun extractPermissionResult(payload: String): String {
        val permResult = JSONObject(payload)
        val result = JSONObject(permResult.optString("result"))
        return if (result.has("status")) {
            result.optString("status")
        } else {
            ""
        }
    }

    @Throws(JSONException::class)
    private fun extractPermissionName(payload: String): String {
        val jsonObject = JSONObject(payload)
        return if (jsonObject.has("permissionName")) {
            jsonObject.optString("permissionName")
        } else {
            ""
        }
    }

    /**
     * false for the KYC, storage-update, download-team and splash origins listed, and true for
     * every other origin, 0 included. MEC ids are compared by ordinal, RC ids through show().
     */
    private fun extractIsBeforeDialog(originId: Int): Boolean {
        return originId != MEC_ORIGIN_IDS.MEC_KYC_CAMERA.ordinal &&
                originId != MEC_ORIGIN_IDS.MEC_KYC_STORAGE.ordinal &&
                originId != MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal &&
                originId != MEC_ORIGIN_IDS.MEC_SPLASH.ordinal &&
                originId != RC_ORIGIN_IDS.RC_SPLASH_LOCATION.show() &&
                originId != RC_ORIGIN_IDS.RC_SPLASH_NOTIFICATION.show() &&
                originId != RC_ORIGIN_IDS.RC_SPLASH_CONTACTS.show() &&
                originId != MEC_ORIGIN_IDS.POKER_SPLASH.ordinal &&
                originId != MEC_ORIGIN_IDS.POKER_KYC_CAMERA.ordinal &&
                originId != MEC_ORIGIN_IDS.POKER_UPDATE_STORAGE.ordinal &&
                originId != MEC_ORIGIN_IDS.POKER_KYC_STORAGE.ordinal
    }

    /**
     * The default is BEFORE_SYSTEM, or AFTER_SYSTEM under the RC flavor for any origin other than
     * RC_BAF_CONTACT. The origin checks below then override it: KYC and storage origins force
     * AFTER_SYSTEM, and splash origins force NO_RATIONALE. For example, RC_SPLASH_LOCATION under
     * RC first gets AFTER_SYSTEM, then ends as NO_RATIONALE.
     */
    private fun extractIsRationalVisibility(originId: Int): PermissionUtility.RATIONALE_VISIBILITY {
        var rational = PermissionUtility.RATIONALE_VISIBILITY.BEFORE_SYSTEM
        if (FlavorManager.isActiveFlavorRC() && originId != RC_ORIGIN_IDS.RC_BAF_CONTACT.show()) rational =
            PermissionUtility.RATIONALE_VISIBILITY.AFTER_SYSTEM
        if (originId == MEC_ORIGIN_IDS.MEC_KYC_CAMERA.ordinal || originId == MEC_ORIGIN_IDS.MEC_KYC_STORAGE.ordinal || originId == MEC_ORIGIN_IDS.DOWNLOAD_TEAM_STORAGE.ordinal || originId == MEC_ORIGIN_IDS.POKER_KYC_CAMERA.ordinal || originId == MEC_ORIGIN_IDS.POKER_KYC_STORAGE.ordinal) {
            rational = PermissionUtility.RATIONALE_VISIBILITY.AFTER_SYSTEM
        } else if (originId == MEC_ORIGIN_IDS.MEC_SPLASH.ordinal || originId == MEC_ORIGIN_IDS.POKER_SPLASH.ordinal || originId == RC_ORIGIN_IDS.RC_SPLASH_LOCATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_CONTACTS.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_NOTIFICATION.show()) {
            rational = PermissionUtility.RATIONALE_VISIBILITY.NO_RATIONALE
        }

        Log.e(TAG, "extractIsRationalVisibility :: Permission Rational State is :: $rational")
        return rational
    }

    /**
     * Returns 0 when originId is absent. A payload that is not JSON throws JSONException.
     */
    @Throws(JSONException::class)
    private fun extractOriginId(payload: String?): Int {
        val requestPermOriginJson = JSONObject(payload)
        return if (requestPermOriginJson.has("originId")) {
            requestPermOriginJson.optInt("originId")
        } else {
            0
        }
    }

    /**
     * Handles a permanently blocked permission. The RATIONALE_VISIBILITY mode and isFromRouter
     * (whether the system dialog was already shown) decide between a rationale dialog, a deny
     * toast or analytics only.
     */
    private fun handleHardDeniedPermission(originId: Int,
                                           permissionName: String,
                                           isRationalVisibility: PermissionUtility.RATIONALE_VISIBILITY,
                                           isBeforeDialog: Boolean,
                                           isFromRouter: Boolean,
                                           originalCallbackInfo: String,
                                           originalPayload: String) {
        // In the add-cash flow the shared isHardDeny flag is set, so when the dialog's
        // REQUEST_PERMISSION arrives, the RxBus listener sends a failure instead of a new system
        // request.
        if (KrakenApplication.addCashPermission) {
            Logger.d(TAG, "handleHardDeniedPermission::acp")
            isHardDeny = true
            AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, false)
            PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, false, originId, originalCallbackInfo, originalPayload)
            return
        }
        // A failure goes to the caller before any dialog, except on the storage-update origins
        // that isUpgradeJourney accepts.
        if (!isUpgradeJourney(originId.toString(), permissionName)) {
            sendPermissionFailureEvent(originalPayload, originalCallbackInfo)
        }
        when (isRationalVisibility) {
            PermissionUtility.RATIONALE_VISIBILITY.BEFORE_SYSTEM -> {
                AnalyticsUtil.fireNativePermissionPopupClickEvent(
                    originId.toString(),
                    PermissionUtility.convertPermissionNameIntoType(permissionName),
                    false, true, false, false
                )
                AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, true)
                PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, true, originId, originalCallbackInfo, originalPayload)
            }

            PermissionUtility.RATIONALE_VISIBILITY.AFTER_SYSTEM -> {

                // This branch is taken when the system dialog was already shown and the permission
                // is not location lacking fine access. Non-splash origins then get a deny toast.
                // Location without fine access falls to the rationale dialog instead.
                if (isFromRouter && !preciseLocPermissionNotGranted(permissionName)) {
                    AnalyticsUtil.fireNativePermissionPopupClickEvent(
                        originId.toString(),
                        PermissionUtility.convertPermissionNameIntoType(permissionName),
                         false,
                        true,
                        false, true
                    )

                    if (originId == MEC_ORIGIN_IDS.MEC_SPLASH.ordinal || originId == MEC_ORIGIN_IDS.POKER_SPLASH.ordinal || originId == RC_ORIGIN_IDS.RC_SPLASH_LOCATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_NOTIFICATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_CONTACTS.show()) {
                        //Do not show the toast
                    } else {
                        PermissionUtility.showDenyToast(
                            originId,
                            permissionName,
                            KrakenApplication.currentActivity!!
                        )
                    }
                } else {
                    AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, true)
                    PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, true, originId,originalCallbackInfo, originalPayload)
                }

            }

            else -> {
                if (!isFromRouter) {
                    if (originId == RC_ORIGIN_IDS.RC_SPLASH_LOCATION.show() || originId == MEC_ORIGIN_IDS.POKER_SPLASH.ordinal || originId == RC_ORIGIN_IDS.RC_SPLASH_NOTIFICATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_CONTACTS.show() || originId == MEC_ORIGIN_IDS.MEC_SPLASH.ordinal) {
                        AnalyticsUtil.fireNativePermissionPopupClickEvent(
                            originId.toString(),
                            PermissionUtility.convertPermissionNameIntoType(permissionName),
                            false,
                            true,
                            false, false
                        )
                    } else {
                        AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, true)
                        PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, true, originId, originalCallbackInfo, originalPayload)
                    }
                } else {
                    AnalyticsUtil.fireNativePermissionPopupClickEvent(
                        originId.toString(),
                        PermissionUtility.convertPermissionNameIntoType(permissionName),
                        false,
                        true,
                        false, true
                    )
                }
            }
        }
    }

    /**
     * The popup-shown event fires only for the shared-preferences path, where no system popup
     * appeared. The granted click event fires in every case.
     */
    private fun handlePermissionGrantedAnalytics(originId: Int, permissionName: String, isFromSharedPref: Boolean) {
        if (isFromSharedPref) {
            AnalyticsUtil.fireNativePermissionPopupShownEvent(
                originId.toString(),
                PermissionUtility.convertPermissionNameIntoType(permissionName),
                true
            )
        }
        AnalyticsUtil.fireNativePermissionPopupClickEvent(
            originId.toString(),
            PermissionUtility.convertPermissionNameIntoType(permissionName),
            true, false, true, false
        )
    }

    /**
     * Decides the next step for a permission that can still be asked. Depending on the
     * RATIONALE_VISIBILITY mode and isFromRouter, it shows the rationale dialog, sends an
     * askPermission request straight to the calling layer, or, after a system denial, ends the
     * flow with analytics and maybe a toast.
     */
    private fun handleRationalPermissions(originId: Int,
                                          permissionName: String,
                                          isRationalVisibility: PermissionUtility.RATIONALE_VISIBILITY,
                                          isBeforeDialog: Boolean,
                                          isFromRouter: Boolean,
                                          originalCallbackInfo: String,
                                          originalPayload: String) {
        Logger.d(TAG, "handleRationalPermissions")
        // Add-cash flows past their first system request go straight to the rationale dialog,
        // whatever the visibility mode. On the first ask, isFirstAsk is true and the normal
        // branches apply.
        if (KrakenApplication.addCashPermission && !isFirstAsk) {
            Logger.d(TAG, "handleRationalPermissions::acp")
            AnalyticsUtil.fireNativePermissionPopupClickEvent(
                originId.toString(),
                PermissionUtility.convertPermissionNameIntoType(permissionName),
                false, false, false, true
            )
            AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, false)
        PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, false, originId, originalCallbackInfo, originalPayload)
            return
        }
        when (isRationalVisibility) {
            PermissionUtility.RATIONALE_VISIBILITY.BEFORE_SYSTEM -> {
                Logger.d(TAG, "handleRationalPermissions::BEFORE_SYSTEM ${isFromRouter}")
                // From the router the system dialog has already been declined. Listening stops,
                // and non-splash origins get a deny toast. Otherwise the rationale comes first,
                // and its REQUEST_PERMISSION result leads to the system request through the RxBus
                // listener.
                if (isFromRouter) {
                    disposeContainer()
                    AnalyticsUtil.fireNativePermissionPopupClickEvent(
                        originId.toString(),
                        PermissionUtility.convertPermissionNameIntoType(permissionName),
                        false, true, false, true
                    )
                    if (originId == MEC_ORIGIN_IDS.MEC_SPLASH.ordinal || originId == MEC_ORIGIN_IDS.POKER_SPLASH.ordinal || originId == RC_ORIGIN_IDS.RC_SPLASH_LOCATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_NOTIFICATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_CONTACTS.show()) {
                        //Do not show the toast
                    } else {
                        PermissionUtility.showDenyToast(originId, permissionName, KrakenApplication.currentActivity!!)
                    }
                } else {
                    AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, false)
                    PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, false, originId, originalCallbackInfo, originalPayload)
                }
            }

            PermissionUtility.RATIONALE_VISIBILITY.AFTER_SYSTEM -> {
                Logger.d(TAG, "AFTER_SYSTEM")
                // AFTER_SYSTEM shows the rationale only once the system dialog has been declined.
                // Before that, the system request is sent at once through
                // generateRequestPermissionEvent.
                if (isFromRouter) {
                    Logger.d(TAG, "handleRationalPermissions::AFTER_SYSTEM::isPermissionCodeFalse")
                    AnalyticsUtil.fireNativePermissionPopupClickEvent(
                        originId.toString(),
                        PermissionUtility.convertPermissionNameIntoType(permissionName),
                        false, false, false, true
                    )
                    AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, false)
                    PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, false, originId, originalCallbackInfo, originalPayload)
                } else {
                    Logger.d(TAG, "handleRationalPermissions::AFTER_SYSTEM::else")
                    AnalyticsUtil.fireNativePermissionPopupShownEvent(
                        originId.toString(),
                        PermissionUtility.convertPermissionNameIntoType(permissionName),
                        false
                    )
                    commInterface.onRouterResponse(generateRequestPermissionEvent(permissionName, originalPayload, originId, originalCallbackInfo
                    ), true)
                }
            }

            else -> {
                Logger.d(TAG, "handleRationalPermissions::else ${isFromRouter}")
                // Splash origins skip the rationale and ask the system directly. Other origins get
                // the rationale dialog. From the router, listening stops and only analytics fire.
                if (!isFromRouter) {
                    if (originId == RC_ORIGIN_IDS.RC_SPLASH_LOCATION.show() || originId == MEC_ORIGIN_IDS.POKER_SPLASH.ordinal || originId == RC_ORIGIN_IDS.RC_SPLASH_NOTIFICATION.show() || originId == MEC_ORIGIN_IDS.MEC_SPLASH.ordinal || originId == RC_ORIGIN_IDS.RC_SPLASH_CONTACTS.show()) {
                        Logger.d(TAG, "splash screen")
                        AnalyticsUtil.fireNativePermissionPopupShownEvent(
                            originId.toString(),
                            PermissionUtility.convertPermissionNameIntoType(permissionName),
                            false
                        )
                        commInterface.onRouterResponse(generateRequestPermissionEvent(permissionName, originalPayload, originId, originalCallbackInfo), true)
                    } else {
                        Logger.d(TAG, "non splash screen")
                        AnalyticsUtil.fireRationaleDialogBoxShownEvent(originId.toString(), permissionName, true)
                        PermissionUtility.launchRuntimePermissionDialog(permissionName, isBeforeDialog, true, originId, originalCallbackInfo, originalPayload)
                    }
                } else {
                    disposeContainer()
                    AnalyticsUtil.fireNativePermissionPopupClickEvent(
                        originId.toString(),
                        PermissionUtility.convertPermissionNameIntoType(permissionName),
                        false, false, false, true
                    )
                }
            }
        }
    }

    /**
     * Tells the add-cash activity, through the same launch call, to finish by passing the "finish"
     * action.
     */
    private fun finishAddcashPermActivity() {
        Logger.d(TAG, "finishAddcashPermActivity")
        val bundle = bundleOf("action" to "finish")
        NativeUtil.launchAddCashPermissionActivity(bundle)
    }

    /**
     * A grant path always counts as non-splash. Otherwise, true unless the origin is one of the
     * five splash ids.
     */
    private fun isNotSplash(originId: Int, isFromGrant: Boolean): Boolean {
        if (isFromGrant) return true
        return (!(originId == MEC_ORIGIN_IDS.MEC_SPLASH.ordinal || originId == MEC_ORIGIN_IDS.POKER_SPLASH.ordinal
                || originId == RC_ORIGIN_IDS.RC_SPLASH_LOCATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_NOTIFICATION.show() || originId == RC_ORIGIN_IDS.RC_SPLASH_CONTACTS.show()))
    }

    /**
     * True only for LOCATION with coarse access granted, fine access not granted, and a non-splash
     * origin (or any origin when isFromGrant is true). For example, a user who chose approximate
     * location on a non-splash screen gets true. Needs a non-null current activity.
     */
    private fun requestPreciseLocPermission(permissionName: String, originId: Int, isFromGrant: Boolean): Boolean {
        Logger.d(TAG, "requestPreciseLocPermission:: ${permissionName}")
        if (permissionName.equals("LOCATION", ignoreCase = true)) {
            if (ContextCompat.checkSelfPermission(KrakenApplication.currentActivity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(KrakenApplication.currentActivity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (isNotSplash(originId, isFromGrant)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * True only for LOCATION without fine access. Other permission names always give false.
     */
    private fun preciseLocPermissionNotGranted(permissionName: String): Boolean {
        if (permissionName.equals("LOCATION", ignoreCase = true)) {
            if (ContextCompat.checkSelfPermission(KrakenApplication.currentActivity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return false
    }

    /**
     * True for the MEC_UPDATE_STORAGE origin with any permission, or POKER_UPDATE_STORAGE only
     * with WRITE_EXTERNAL_STORAGE. A non-numeric originId is caught and gives false.
     */
    private fun isUpgradeJourney(originId: String, permissionName: String): Boolean {
        var isUpgradeJourney = false
        try {
            if (originId.toInt() == MEC_ORIGIN_IDS.MEC_UPDATE_STORAGE.ordinal || (originId.toInt() == MEC_ORIGIN_IDS.POKER_UPDATE_STORAGE.ordinal && permissionName == "WRITE_EXTERNAL_STORAGE")) {
                isUpgradeJourney = true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return isUpgradeJourney
    }

    /**
     * Subscribes once to the RxBus for rationale-dialog results, guarded by the shared
     * isStartedListening flag. The subscription calls back through the commInterface of the
     * instance that subscribed. Items that are not a RationalPermissionEvent are ignored.
     */
    private fun startListeningForSystemPermissionEvent() {
        if (isStartedListening) {
            return
        }
        Logger.e(TAG, "${this} startListeningForSystemPermissionEvent :: Event started to listen...")

        isStartedListening = true

        // Work is subscribed on the io scheduler and observed on the main thread, so the handlers
        // below run on the main thread.
        var subscribe = KrakenRxBus.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { Logger.d(TAG, "KrakenRxBus:: dispose") }
                .subscribe(
                        {
                            if (it is RationalPermissionEvent) {
                                Logger.e(TAG, "startListeningForSystemPermissionEvent :: Got Event via the Rxbus")

                                val callback = it.originalCallbackInfo
                                val payloadInfo = it.metadata

                                // REQUEST_PERMISSION means the user accepted the rationale. Unless
                                // a hard-denied add-cash flow blocks it, the system request is
                                // sent through generateRequestPermissionEvent.
                                if (it.action == "REQUEST_PERMISSION") {
                                    AnalyticsUtil.fireRationaleDialogBoxOkClickEvent(it.originId, PermissionUtility.convertPermissionNameIntoType(it.permissionName))

                                    Logger.d(TAG, "startListeningForSystemPermissionEvent:: ${KrakenApplication.addCashPermission} and ${isHardDeny}")
                                    if (KrakenApplication.addCashPermission && isHardDeny) {
                                        Logger.d(TAG, "startListeningForSystemPermissionEvent:: failure")
                                        sendPermissionFailureEvent(payloadInfo, callback)
                                        // Returns only from the subscribe lambda. The subscription
                                        // stays active.
                                        return@subscribe
                                    }
                                    Logger.d(TAG, "startListeningForSystemPermissionEvent:: sendPermissionEvent")
                                    AnalyticsUtil.fireNativePermissionPopupShownEvent(
                                        it.originId,
                                        PermissionUtility.convertPermissionNameIntoType(it.permissionName),
                                        false
                                    )
                                    commInterface.onRouterResponse(generateRequestPermissionEvent(it.permissionName, payloadInfo, it.originId.toInt(), callback), true)
                                } else {
                                    // Any other action is a decline. Both branches send a failure
                                    // and stop listening, and the not-now case also records its
                                    // analytics event.
                                    if (it.isNotNowClick) {
                                        AnalyticsUtil.fireRationaleDialogBoxNotNowClickEvent(it.originId, PermissionUtility.convertPermissionNameIntoType(it.permissionName))
                                        sendPermissionFailureEvent(payloadInfo, callback)
                                        disposeContainer()
                                    } else {
                                        sendPermissionFailureEvent(payloadInfo, callback)
                                        disposeContainer()
                                    }
                                }
                            }
                        }
                )

        compositeDisposable.add(subscribe)
    }

    /**
     * clear() disposes every subscription but leaves the CompositeDisposable usable, unlike
     * dispose(). Resetting the flag lets the next check subscribe again.
     */
    private fun disposeContainer() {
        Logger.d(TAG, "disposeContainer ${this}")
        if(!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
        isStartedListening = false
    }

    /**
     * True only when LOCATION lacks the system grant and fetchAndSendLastLoc has already sent a
     * fresh cached location. The caller then stops processing. All other cases give false.
     */
    private fun isStoredLocationValid(
        permissionName: String,
        originalCallbackInfo: String,
        lastLocData: String?,
        lastLocTime: Long?
    ): Boolean {
        if (permissionName.equals("LOCATION", ignoreCase = true)) {
            val permissionCode = PermissionUtility.fetchSystemPermissionCode(permissionName)

            val permissionState = ContextCompat.checkSelfPermission(
                KrakenApplication.currentActivity!!, permissionCode
            )

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                if (fetchAndSendLastLoc(lastLocData, lastLocTime, originalCallbackInfo)) return true
            }
        }
        return false
    }

    /**
     * Reports whether the permission is still askable (first-time ask or rational state), using
     * the pgsp flag without updating it.
     */
    @Throws(JSONException::class)
    private fun showAddCashActivity(jsonObject: JSONObject): Boolean{
        val originId = extractOriginId(jsonObject.toString())
        val permissionName = jsonObject.optString("permissionName")
        val pgsp = PreferenceManager.getInstance().getBoolean(KrakenApplication.applicationContext, "pgsp", permissionName, false)

        val rationalResult = PermissionUtility.checkForRationalDialog(KrakenApplication.currentActivity!!, permissionName, pgsp == true)
        return (rationalResult == "PERMISSION_FIRST_TIME_ASK" || rationalResult == "RATIONAL")
    }

    /**
     * Fresh means non-blank data, a non-zero timestamp and an age under 7200000 ms. For example,
     * stored at 1,000,000 and checked at 5,000,000 gives an age of 4,000,000, so it is fresh.
     * Checked at 9,000,000, the age is 8,000,000, so it is stale.
     */
    private fun lastLocIsValid(lastLocData: String, lastLocTime: Long): Boolean {
        if (!lastLocData.isBlank() && lastLocTime != 0L && System.currentTimeMillis() - lastLocTime < 7200000L) {
            return true
        }
        return false
    }

    /**
     * Asks the location module for a last location, passing the validity window. The reply comes
     * back as LOCATION_AUTO_FETCHED to the module recorded in callingModuleType.
     */
    private fun sendFetchLocationEvent() {
        Logger.d(TAG, "sendFetchLocationEvent")
        val finalMsg = JSONObject()
        finalMsg.put("locationValidity", RunTimeVarsUtility.getLongRunTimeVar(
            "INTERVAL_BETWEEN_LOCATION_FETCH_IN_MILLISECONDS", 7200000L))
        commInterface.onRouterResponse(PGEvent(EventInfo("lastloc", "location"), finalMsg.toString(),
                EventInfo("LOCATION_AUTO_FETCHED", callingModuleType)))
    }

    /**
     * Sends the cached state to the original callback when the cache is fresh and returns true.
     * Otherwise it sends nothing and returns false. Blocked states become a LOCATION_BLOCKED_STATE
     * error instead of a success.
     */
    private fun fetchAndSendLastLoc(
        lastLocData: String?,
        lastLocTime: Long?,
        originalCallbackInfo: String
    ): Boolean {

        if (lastLocData != null && lastLocTime != null && lastLocIsValid(lastLocData, lastLocTime)) {
            Logger.d(TAG, "fetchAndSendLastLoc -> sending")
            // The cached data is expected to be JSON with a "state" field. A missing state gives
            // "", which is sent as the result unless "" is in BLOCKED_STATES.
            val lastLocObject = JSONObject(lastLocData)
            val state = lastLocObject.optString("state")
            val result = JSONObject()
            result.put("isSuccess", true)
            result.put("result", lastLocObject.optString("state"))
            val callback: EventInfo =
                Gson().fromJson(originalCallbackInfo, object : TypeToken<EventInfo>() {}.type)
            val complexCommunicationEvent: PGEvent = when {
                NativeUtil.BLOCKED_STATES.contains(state.lowercase()) -> {
                    val finalMsgResponse = JSONObject()
                    finalMsgResponse.put("isSuccess", false)
                    finalMsgResponse.put("errorCode", LOCATION_BLOCKED_STATE)
                    finalMsgResponse.put("errorMsg", "")
                    PGEvent(
                        callback,
                        finalMsgResponse.toString(),
                        EventInfo("na", "na")
                    )
                }
                else -> PGEvent(
                    callback,
                    result.toString(),
                    EventInfo("na", "na")
                )
            }
            commInterface.onRouterResponse(complexCommunicationEvent, true, true)
            return true
        }
        return false
    }

    @Throws(JSONException::class)
    private fun extractMetaDataFromEvent(info: EventInfo?): String {
        return JSONObject(info?.metaData).toString()
    }

    @Throws(JSONException::class)
    private fun extractStorageResponse(payload: String, key: String): Boolean {
        val pgResponse = RouterUtility.checkPgEventResponse(payload)

        var permGranted = false

        if (pgResponse) {
            mUserName = JSONObject(JSONObject(payload).optString("result")).optString("username")
            mUserId = JSONObject(JSONObject(payload).optString("result")).optLong("user_id")
            if (JSONObject(payload).has("result")) {
                if (JSONObject(JSONObject(payload).optString("result")).has(key) &&
                    JSONObject(JSONObject(payload).optString("result")).optBoolean(key)) {
                    permGranted = true
                }
            }
        }
        return permGranted
    }

    /**
     * Constants and flow state shared by every router instance. The flags and the disposable live
     * here, so concurrent flows on separate instances read and reset the same values.
     */
    companion object{
        val TAG = "CPRouter"
        const val isUpgradeJourney = "isUpgradeJourney"
        const val isValidateGeoLocationCaller = "isValidateGeoLocationCaller"
        val supportedEvents: List<String> = listOf(
                "checkPermission",
                "check_Permission_Storage",
                "askPermission",
                "CHECK_PERMISSION_LOCATION",
                "LOCATION_AUTO_FETCHED")


        const val LOCATION_ERROR_CODE = "408"
        const val LOCATION_BLOCKED_STATE = "LOCATION_BLOCKED_STATE"
        val ASKED_PERMISSION_ONCE = "AskedLoginRegOnce"
        private val compositeDisposable = CompositeDisposable()
        private var isHardDeny = false
        private var isStartedListening = false
        private var isFirstAsk = true
    }

}
