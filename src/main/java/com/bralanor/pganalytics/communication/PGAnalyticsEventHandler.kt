/*
 * Connects a PGEventBus to an AnalyticsManager. The constructor registers this handler with the
 * bus, creates the manager and copies the debug flag into a companion field that every instance
 * shares. convert turns a raw PGEvent into a typed event: a SetAnalyticsConfigEvent when its name
 * is SET_CONFIG, otherwise an AnalyticsEvent. The @Subscribe methods take events of those types
 * and pass their contents to the manager.
 */
package com.bralanor.pganalytics.communication

import android.content.Context
import org.greenrobot.eventbus.Subscribe
import com.bralanor.pganalytics.AnalyticsManager
import com.bralanor.pganalytics.communication.events.AnalyticsEvent
import com.bralanor.pganalytics.communication.events.SetAnalyticsConfigEvent
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.bralanor.pganalytics.utils.PGAnalyticsLog
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgeventbus.interfaces.PGModuleInterface
import com.google.gson.Gson
import org.json.JSONObject

class PGAnalyticsEventHandler(context: Context, configuration: PGAnalyticsConfiguration, val pgEventBus: PGEventBus = PGEventBus(), isDebugEnabled: Boolean = false) : PGModuleInterface {

    val TAG = "PGAnalyticsHandler"
    var mManager: AnalyticsManager

    companion object {
        var commonHeaderMap = HashMap<String, String>()
        var isDebugEnabled = false
    }

    init {
        pgEventBus.register(this)
        mManager = AnalyticsManager(context, configuration)
        // Stored in the companion, so the handler constructed last sets the flag for all
        // instances.
        PGAnalyticsEventHandler.isDebugEnabled = isDebugEnabled
    }

    override fun getType(): String {
        return "analytics"
    }

    override fun convert(pgEvent: PGEvent): PGEvent? {
        try {
            if (pgEvent.eventData.name == "SET_CONFIG") {
                return SetAnalyticsConfigEvent.parse(pgEvent)
            }
            // Returns null when the payload string does not decode to a request.
            return AnalyticsEvent.parse(pgEvent) ?: return null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also reached when parsing throws, so a bad payload gives null rather than an exception.
        return null
    }

    @Subscribe
    fun onSetConfigEvent(event: SetAnalyticsConfigEvent) {
        PGAnalyticsLog.debug(TAG, "onSetConfigEvent " + Gson().toJson(event))
        mManager.setConfig(event.configJsonObject)
    }

    override fun processSyncRequest(pgEvent: PGEvent): PGEvent? {
        // Always null: this module gives no synchronous reply.
        return null
    }

    @Subscribe
    fun receiveRequestEvent(event: AnalyticsEvent) {
        try {
            PGAnalyticsLog.error(TAG, "receiveRequestEvent :: Analytics Event is :: " + event.parsedPayload.activeProduct)
            mManager.processEvent(event.parsedPayload)
        } catch (e: Exception) {
            e.printStackTrace()
            PGAnalyticsLog.error(TAG, e.toString())
        }

    }

    /**
     * Lets a caller update the manager's config directly, without a SET_CONFIG event on the bus.
     */
    fun setConfig(configJson: JSONObject) {
        PGAnalyticsLog.debug(TAG, "setConfig " + configJson)
        mManager.setConfig(configJson)
    }
}
