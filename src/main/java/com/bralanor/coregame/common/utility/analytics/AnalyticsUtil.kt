/*
 * Builds JSON analytics events for deep-link, push-notification, user-timing, permission-dialog,
 * bot and royal-entry flows and posts them to the app event bus. Each track or fire method first
 * assembles an event-data JSON object. createAnalyticsPayload then wraps it in an outer object
 * holding activeProduct plus the event data as a string, and the result goes to
 * sendAnalyticsEvent. Sending runs in a coroutine on the IO dispatcher, where isValidPayload
 * filters the payload before a PGEvent is posted, so callers return before delivery. Failures
 * inside the builders are recorded to Crashlytics and end in an empty payload or a dropped event
 * rather than a thrown exception.
 */
package com.bralanor.coregame.common.utility.analytics

import android.util.Log
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.analytics.models.RoyalEntryAnalyticsMetaData
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.permission.models.PermissionAnalyticsMetadata
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.Gson
import org.json.JSONObject
import java.util.Date

object AnalyticsUtil {

    const val TAG = "AnalyticsUtil"
    /**
     * Resolved once, when the object is first accessed, so the application must be able to supply
     * its event bus before any analytics call; every valid event is posted here.
     */
    private val pgEventBus: PGEventBus = KrakenApplication.getEventBus()
    /**
     * Shared scope for all sendAnalyticsEvent launches; because IO is a multi-threaded dispatcher,
     * events fired in quick succession may reach the bus in a different order than they were sent.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)


    /**
     * Channel id put into permission metadata; it is also the switch getOriginTypeFromId checks,
     * so the value 3 here and the comparison there must change together.
     */
    private fun getCurrentChannelId() : Int {
        return if (FlavorManager.isActiveFlavorRC()) 3 else 2003
    }

    /**
     * Maps a numeric origin ordinal to its name, using the RC table when channelId is 3 and the
     * MEC table otherwise, and returns the result's toString.
     */
    private fun getOriginTypeFromId(id : Int, channelId : Int) : String {
        val permissionEnum = if(channelId == 3) NativeUtil.assignRCOriginIdFromItsOrdinal(id) else NativeUtil.assignMECOriginIdFromItsOrdinal(id)
        Logger.i(TAG, "Origin Id is :: $id :: Permission Enum is :: $permissionEnum")
        return permissionEnum.toString()
    }

    /**
     * Builds the inner event data for permission events; metadata is stored twice, under metadata
     * and metadata_extra, and gameId is the text "null", not a JSON null. Because
     * createAnalyticsPayload later adds userId as well, the final event carries the user id under
     * both user_id and userId.
     */
    private fun getPermissionEventData(event: String, id: String, metadata: String): String {
        val eventDataObj = JSONObject()
        eventDataObj.put("event", event)
        eventDataObj.put("id", id)
        eventDataObj.put("metadata", metadata)
        eventDataObj.put("metadata_extra", metadata)
        eventDataObj.put("timestamp", System.currentTimeMillis())
        eventDataObj.put("user_id", PreferenceManager.getInstance().userId)
        eventDataObj.put("gameId", "null")
        return eventDataObj.toString()
    }

    private fun getUserId(): Long {
        return PreferenceManager.getInstance().userId
    }

    /**
     * Reads "username" from the "sprefLoggedInOnce" preferences with an empty fallback; orEmpty
     * turns a null result into an empty string, so the metadata builder never receives null.
     */
    private fun getUserName(): String {
        return PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "username", "").orEmpty()
    }

    /**
     * Validate analytics event data's payload
     */
    internal fun isValidPayload(payload: String?): Boolean {
        // Accepts only a non-blank string that parses as a JSON object whose activeProduct is
        // non-blank and whose eventData string itself parses as a JSON object. A missing eventData
        // becomes "" via optString, and parsing "" throws, so that case ends in the catch, where
        // it is recorded to Crashlytics and returns false. The empty string returned by a failed
        // createAnalyticsPayload is rejected at the first check.
        return try {
            if (payload.isNullOrBlank())
                // Returns from the whole function, not just from the try expression.
                return false
            val payloadObj = JSONObject(payload)
            val activeProduct: String = payloadObj.optString("activeProduct")
            val eventData: String = payloadObj.optString("eventData")
            // Parsed only to prove eventData is a JSON object; a parse error falls into the catch,
            // and the object itself is not needed beyond that.
            val eventDataObj = JSONObject(eventData)
            !(activeProduct.isNullOrBlank() || eventData.isNullOrBlank())
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            false
        }
    }

    /**
     * Sends under the event name clickStreamData with sendAnalyticsEvent's default "na" callback
     * name and type.
     */
    private fun sendPermissionAnalyticsEvent(event: String, id: String, metadata: String) {
        sendAnalyticsEvent(
            "clickStreamData",
            createAnalyticsPayload(getPermissionEventData(event, id, metadata))
        )
    }

    /**
     * Unlike the other track methods, keys the event data as eventName, eventId and url and adds
     * no timestamp or gameId. All timing values go through NativeUtil.getDLMetadataForInitTiming
     * into the single metadata key.
     */
    fun trackEventUserTimingWithMetaData(
        analyticsEventName: String,
        eventName: String,
        eventId: String,
        eventUrl: String,
        onUserInteractionTimestamp: String? = null,
        onInitTimestamp: String? = null,
        firstRenderTimestamp: String? = null,
        firstRenderMetadata: String? = null,
        initLottieTimestamp: String? = null,
        initApiTimestamp: String? = null,
        apiSuccessTimestamp: String? = null,
        apiSuccessMetadata: String? = null,
        assetDownloadingTimestamp: String? = null,
        assetDownloadingMetadata: String? = null,
        assetLoadingTimestamp: String? = null,
        transitionStarted: Boolean,
        callbackEventName: String = "",
        callbackEventType: String = ""
    ) {
        val eventDataObj = JSONObject()
        eventDataObj.put("eventName", eventName)
        eventDataObj.put("eventId", eventId)
        eventDataObj.put("url", eventUrl)
        val metaData = NativeUtil.getDLMetadataForInitTiming(
            onUserInteractionTimestamp,
            onInitTimestamp,
            firstRenderTimestamp,
            firstRenderMetadata,
            initLottieTimestamp,
            initApiTimestamp,
            apiSuccessTimestamp,
            apiSuccessMetadata,
            assetDownloadingTimestamp,
            assetDownloadingMetadata,
            assetLoadingTimestamp,
            transitionStarted
        )
        eventDataObj.put("metadata", metaData)
        // callbackEventName and callbackEventType default to empty strings here, so they replace
        // sendAnalyticsEvent's "na" default unless the caller sets them.
        sendAnalyticsEvent(
            analyticsEventName, createAnalyticsPayload(eventDataObj.toString()),
            callbackEventName, callbackEventType
        )
    }

    /**
     * Track event for DL
     */
    fun trackEventWithMetaData(
        analyticsEventName: String,
        eventName: String,
        eventId: String,
        eventUrl: String,
        metadata0: String? = null, metadata1: String? = null, metadata2: String? = null, metadata3: String? = null,
        metadata4: String? = null, metadata5: String? = null, metadata6: String? = null, metadata7: String? = null,
        metadata8: String? = null, metadata9: String? = null,
        callbackEventName: String = "",
        callbackEventType: String = ""
    ) {
        // Taken once before building, so the timestamp marks the call time, not the later send
        // time on the IO thread.
        val currentTimeStamp = System.currentTimeMillis()
        val eventDataObj = JSONObject()
        eventDataObj.put("event", eventName)
        eventDataObj.put("id", eventId)
        // The ten optional slots are passed positionally, and their meaning comes from
        // NativeUtil.getDLMetadata, so reordering arguments here changes the stored metadata.
        val metaData = NativeUtil.getDLMetadata(
            metadata0, metadata1, metadata2, metadata3, metadata4,
            metadata5, metadata6, metadata7, metadata8, metadata9
        )
        eventDataObj.put("metadata", metaData)
        eventDataObj.put(
            "metadata_extra",
            metaData
        )
        eventDataObj.put("url", eventUrl)
        eventDataObj.put("timestamp", currentTimeStamp)
        eventDataObj.put("gameId", "null")
        sendAnalyticsEvent(
            analyticsEventName, createAnalyticsPayload(eventDataObj.toString()),
            callbackEventName, callbackEventType
        )
    }

    /**
     * Same event layout as trackEventWithMetaData, but the metadata comes from
     * NativeUtil.getPushNotificationMetaDataForDL, with three Int slots at positions four to six.
     */
    fun trackEventWithPNMetaData(
        analyticsEventName: String,
        eventName: String,
        eventId: String,
        eventUrl: String,
        metadata0: String?,
        metadata1: String?,
        metadata2: String?,
        metadata3: String?,
        metadata4: Int,
        metadata5: Int,
        metadata6: Int,
        metadata7: String?,
        callbackEventName: String = "",
        callbackEventType: String = ""

    ) {
        val currentTimeStamp = System.currentTimeMillis()
        val eventDataObj = JSONObject()
        eventDataObj.put("event", eventName)
        eventDataObj.put("id", eventId)
        val metaData = NativeUtil.getPushNotificationMetaDataForDL(
            metadata0,
            metadata1,
            metadata2,
            metadata3,
            metadata4,
            metadata5,
            metadata6,
            metadata7
        )
        eventDataObj.put("metadata", metaData)
        eventDataObj.put("metadata_extra", metaData)
        eventDataObj.put("url", eventUrl)
        eventDataObj.put("timestamp", currentTimeStamp)
        eventDataObj.put("gameId", "null")
        sendAnalyticsEvent(
            analyticsEventName,
            createAnalyticsPayload(eventDataObj.toString()),
            callbackEventName,
            callbackEventType
        )
    }

    /**
     * Stores the caller's metadata only under metadata_extra, and there is no url key, so a
     * consumer reading metadata or url finds those keys absent.
     */
    fun trackEventWithoutMetaData(
        analyticsEventName: String,
        eventName: String,
        eventId: String,
        metadata: String,
        callbackEventName: String = "",
        callbackEventType: String = ""
    ) {
        val currentTimeStamp = System.currentTimeMillis()
        val eventDataObj = JSONObject()
        eventDataObj.put("event", eventName)
        eventDataObj.put("id", eventId)
        eventDataObj.put("metadata_extra", metadata)
        eventDataObj.put("timestamp", currentTimeStamp)
        eventDataObj.put("gameId", "null")
        sendAnalyticsEvent(
            analyticsEventName, createAnalyticsPayload(eventDataObj.toString()),
            callbackEventName, callbackEventType
        )
    }

    /**
     * Returns a JSON String containing [eventData] as 'eventData' key.
     */
    fun createAnalyticsPayload(eventData: String): String {
        // On success the result has the shape {"activeProduct": flavor, "eventData":
        // "{...,\"userId\":id}"}, with eventData nested as a string rather than an object;
        // isValidPayload re-parses that string. Any parse failure, such as eventData "abc", is
        // logged and returns "", which sendAnalyticsEvent then rejects.
        return try {
            val payload = JSONObject()
            payload.put("activeProduct", FlavorManager.getBuildFlavor())
            val eventDataObj = JSONObject(eventData)
            eventDataObj.put(
                "userId",
                PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).userId
            )
            payload.put("eventData", eventDataObj.toString())
            payload.toString()
        } catch (exception: Exception) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(TAG, "createAnalyticsPayload:: Invalid eventData:: $eventData")
            ""
        }
    }

    /**
     * Wraps the event data the same way as createAnalyticsPayload, but adds userId only when the
     * runtime flag isTaxonomyEnabled reads false. Otherwise eventData is passed through with its
     * keys unchanged.
     */
    fun createAnalyticsPayloadForUnityEvents(eventData: String): String {
        return try {
            val payload = JSONObject()
            payload.put("activeProduct", FlavorManager.getBuildFlavor())
            val eventDataObj = JSONObject(eventData)
            if(!RunTimeVarsUtility.getBooleanRunTimeVar("isTaxonomyEnabled", true)) {
                Log.e(
                    TAG, "createAnalyticsPayload :: Adding userId key to the Analytics payload..."
                )
                eventDataObj.put(
                    "userId",
                    PreferenceManager.getInstance(KrakenApplication.getApplicationContext()).userId
                )
            }
            payload.put("eventData", eventDataObj.toString())
            payload.toString()
        } catch (exception: Exception) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(TAG, "createAnalyticsPayload:: Invalid eventData:: $eventData")
            ""
        }
    }

    /**
     * originId must be a decimal integer string; toInt throws on anything else, such as "abc", and
     * the catch logs it, so no event is sent. Each of the four click flags is set on the metadata,
     * which Gson serializes into the metadata string.
     */
    fun fireNativePermissionPopupClickEvent(
        originId: String, permissionType: String,
        permissionAlreadyAvailableOrNot: Boolean, neverAskAgainClickedOrNot: Boolean,
        allowClickedOrNot: Boolean, denyClickedOrNot: Boolean
    ) {
        try {
            val permissionAnalyticsMetadata = PermissionAnalyticsMetadata.Builder(KrakenApplication.getApplicationContext(),
                getCurrentChannelId(), getOriginTypeFromId(originId.toInt(), getCurrentChannelId()), permissionType,
                getUserName(), getUserId().toString())
                .setPermissionAlreadyAvailableOrNot(permissionAlreadyAvailableOrNot)
                .setNeverAskAgainClickedOrNot(neverAskAgainClickedOrNot)
                .setAllowClickedOrNot(allowClickedOrNot)
                .setDenyClickedOrNot(denyClickedOrNot).build()
            sendPermissionAnalyticsEvent(
                "click", "permission_pop_up_click",
                Gson().toJson(permissionAnalyticsMetadata)
            )
        } catch (e : Exception) {
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Same flow as the click event, but only the already-available flag is set and the action is
     * "shown".
     */
    fun fireNativePermissionPopupShownEvent(
        originId: String, permissionType: String,
        permissionAlreadyAvailableOrNot: Boolean
    ) {
        try {
            val permissionAnalyticsMetadata = PermissionAnalyticsMetadata.Builder(KrakenApplication.getApplicationContext(),
                getCurrentChannelId(), getOriginTypeFromId(originId.toInt(), getCurrentChannelId()), permissionType,
                getUserName(), getUserId().toString()
            )
                .setPermissionAlreadyAvailableOrNot(permissionAlreadyAvailableOrNot).build()
            sendPermissionAnalyticsEvent(
                "shown",
                "permission_pop_up_shown",
                Gson().toJson(permissionAnalyticsMetadata)
            )

        } catch (e : Exception) {
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Builds metadata with no optional flags. The event ids here and in the next two methods share
     * the prefix rational_dailog_box, and consumers match on those exact strings.
     */
    fun fireRationaleDialogBoxNotNowClickEvent(originId: String, permissionType: String) {
        try {
            val permissionAnalyticsMetadata =
                PermissionAnalyticsMetadata.Builder(
                    KrakenApplication.getApplicationContext(),
                    getCurrentChannelId(), getOriginTypeFromId(originId.toInt(), getCurrentChannelId()), permissionType,
                    getUserName(), getUserId().toString()
                ).build()
            sendPermissionAnalyticsEvent(
                "click", "rational_dailog_box_closed",
                Gson().toJson(permissionAnalyticsMetadata)
            )
        } catch (e : Exception) {
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Differs from the not-now event only in the id suffix, click versus closed.
     */
    fun fireRationaleDialogBoxOkClickEvent(originId: String, permissionType: String) {
        try {
            val permissionAnalyticsMetadata =
                PermissionAnalyticsMetadata.Builder(
                    KrakenApplication.getApplicationContext(),
                    getCurrentChannelId(), getOriginTypeFromId(originId.toInt(), getCurrentChannelId()), permissionType,
                    getUserName(), getUserId().toString()
                ).build()
            sendPermissionAnalyticsEvent(
                "click", "rational_dailog_box_click",
                Gson().toJson(permissionAnalyticsMetadata)
            )
        } catch (e : Exception) {
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Only rationale variant that sets the hard-deny flag; it is sent as a shown action.
     */
    fun fireRationaleDialogBoxShownEvent(
        originId: String, permissionType: String, hardDenyRationaleOrNot: Boolean
    ) {
        try {
            val permissionAnalyticsMetadata =
                PermissionAnalyticsMetadata.Builder(
                    KrakenApplication.getApplicationContext(),
                    getCurrentChannelId(), getOriginTypeFromId(originId.toInt(), getCurrentChannelId()), permissionType,
                    getUserName(), getUserId().toString()
                )
                    .setHardDenyRationaleOrNot(hardDenyRationaleOrNot).build()
            sendPermissionAnalyticsEvent(
                "shown", "rational_dailog_box_shown",
                Gson().toJson(permissionAnalyticsMetadata)
            )
        } catch (e : Exception) {
            CrashlyticsUtility.logException(e)
        }
    }


    /**
     * Returns event data without sending it and without userId or activeProduct. To be delivered,
     * the string has to go through createAnalyticsPayload or its Unity variant first, since
     * isValidPayload rejects a payload lacking activeProduct.
     */
    fun generateAnalyticsEventData(
        eventName: String,
        eventId: String,
        metadata: String,
        url: String
    ): String {
        val eventData = JSONObject()
        eventData.put("event", eventName)
        eventData.put("id", eventId)
        eventData.put("metadata", metadata)
        eventData.put("metadata_extra", metadata)
        eventData.put("url", url)
        eventData.put("gameId", "null")
        eventData.put("timestamp", System.currentTimeMillis())

        return eventData.toString()
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so a null event, id,
     * metadata or url is simply absent from the result. A null timeStamp becomes the current epoch
     * milliseconds as a number, while a given one stays a string, so the field's JSON type varies.
     * An exception keeps the keys already put, and the partial JSON is still returned.
     */
    fun getAnalyticalEventsForBotData(
        event: String?,
        id: String?,
        metadata: String?,
        timeStamp: String?,
        url: String?
    ): String {
        val eventAnalyticJSON = JSONObject()
        try {
            eventAnalyticJSON.put("event", event)
            eventAnalyticJSON.put("id", id)
            eventAnalyticJSON.put("metadata", metadata)
            eventAnalyticJSON.put("timestamp", timeStamp ?: Date().time)
            eventAnalyticJSON.put("url", url)
            eventAnalyticJSON.put("userId", PreferenceManager.getInstance().userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return eventAnalyticJSON.toString()
    }

    // Json serialization
    fun getRoyalEntryAnalyticsMetadata(ticketId: String?, isInstallment: Boolean,
                                       amount: String, installmentNumber: Int?,
                                       tournamentCount: Int?, errorCode: Int?,
                                       errorName: String?): String {

        // Returns Gson's JSON for the royal-entry metadata, or "" when any step throws.
        return try {
            val deviceId = NativeUtil.getDeviceId1(KrakenApplication.getApplicationContext())
            val gson = Gson()
            val metadata = RoyalEntryAnalyticsMetaData().apply {
                this.deviceId = deviceId
                this.username = PreferenceManager.getInstance().loggedInUserName
                this.userId = PreferenceManager.getInstance().userId.toString()
                // A non-numeric ticketId makes toLong throw, so the whole method returns "". A
                // null ticketId stays null, and Gson by default leaves null fields out of its
                // output.
                this.ticketId = ticketId?.toLong()
                this.installment = isInstallment
                this.amount = amount
                this.installmentNumber = installmentNumber
                this.tournamentCount = tournamentCount
                this.errorCode = errorCode
                this.failureReason = errorName
            }

            // Serialize the object
            gson.toJson(metadata)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns at once; the payload is logged, validated and posted on the IO scope. Invalid
     * payloads are only logged, and exceptions from the bus are recorded to Crashlytics, so the
     * caller never learns whether delivery happened.
     */
    fun sendAnalyticsEvent(
        eventName: String,
        payload: String,
        callbackName: String = "na",
        callbackType: String = "na"
    ) {
        coroutineScope.launch {
            Logger.d(TAG, "sendAnalyticsEvent :: eventName = $eventName, payload = $payload")
            try {
                if (isValidPayload(payload)) {
                    // The event type is always "analytics"; the callback name and type travel with
                    // the event as a second EventInfo.
                    val analyticBusEvent = PGEvent(
                        EventInfo(eventName, "analytics"),
                        payload,
                        EventInfo(callbackName, callbackType)
                    )
                    pgEventBus.postEvent(analyticBusEvent)
                } else {
                    Logger.e(TAG, "Invalid Analytics Payload:: $payload")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(exception)
                Logger.e(TAG, "sendAnalyticsEvent failed:: ${exception.message}")
            }
        }
    }
}
