/*
 * Bridges the app event bus to the poker feature. It reports its type and rewraps incoming bus
 * events as DynamicPokerEvent. After initPokerAppCommunicator registers it, it listens for
 * active-table updates and parses them into the shared PokerWebViewActivity.activeTables list, so
 * no update arrives before that call. Synchronous requests are always answered with null.
 */
package com.bralanor.dynamicpoker.core.communication

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.dynamicpoker.core.models.DynamicPokerEvent
import com.bralanor.dynamicpoker.ui.PokerWebViewActivity
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface

object PokerCoreCommunicator:PGModuleInterface {
    private const val TAG = "RNCoreCommunicator"
    val TYPE = "DYNAMIC_POKER"

    override fun getType(): String {
        return TYPE
    }

    /**
     * Any exception thrown while cloning is swallowed and returned as null, meaning no conversion.
     */
    override fun convert(pgEvent: PGEvent): PGEvent? {
        return try {
            val dynamicPokerEvent = DynamicPokerEvent()
            dynamicPokerEvent.clone(pgEvent)
            dynamicPokerEvent
        } catch (e: Exception) {
            null
        }
    }

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        return null
    }

     fun initPokerAppCommunicator(){
        val eventBus = EventBus.getDefault()
        // looks this subscriber up in the default bus's subscriber map, under the bus's lock
        val registered = eventBus.isRegistered(this)
        if (!registered) {
            KrakenApplication.getEventBus().register(this)
            Logger.d(TAG, "Registering")
        } else {
            Logger.d(TAG, "Already registered")
        }
    }

    @Subscribe
    fun onCallbackFromCoreModule(dpEvent: DynamicPokerEvent) {
        // Logs the whole event as Gson JSON at error level; only one event name is acted on and
        // all others are ignored.
        Logger.e(TAG, "Dynamic RN Event is :: " + com.google.gson.Gson().toJson(dpEvent))
        val eventData = dpEvent.eventData
        when(eventData.name){
            "UPDATE_ACTIVE_TABLES_DYNAMIC_POKER" ->{
                updateActiveTables(dpEvent.payloadInfo)
            }
        }
    }

     fun sendDatatoRnLayer(pgEvent: PGEvent) {
        DynamicFeatureCommunicator.sendMessageToRN(pgEvent)
    }

    private fun updateActiveTables(activeTables: String) {
        try {
            // Example: "[12,34]" becomes "12,34" and is split into 12 and 34. "[]" leaves one
            // empty piece, which dropLastWhile removes, so the list ends up empty. A space, as in
            // "[12, 34]", makes toLong throw after the list was cleared, so only 12 remains and
            // the error is just logged.
            val new_wValue = activeTables.replace("]", "").replace("[", "")
            val wValueList = new_wValue.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            PokerWebViewActivity.activeTables.clear()
            for (k in wValueList.indices) {
                PokerWebViewActivity.activeTables.add(wValueList[k].toLong())
            }
        } catch (e: Exception) {
            Logger.d(TAG, PokerWebViewActivity.activeTables.toString() + "  " + e)
        }
    }

}
