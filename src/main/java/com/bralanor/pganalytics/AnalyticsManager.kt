package com.bralanor.pganalytics

import android.content.Context
import com.bralanor.pganalytics.communication.parsedclass.AnalyticsRequestEvent
import com.bralanor.pganalytics.controller.BatchDispatchController
import com.bralanor.pganalytics.controller.DefaultDispatchController
import com.bralanor.pganalytics.controller.DispatchController
import com.bralanor.pganalytics.controller.TimeoutDispatchController
import com.bralanor.pganalytics.db.ConfigStore
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pganalytics.db.PGEventEntity
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.bralanor.pganalytics.utils.PGAnalyticsLog
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Stores each analytics event in the Room table and has it uploaded: the controller of the
 * configured strategy sends a batch once batchSize events wait, and the periodic wake every
 * maxTimeInterval minutes sends the rest.
 */
class AnalyticsManager(private val context: Context, configuration: PGAnalyticsConfiguration) {

    private val configStore = ConfigStore.Instance.getInstance(context)
    private val eventDao = PGAnalyticsDB.getInstance(context).getEventDao()
    // One lane: each event's insert is queued before the next event's starts, so events are
    // stored (and uploaded) in the order they were posted.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private lateinit var dispatchController: DispatchController

    init {
        applyConfiguration(configuration)
        TimeoutDispatchController(context).dispatch(true)
    }

    fun processEvent(event: AnalyticsRequestEvent) {
        scope.launch {
            try {
                eventDao.insertEvent(PGEventEntity(0, event.eventData, System.currentTimeMillis(), event.activeProduct))
                val waiting = eventDao.countEvents() ?: 0
                dispatchController.dispatch(waiting >= configStore.getConfiguration().batchSize)
            } catch (e: Exception) {
                PGAnalyticsLog.error("AnalyticsManager", "processEvent: $e")
            }
        }
    }

    /** Overlays the given keys on the configuration; the URL map may come as JSON text. */
    fun setConfig(configJson: JSONObject) {
        val merged = JSONObject(Gson().toJson(configStore.getConfiguration()))
        configJson.keys().forEach { key ->
            val value = configJson.get(key)
            merged.put(key, if (key == "urlProductMap" && value is String) JSONObject(value) else value)
        }
        applyConfiguration(Gson().fromJson(merged.toString(), PGAnalyticsConfiguration::class.java))
    }

    // The controllers read the saved configuration, so they are built after it is saved.
    private fun applyConfiguration(configuration: PGAnalyticsConfiguration) {
        configStore.setConfiguration(configuration)
        dispatchController = when (configuration.strategy) {
            "BATCH" -> BatchDispatchController(context)
            "TIMEOUT" -> TimeoutDispatchController(context)
            else -> DefaultDispatchController(context)
        }
    }
}
