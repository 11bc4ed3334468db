/*
 * Receives DynamicRNEvent posts from the app event bus, unwraps the PGEvent carried as JSON in
 * their payload, and routes it by event name either to a deny snackbar or into the React Native
 * layer through RNCommunicationModule. initMainAppCommunicator must run first so the subscriber
 * method is registered, convert turns a generic PGEvent into a DynamicRNEvent, and getType reports
 * the module tag.
 */
package com.bralanor.dynamic_rn.communications.external

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.utility.SnackBarUtility
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.google.gson.Gson
import org.json.JSONObject
import com.google.gson.reflect.TypeToken

object RNCoreCommunicator : PGModuleInterface {
    private const val TAG = "RNCoreCommunicator"
    val TYPE = "DYNAMIC_RN"

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

    fun initMainAppCommunicator() {
        // Checks the subscriber map of the default bus under its lock
        val defaultEventBus = EventBus.getDefault()
        val isContainsKey = defaultEventBus.isRegistered(this)
        // Registration on KrakenApplication.eventBus is skipped whenever the default bus already
        // lists this object.
        if (!isContainsKey) {
            KrakenApplication.eventBus.register(this)
            Logger.d(TAG, "Registering")
        } else {
            Logger.d(TAG, "Already registered")
        }
    }

    @Subscribe
    fun onCallbackFromCoreModule(drnEvent: DynamicRNEvent) {
        Logger.e(TAG, "Dynamic RN Event is :: " + Gson().toJson(drnEvent))
        // The outer payloadInfo holds a whole serialized PGEvent, and the branches below read that
        // inner event's own payloadInfo.
        val event = Gson().fromJson<PGEvent>(drnEvent.payloadInfo, (object : TypeToken<PGEvent>() {}).type) as PGEvent
        // Event names other than the two below are ignored.
        when (drnEvent.eventData.name) {
            "DRN_SHOW_SNACKBAR" -> {
                SnackBarUtility.showDenySnackBar(event.payloadInfo)
            }

            "DRN_SEND_MSG_TO_RN_EVENT" -> {
                val message = JSONObject(event.payloadInfo).optString("message")
                val methodName = JSONObject(event.payloadInfo).optString("methodName")

                RNCommunicationModule.sendInfoToRNLayer(methodName, message)
            }
        }
    }

    override fun convert(pgEvent: PGEvent): PGEvent? {
        var clonedEvent: PGEvent? = null
        // Any exception thrown while copying fields yields null instead of a partly filled event.
        return try {
            clonedEvent = DynamicRNEvent()
            clonedEvent.clone(pgEvent)
            clonedEvent
        } catch (e: Exception) {
            null
        }

    }

    override fun getType(): String {
        return TYPE
    }

}
