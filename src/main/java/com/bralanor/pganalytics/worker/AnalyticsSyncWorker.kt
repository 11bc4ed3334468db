/*
 * Uploads analytics events stored in the local Room database as a WorkManager job. doWork parses a
 * JSON configuration from the input data and takes a URL map, header string and batch size from
 * it. For each product key it loads that product's pending events, splits them into batches and
 * posts each batch to the product's URL. A batch's rows are deleted only after the API flow emits
 * a success; an error throws out of doWork. The mutex lets only one doWork of this worker instance
 * run at a time.
 */
package com.bralanor.pganalytics.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pganalytics.db.PGEventEntity
import com.bralanor.pganalytics.network.ApiImpl
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.bralanor.pganalytics.utils.PGAnalyticsLog
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgnetwork.model.ApiResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class AnalyticsSyncWorker(private val ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

  private val tag = "AnalyticsSyncWorker"
  private val db = PGAnalyticsDB.getInstance(applicationContext)
  private val eventBus = PGEventBus()
  private val eventIds = mutableSetOf<Long>()
  private var batchSize: Int = 5
  private val queueName = UUID.randomUUID()
  private lateinit var headerMap: String
  private val api = ApiImpl(ctx)
  private val mutex = Mutex()
  override suspend fun doWork(): Result = coroutineScope {
    mutex.withLock {
      PGAnalyticsLog.error(tag, "doWork :: ${this@AnalyticsSyncWorker}")
      val tokenType = object : TypeToken<PGAnalyticsConfiguration>() {}
      val config = Gson().fromJson<PGAnalyticsConfiguration>(inputData.getString("config"), tokenType.type)
      val urlMap = config.urlProductMap
      headerMap = config.networkHeaderMap
      // Overrides the default of 5; chunked needs a positive size and throws
      // IllegalArgumentException for zero or less.
      batchSize = config.batchSize
      /*
       * Fetching Pending Event List from the Room Db that needs to be pushed to the Sever
       */
      urlMap.forEach {
        val pendingEventList = db.getEventDao().getEventsByProduct(it.key)
        PGAnalyticsLog.info(tag,  "Event List size is :: ${pendingEventList.size}")
        /*
         * Sending both the Events to the Server (based on the url provided in each event)
         */
        if (pendingEventList.isNotEmpty()) {
          // For example, 12 events with batchSize 5 become chunks of 5, 5 and 2, sent in order; a
          // throw here skips the remaining chunks and products.
          pendingEventList.chunked(batchSize).forEach { chunk ->
            PGAnalyticsLog.debug(tag,"batch size${chunk.size} pending list size${pendingEventList.size} Worker is ${this@AnalyticsSyncWorker}")
            sendEventsToServer(chunk, it.value)
          }
        }
      }
      Result.success()
    }
  }

  private suspend fun sendEventsToServer(list: List<PGEventEntity>, url: String) {
    val jsonEvents = JSONArray()
    // Fills the JSON array and collects the ids in one pass; each eventData must parse as a JSON
    // object or JSONObject throws.
    val eventIdList = list.mapTo(mutableListOf()) {
      jsonEvents.put(JSONObject(it.eventData))
      it.id
    }
    eventIds.addAll(eventIdList)
    if (jsonEvents.length() < 1) {
      PGAnalyticsLog.debug(tag, "No events to dispatch")
      return
    }
    PGAnalyticsLog.debug(tag, "Sending ".plus(jsonEvents.length()).plus(" events to server:: ").plus(url))
    // The body wraps the array under "batchEvents", and every emission of the flow is handled in
    // turn.
    api.post(JSONObject().apply { put("batchEvents", jsonEvents) }, url).collect {
      when (it) {
        is ApiResult.Success -> {
          // Deletes only this chunk's ids, so events from a failed batch stay stored for a later
          // run.
          PGAnalyticsLog.error(tag, "networkResponseSubscriber :: Chunk Event Removed Status :: ${db.getEventDao().deleteEvents(list.map { entity -> entity.id })}")
        }
        is ApiResult.Error -> throw Throwable(it.message)
        else -> throw Throwable("Something went wrong")
      }
    }
  }
}
