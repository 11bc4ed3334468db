/*
 * Collects notifier add and delete messages in one shared synchronized queue. Once processing is
 * enabled and the current activity passes the Unity check, it drains that queue on an IO coroutine
 * and passes each message's JSON to EDSUtility.sendMessageToUnity. Add messages for a fixed set of
 * zones also go into a replay subject of size six, which observers read through
 * EDSMessageObservable. Deletes rebuild that subject without the deleted zone and hand the new one
 * to subscribers through subjectSwaps. On RC flavors, geo-zone messages are also parsed to drive
 * tutorial callbacks, runtime variables, deep links and a one-time timing analytics event. Until
 * setIsProcessMessage succeeds, queued messages only accumulate.
 */
package com.bralanor.coregame.common.utility.eds

import android.net.Uri
import android.text.TextUtils

import io.reactivex.rxjava3.subjects.ReplaySubject
import io.reactivex.rxjava3.subjects.PublishSubject

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.handler.DefaultDeepLinkHandler
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.analytics.AnalyticsUtil
import com.bralanor.coregame.common.utility.contants.AppConstants
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.json.JsonUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.nativenotifierClient.handlers.INotifierMessageHandler
import com.bralanor.nativenotifierClient.util.NotifierAddObject
import com.bralanor.nativenotifierClient.util.NotifierDeleteObject

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.rxjava3.core.Observable

import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Receives EDS notifier messages, queues them for delivery to Unity and publishes selected zones to observers.
 */
object EdsMessageHandler : INotifierMessageHandler {

    /**
     * Holds NotifierAddObject and NotifierDeleteObject entries in arrival order until
     * handleEdsMessage copies and clears them. Compound steps lock the list itself, so an add
     * cannot slip between the copy and the clear.
     */
    internal val threadSafeQueue = Collections.synchronizedList(mutableListOf<Any>())

    private const val ADD_CASH_ZONE_ID = "905"
    private const val NEW_GEO_ZONE_ID = "904"
    private const val EDS_GST_RC_ZONE_ID = "922"
    private const val POST_LOGIN_TYPE = 1
    private const val LEAVE_TABLE_TYPE = 2
    private const val WIDGET_VISIBLE_TYPE = 3
    private const val LEARN_RUMMY_PATH_TYPE = 4
    private const val SWITCH_FROM_MEC_TYPE = 5
    /**
     * Keeps only the last six published add messages. deleteMessages replaces it as a whole, so
     * subscribers reach it only through EDSMessageObservable and not by holding it directly.
     */
    private var onEDSEventObservable : ReplaySubject<NotifierAddObject> = ReplaySubject.createWithSize<NotifierAddObject>(6)
    /**
     * Emits each replacement subject, already skipped past its replayed items, so switchMap moves
     * live subscribers onto it without resending messages they have seen.
     */
    private val subjectSwaps = PublishSubject.create<Observable<NotifierAddObject>>()
    /**
     * Serializes drains, so two concurrent handleEdsMessage runs cannot interleave their Unity
     * sends or both copy the same queue contents.
     */
    private val drainMutex = Mutex()
    /**
     * Changed only through setIsProcessMessage. While false, addMessages and deleteMessages queue
     * their message but launch no drain.
     */
    private var canProcessMessage = false
    /**
     * Used once: the POST_LOGIN_TYPE branch nulls it after sending, so later post-login messages
     * do nothing until a new callback is set.
     */
    private var edsMessageCallback: EDSMessageCallback? = null
    var isPostLoginRegister: Boolean = true

    //kyc constants
    private const val KYC_ZONE_ID = "101"
    private const val PAN_ZONE_ID = "102"
    private const val KYC_LANDING_PAGE = "700"
    private const val KYC_LANDING_PAGE_EXIT = "701"



    /**
     * Each subscription starts on the subject current at that moment and follows later swaps
     * made by deleteMessages.
     */
    val EDSMessageObservable : Observable<NotifierAddObject>
        get() = Observable.defer<NotifierAddObject> { subjectSwaps.startWithItem(onEDSEventObservable).switchMap { it } }

    private const val TAG = "EdsMessageHandler"
    /**
     * Routing applies only outside RC-lite builds. A geo-zone message on any RC flavor is parsed
     * and not published, the add-cash zone and the KYC, PAN, landing and GST zones are published,
     * and any other zone is only queued. For example, zone "904" on a non-RC flavor matches no
     * branch and is just queued.
     */
    override fun addMessages(notifierAddObject: NotifierAddObject) {

        Logger.i(TAG, "addMessages :: $notifierAddObject")
        if(!NativeUtil.isRCLiteFlavour()){
            if (FlavorManager.isAnyRCFlavor() && NEW_GEO_ZONE_ID == notifierAddObject.zone) {
                val zoneMessage =
                    notifierAddObject.ntfrMsgsInJsonFmt
                parseEdsTypes(zoneMessage)
            } else if (ADD_CASH_ZONE_ID == notifierAddObject.zone) {
                sendEdsDataToAddCash(notifierAddObject)
                onEDSEventObservable.onNext(notifierAddObject)
            } else if (KYC_ZONE_ID == notifierAddObject.zone
            || KYC_LANDING_PAGE == notifierAddObject.zone
            || KYC_LANDING_PAGE_EXIT == notifierAddObject.zone
            || PAN_ZONE_ID == notifierAddObject.zone
            || EDS_GST_RC_ZONE_ID == notifierAddObject.zone) {
                onEDSEventObservable.onNext(notifierAddObject)
            }
        }
        // Every message is queued whatever its zone, so Unity also receives geo-zone and add-cash
        // messages.
        synchronized(threadSafeQueue) {
            threadSafeQueue.add(notifierAddObject as Any)
        }
        // Each add launches its own drain. Because of the mutex and the copy-then-clear, a surplus
        // launch finds an empty queue and sends nothing.
        if (canProcessMessage) {
            if (!threadSafeQueue.isEmpty()) {
                GlobalScope.launch {
                    handleEdsMessage()
                }
            }
        }
    }
    /**
     * Drops pending messages without sending them. Any exception is printed and not rethrown.
     */
    fun clearMessageQueue() {
        try {
            synchronized(threadSafeQueue) {
                threadSafeQueue.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Queues the delete so Unity receives it in order with the adds, then prunes the deleted zone
     * from the replay buffer.
     */
    override fun deleteMessages(notifierDeleteObject: NotifierDeleteObject) {

        val zoneMessage = notifierDeleteObject.ntfrMsgsInJsonFmt
        Logger.i(TAG, "deleteMessages :: notifierDeleteObject is $zoneMessage")

        synchronized(threadSafeQueue) {
            threadSafeQueue.add(notifierDeleteObject as Any)
        }
        if (canProcessMessage)
            if (!threadSafeQueue.isEmpty()) {
                GlobalScope.launch {
                    handleEdsMessage()
                }
            }
        try {
            // Snapshot of at most six replayed add messages, taken before the subject is replaced.
            val list = onEDSEventObservable.values
            val zones = list.filterIsInstance<NotifierAddObject>()
            // Rebuild the replay subject without the deleted zone's messages
            if (zones.any { it.zone == notifierDeleteObject.zone }) {
                // Example: the replay holds zones 101, 905 and 101, and a delete for 101 arrives.
                // The new subject receives only 905, so the count below is 1.
                val newSubject: ReplaySubject<NotifierAddObject> = ReplaySubject.createWithSize(6)
                onEDSEventObservable = newSubject
                for (notifierAddObject in zones) {
                    if (notifierAddObject.zone != notifierDeleteObject.zone)
                        onEDSEventObservable.onNext(notifierAddObject)
                }
                // Existing subscribers switch to newSubject.skip(1), so they do not see 905 a
                // second time. New subscribers go through defer to the new subject directly and do
                // replay 905, because subjectSwaps is a PublishSubject and gives them no earlier
                // swaps.
                subjectSwaps.onNext(newSubject.skip(zones.count { it.zone != notifierDeleteObject.zone }.toLong()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logError("EDSMessageHandle :: deleteMessages :: " + e.message)
        }
    }

    /**
     * Only logs the error. It neither clears the queue nor changes the processing flag.
     */
    override fun errorCallback(exception: Throwable?) {
        Logger.i("EDS", "errorCallback :: Error is :: $exception")
    }

    /**
     * The lock is required because Object.notifyAll throws IllegalMonitorStateException unless the
     * caller owns the queue's monitor.
     */
    fun handleNotify() {
        Logger.d(TAG, "HandleNotify :: Method Called")
        synchronized(threadSafeQueue) {
            (threadSafeQueue as java.lang.Object).notifyAll()
        }
    }

    /**
     * Blocks the calling thread for 200 ms before running a drain. It is started from
     * setIsProcessMessage once processing is enabled.
     */
    internal suspend fun processMessage() = coroutineScope {
        Logger.e(TAG, "processMessage :: Sleeping Thread for 200 MS...")
        Thread.sleep(200)
        handleEdsMessage()
    }

    /**
     * Returns at once while deep link data is pending. Otherwise it reads
     * zoneDataList[0].dataList, and each entry's "message" string is itself JSON whose int "type"
     * selects the action. A JSONException at any structural step stops the remaining entries.
     */
    private fun parseEdsTypes(zoneMessage: String) {
        Logger.d(TAG, "parseEdsTypes :: zoneMessage :: $zoneMessage")
        if(DeepLinkRepository.isDeepLinkDataAvailable()) return
        try {
            val jsonObject = JSONObject(zoneMessage)
            val jsonObject1 = jsonObject.getJSONArray("zoneDataList")
            val eventJsonObject = jsonObject1.getJSONObject(0)
            val eventJsonArray = eventJsonObject.getJSONArray("dataList")
            for (idx in 0 until eventJsonArray.length()) {
                val dataList = eventJsonArray.getJSONObject(idx)
                val psType = dataList.optString("psType")
                // Entries rejected here are only logged. The entries after them are still
                // processed.
                if (!validPSType(psType))
                    Logger.d(TAG, "EDS message not having validPS Type ")
                else {
                    val message = eventJsonArray.optJSONObject(idx)
                    val jsonObject2 =
                        JSONObject(message.optString("message").toString())
                    // The delay is measured from AppConstants.edsConnectionStartTime, the moment
                    // the connection started.
                    val LRVEventTime = System.currentTimeMillis()
                    val type = jsonObject2.optInt("type")
                    Logger.d(
                        TAG,
                        "parseEdsTypes :: Lrv Event time :: " + (LRVEventTime - AppConstants.edsConnectionStartTime)
                    )
                    // A start time of zero or less skips the event. For example, a start of 1000
                    // and a now of 1850 reports 850 ms before the start time is reset.
                    if (AppConstants.edsConnectionStartTime > 0) {
                        val edsEventMessageData = JsonUtility.getStringifyJsonModified(
                            "view_displayed",
                            "splash/login-register/timeTillTutorialMsgReceived",
                            NativeUtil.getEDSTutorialMessageMetaData(
                                KrakenApplication.applicationContext,
                                LRVEventTime - AppConstants.edsConnectionStartTime,
                                type
                            ),
                            null,
                            System.currentTimeMillis().toString(),
                            "splash/login-register/lobby"
                        )
                        sendEdsAnalyticsEvent(edsEventMessageData)
                        AppConstants.edsConnectionStartTime =
                            -1 // this is to send the timing event only once
                    }
                    Logger.d(
                        TAG,
                        "parseEdsTypes(): POST_LOGIN_TYPE: $type isPostLoginRegister: $isPostLoginRegister edsMessageCallback: $edsMessageCallback"
                    )
                    // optInt returns 0 when "type" is missing, which matches no branch, so such an
                    // entry does nothing.
                    when (type) {
                        POST_LOGIN_TYPE -> {
                            // Requires both the post-login flag and a registered callback. The
                            // start value falls back to an empty string when "tutorial_start" is
                            // absent.
                            if (isPostLoginRegister && edsMessageCallback != null) {
                                val start = jsonObject2.optString("tutorial_start")
                                val end = "ADDCASH"
                                if (start.length == 0 && end.length == 0) {
                                    sendEdsAnalyticsEvent(
                                        NativeUtil.getStringifyJson(
                                            "action_failed",
                                            null,
                                            null,
                                            null,
                                            null,
                                            "splash/login-register/tutorialLoad",
                                            NativeUtil.getAnalyticsMetadata(
                                                KrakenApplication.applicationContext,
                                                "",
                                                "start and end empty in EDS message: start = $start end = $end"
                                            ),
                                            null,
                                            System.currentTimeMillis().toString(),
                                            "splash/login-register/lobby"
                                        )
                                    )
                                }
                                // Passes start with the fixed end "ADDCASH", then drops the
                                // callback so this happens once per registration.
                                edsMessageCallback?.sendZoneMessage(start, end)
                                edsMessageCallback = null
                                Logger.e(
                                    TAG,
                                    "parseEdsTypes :: Tutorial Callback Send from EdsCallbackManager"
                                )
                            }
                        }
                        LEAVE_TABLE_TYPE -> {
                            if (!isPostLoginRegister) {
                                val start = jsonObject2.optString("tutorial_start")
                            }
                        }
                        WIDGET_VISIBLE_TYPE -> {
                        }
                        // Stores the tutorial path. Only the exact value "IGD" sends a callback
                        // with nulls, and this branch keeps the callback registered.
                        LEARN_RUMMY_PATH_TYPE -> {
                            val tutorialPath = jsonObject2.optString("tutorialPath")
                            KrakenApplication.updateRuntimeVar("USER_TUTORIAL_PATH", tutorialPath)
                            if (KrakenApplication.runtimeVars["USER_TUTORIAL_PATH"] == "IGD") {
                                edsMessageCallback?.sendZoneMessage(null,null)
                            }
                        }
                        // Runs only when the runtime variable's string form is "true". A missing
                        // value becomes "null", which gives false. The flag is reset first, so a
                        // repeated message does not launch the tutorial again.
                        SWITCH_FROM_MEC_TYPE -> {
                            if(KrakenApplication.runtimeVars["isComingFromSwitch"].toString().toBoolean()) {
                                KrakenApplication.updateRuntimeVar("isComingFromSwitch", false)
                                val start = jsonObject2.optString("tutorial_start")
                                KrakenApplication.updateRuntimeVar("tutorialStart", start)
                                KrakenApplication.updateRuntimeVar("tutorialEnd", "ADDCASH")
                                // Reads the id from the same dataList entry and stores it as a
                                // session variable, so the deep link below can include it as
                                // campaign_info.
                                val campaignInfoValue = eventJsonArray.optJSONObject(idx).optString("id")
                                NativeUtil.setUserSessionVar("CAMPAIGN_INFO_TUTORIAL_ON_SWITCH_FROM_MEC",
                                    campaignInfoValue)
                                // While the lobby is loading, it only marks tutorialToBeLoaded and
                                // relies on the runtime variables set above. Otherwise it posts a
                                // deep link built from those variables to the UI thread.
                                if(KrakenApplication.runtimeVars["isLobbyLoadInProgress"].toString().toBoolean()) {
                                    KrakenApplication.updateRuntimeVar("tutorialToBeLoaded", true)
                                }else{
                                    KrakenApplication.currentActivity!!.runOnUiThread {
                                        DeepLinkRepository.dlSource = "SWITCH_FROM_MEC"
                                        DefaultDeepLinkHandler.handle(
                                            Uri.parse(
                                                "https://www.cardgames.example/newGeoTutorial?tutorial_end=${KrakenApplication.runtimeVars["tutorialEnd"]}&tutorialStart=${KrakenApplication.runtimeVars["tutorialStart"]}&campaign_info=${NativeUtil.getUserSessionVar("CAMPAIGN_INFO_TUTORIAL_ON_SWITCH_FROM_MEC")}"
                                            )
                                        )
                                        // Runs inside the same UI-thread block, after the handler
                                        // has read the session variable into the URI.
                                        NativeUtil.removeUserSessionVar("CAMPAIGN_INFO_TUTORIAL_ON_SWITCH_FROM_MEC")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }
    }

    /**
     * Wraps the event in a clickstream envelope and nests the event JSON as a string under
     * eventData. It is then sent under the name "clickStreamData".
     */
    private fun sendEdsAnalyticsEvent(edsEventMessageData: String) {
        val baseJsonObj = JSONObject()
        baseJsonObj.put("eventUrl", NativeUtil.getClickStreamUrl())
        baseJsonObj.put("eventType", "event_type_clickstream")
        baseJsonObj.put("eventData", edsEventMessageData)
        val edsEventMessageDataPayload = baseJsonObj.toString()
        AnalyticsUtil.sendAnalyticsEvent(
            "clickStreamData",
            AnalyticsUtil.createAnalyticsPayload(edsEventMessageDataPayload)
        )
    }

    /**
     * An empty psType is accepted on every build. "2" is rejected on PS builds, "1" is rejected on
     * other builds, and any other value passes. For example, "1" on a PS build is accepted.
     */
    private fun validPSType(psType: String): Boolean {
        if (TextUtils.isEmpty(psType)) return true
        val isPS: Boolean = FlavorManager.isAnyPSBuild()
        if (isPS && psType == "2") return false
        return if (!isPS && psType == "1") false else true
    }

    private fun sendEdsDataToAddCash(notifierAddObject: NotifierAddObject) {
    }

    /**
     * Returns without draining when deep link data is pending or the current activity fails the
     * Unity check. The messages stay queued for a later drain. coroutineScope waits for the IO job
     * to finish before this function returns.
     */
    internal suspend fun handleEdsMessage() {
        if(DeepLinkRepository.isDeepLinkDataAvailable()) return
        if(DynamicFeatureCommunicator.checkIfActivityUnity(KrakenApplication.currentActivity)) {
            coroutineScope {
                launch(Dispatchers.IO) {
                    drainMutex.withLock {
                    var eventMessages: MutableList<Any?> = mutableListOf<Any?>()
                    // The copy and the clear share one lock, so a message added concurrently is
                    // neither lost nor sent twice.
                    synchronized(threadSafeQueue) {
                        try {
                            eventMessages = threadSafeQueue.toMutableList<Any?>()
                            threadSafeQueue.clear()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                            // On failure this drain is abandoned. If the clear had not yet run,
                            // the messages stay queued for the next drain.
                            return@launch
                        }
                    }
                    if (!eventMessages.isEmpty()) {
                        // Each message has its own try, so one failed send does not stop the rest.
                        // Adds and deletes both forward their JSON unchanged.
                        for (notifierMessage in eventMessages) {
                            try {
                                Logger.d(
                                    TAG,
                                    "handleEdsMessage() :: Handling $notifierMessage Element"
                                )
                                if (notifierMessage != null) {
                                    when (notifierMessage) {
                                        is NotifierAddObject -> {
                                            EDSUtility.sendMessageToUnity(notifierMessage.ntfrMsgsInJsonFmt)
                                        }
                                        is NotifierDeleteObject -> {
                                            EDSUtility.sendMessageToUnity(notifierMessage.ntfrMsgsInJsonFmt)
                                        }
                                        else -> {
                                            Logger.e(
                                                TAG,
                                                "handleEdsMessage :: Eds Message cannot be handled :: $notifierMessage"
                                            )
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CrashlyticsUtility.logException(e)
                            }
                        }
                    }
                    }
                }
            }
        }
    }

    /**
     * A null value disables the POST_LOGIN_TYPE and LEARN_RUMMY_PATH_TYPE callbacks.
     */
    fun setEdsMessageCallback(edsMessageCallback: EDSMessageCallback?) {
        this.edsMessageCallback = edsMessageCallback
    }

    /**
     * If the client is not ready, the call is ignored and the flag keeps its old value. Enabling
     * launches processMessage to flush whatever queued up while disabled. Disabling only stops new
     * launches and does not cancel a drain already running.
     */
    fun setIsProcessMessage(canProcessMessage: Boolean) {
        if (!EDSUtility.isClientReadyToReceiveMessages()) {
            Logger.e(
                TAG,
                "Client not ready to receive messages yet! Process flag still is $canProcessMessage"
            )
            CrashlyticsUtility.logError("Client not ready to receive messages")
            return
        }
        this.canProcessMessage = canProcessMessage
        if (canProcessMessage) {
            GlobalScope.launch {
                processMessage()
            }
        }
    }

}
