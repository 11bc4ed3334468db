/*
 * Owns a single notifier connection for the stored user and the bridge that forwards messages to a
 * Unity-side comm interface. initiateEDSSocket opens the connection on a background coroutine,
 * with EdsMessageHandler as its handler. sendMessage and sendEDSRequestForZone go through that
 * same handler and skip silently while it is null. setupCommInterface must run before
 * sendMessageToUnity can deliver anything, and clearEDSBeforeLobbyClosure drops that interface and
 * empties the handler's queue. All state lives in this object and is shared across threads.
 */
package com.bralanor.coregame.common.utility.eds

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.nativenotifierClient.config.ConfigProps
import com.bralanor.nativenotifierClient.handlers.NotifierRequestHandler
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object EDSUtility {

    private val TAG = "EDSUtility"

    private var isClientReadyToReceiveMessages: Boolean = false

    private var eventCommInterface: ComplexLayerCommInterface? = null

    internal var notifierRequestHandler: NotifierRequestHandler? = null

    /**
     * Volatile because the coroutine clears this flag on a background thread while
     * initiateEDSSocket reads it under its lock.
     */
    @Volatile
    private var isNotifierInitInProgress: Boolean = false

    /**
     * Read from preferences when the object loads and re-read on every initiateEDSSocket. A value
     * of 0 means no user. sendMessage and zone requests use whatever value was read last.
     */
    internal var userId: Long = PreferenceManager.getInstance().userId

    private const val RC_CHANNEL_ID = 3

    fun clearEDSBeforeLobbyClosure() {
        Logger.i(TAG, "clearEDSBeforeLobbyClosure ::")
        // Processing is switched off, then the queue is emptied, then the comm interface is
        // dropped. After this, sendMessageToUnity records a non-fatal until setupCommInterface
        // runs again.
        EdsMessageHandler.setIsProcessMessage(false)
        EdsMessageHandler.clearMessageQueue()
        Logger.e(TAG, "clearCommInterface:: Event comm cleared and clientReadyToProcessFlag set to false")
        eventCommInterface = null
        isClientReadyToReceiveMessages = false
    }

    fun closeNotifierRequestHandler() {
        // Readiness is cleared even when no handler exists. A failing closeSession is recorded to
        // Crashlytics rather than rethrown.
        isClientReadyToReceiveMessages = false
        Logger.i(TAG, "closeNotifierRequestHandler ::")
        try {
            if (notifierRequestHandler != null) {
                notifierRequestHandler?.closeSession()
                notifierRequestHandler = null
                Logger.i(TAG, "closeNotifierRequestHandler :: Closed")
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * The lock makes checking both flags and setting the progress flag one atomic step across
     * threads.
     */
    @Synchronized
    fun initiateEDSSocket() {
        Logger.i(TAG, StringBuilder("initiateEDSSocket(): userId: ").append(userId).toString())
        // userId is refreshed only here, after the log above, so that log prints the previous
        // value.
        userId = PreferenceManager.getInstance().userId
        if (userId == 0L) {
            Logger.i(
                TAG,
                "initiateEDSSocket(): " + "eds connection stopped as userId is empty"
            )
            return
        }
        // A non-null handler or a pending setup makes this a no-op, so at most one session is opened per handler.
        if (notifierRequestHandler == null && !isNotifierInitInProgress) {
            isNotifierInitInProgress = true
            GlobalScope.launch {
                try {
                    // The handler is assigned before initNotifierConn returns, so sendMessage can
                    // already reach it while the connection is being set up.
                    notifierRequestHandler = NotifierRequestHandler()
                    // The arguments are the notifier URL, the user id, the channel,
                    // EdsMessageHandler as receiver, a config allowing 3 reconnect attempts, a
                    // fixed version string, 1 for RC flavors and 2 otherwise, and the stored SSID.
                    notifierRequestHandler?.initNotifierConn(
                        UrlUtility.edsNotifierUrl,
                        userId,
                        RC_CHANNEL_ID,
                        EdsMessageHandler,
                        ConfigProps().apply { setNumberOfReconnectAttempts(3) },
                        "400.28",
                        if (FlavorManager.isAnyRCFlavor()) 1 else 2,
                        PreferenceManager.getInstance().getSSID()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.i(
                        TAG,
                        StringBuilder("initiateEDSSocket(): ").append("Got Exception in initializing the NotifierRequestHandler: ")
                            .append(e).toString()
                    )
                    CrashlyticsUtility.logException(
                        e
                    )
                    // Dropping the failed handler lets the next initiateEDSSocket call try again.
                    notifierRequestHandler = null
                } finally {
                    // Cleared after both success and failure. After a success, the non-null
                    // handler is what stops later calls from launching again.
                    isNotifierInitInProgress = false
                }
            }
        }
    }

    fun isClientReadyToReceiveMessages(): Boolean {
        return isClientReadyToReceiveMessages
    }

    fun onEdsMessageHandled() {
        Logger.d(TAG, "onEdsMessageHandled() :: Method called")
        // Only logs and delegates. No state in this object changes.
        EdsMessageHandler.handleNotify()

    }


    /**
     * Requests EDS messages for the given zone.
     *
     * @param zoneId numeric zone id as a string
     */
    fun sendEDSRequestForZone(zoneId: String) {
        Logger.i(TAG, "sendEDSRequestForZone :: zoneId is $zoneId")
        // parseInt throws NumberFormatException for a non-numeric zoneId, and nothing here catches
        // it. With no handler, the call is skipped before parsing.
        notifierRequestHandler?.sendRequestForZone(
            userId,
            Integer.parseInt(zoneId)
        )
    }

    /**
     * Sends a message of the given type over EDS, adding the userId and channelId.
     *
     * @param messageType type of the message
     * @param jsonStr message body as a JSON string
     */
    fun sendMessage(messageType: String, jsonStr: String) {
        try {
            if (notifierRequestHandler == null) {
                Logger.d(TAG, "sendMessage :: notifierRequestHandler is not initialized")
                return
            }
            // Invalid JSON in jsonStr, or a channelId runtime var that does not parse as an
            // integer, lands in the catch below. The message is then dropped and the exception is
            // recorded.
            val messageJsonObj = JSONObject(jsonStr)
            // userId and channelId replace any keys of the same name already in the caller's JSON.
            messageJsonObj.put("userId", userId.toInt())
            messageJsonObj.put(
                "channelId",
                Integer.parseInt(KrakenApplication.getRuntimeVars().get("channelId").toString())
            )
            notifierRequestHandler?.sendMessage(
                messageType,
                messageJsonObj.toString()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsUtility.logException(e)
        }

    }

    fun sendMessageToUnity(s: String?) {
        if (eventCommInterface != null) {
            val eventInfo = EventInfo("OnEdsMessage")
            // For example, s = "abc" yields the payload {"isSuccess":true,"result":"abc"}. With a
            // null s, org.json's put removes the key, so result is absent.
            val jsonObject1 = JSONObject()
            jsonObject1.put("isSuccess", true)
            jsonObject1.put("result", s)
            val json1 = jsonObject1.toString()
            val info1 = EventInfo("", "unity_native_callback")
            eventCommInterface?.onRouterResponse(
                PGEvent(
                    eventInfo,
                    json1,
                    info1
                ), true, true
            )
        } else {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(Throwable("EDS - send message to unity failed - comm null"))
            Logger.d(TAG, "sendMessagetounity :: comm interface is null")
        }


    }

    fun setClientReadyToReceiveMessages(isClientReadyToReceiveMessages: Boolean) {
        EDSUtility.isClientReadyToReceiveMessages = isClientReadyToReceiveMessages
    }

    fun setProcessMessageFlag(value: Boolean) {
        Logger.e(TAG, "Process Message Flag is set to :: $value")
        EdsMessageHandler.setIsProcessMessage(value)
    }


    fun setupCommInterface(commInterface: ComplexLayerCommInterface) {
        Logger.e(TAG, "setupCommInterface :: Event Comm setted up")
        // Replaces any earlier interface. Messages that arrived before this call are not replayed.
        eventCommInterface = commInterface

    }

}
