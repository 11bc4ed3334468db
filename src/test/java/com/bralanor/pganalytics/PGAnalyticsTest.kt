/*
 * Runs the analytics module inside the real application class. Events posted on the app's event
 * bus are stored per product in its Room table. A sync worker uploads them as a batchEvents JSON
 * array to the URL taken from the ZK server data, which here points at a mock server. One test
 * lets WorkManager schedule the upload itself after five events, then checks the order and that
 * the rows are deleted. The other calls the sync worker directly against a 500 reply and checks
 * the rows remain. Setup needs a validated network and the ZK data before any event is posted.
 */
package com.bralanor.pganalytics

import android.os.Looper
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pganalytics.db.PGEventEntity
import com.bralanor.pganalytics.worker.AnalyticsSyncWorker
import com.bralanor.pganalytics.worker.PeriodicWakeWorker
import com.bralanor.pgdownloader.DownloaderTestSupport
import com.bralanor.pgdownloader.stopWorkManagerAndAnalyticsDB
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A1 under the app's own setup: KrakenApplication registers the module with its configuration. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class PGAnalyticsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * lazy, so the database is opened only on first use, after the application exists and setup
     * has run.
     */
    private val dao by lazy { PGAnalyticsDB.getInstance(app).getEventDao() }

    @Before
    fun setUp() {
        // A validated connection, which the sync worker's constraint asks for.
        DownloaderTestSupport.validateNetwork(app)
        // Started before the ZK data is set, because the upload URL needs the server's port.
        server.start()
        // The server's config points the build's product at this machine, as the app receives it.
        ZKUtil.setZKData(JSONObject().put("serverUrls", JSONObject().put("newAnalyticsUrl", server.url("/clickstream").toString())).toString())
    }

    @After
    fun tearDown() {
        // The event bus is app-wide; clearing its modules keeps them from receiving the next
        // test's events.
        KrakenApplication.eventBus.unregisterAllModules()
        stopWorkManagerAndAnalyticsDB()
        server.shutdown()
    }

    /**
     * eventData is a JSON string nested in the JSON payload string. activeProduct picks the
     * product whose rows stored() reads.
     */
    private fun track(name: String) = KrakenApplication.eventBus.postEvent(PGEvent(EventInfo("clickstream", "analytics"),
        JSONObject().put("activeProduct", "poker_primary").put("eventData", JSONObject().put("event", name).toString()).toString(),
        EventInfo("na", "na")))

    /** Waits until the table holds [count] rows; the module stores events from its own coroutine. */
    private fun stored(count: Int): List<PGEventEntity> {
        // Polls every 20 ms for up to 60 s. If the count is never reached, the assertion reports
        // the count that was.
        val end = System.currentTimeMillis() + 60_000
        var rows = runBlocking { dao.getEventsByProduct("poker_primary") }
        while (rows.size != count && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            rows = runBlocking { dao.getEventsByProduct("poker_primary") }
        }
        assertEquals(count, rows.size)
        return rows
    }

    /** The sync worker with the input the periodic wake gives it. */
    private fun syncWorker(): AnalyticsSyncWorker {
        // Minimal parameters: a fresh id, the given input, no tags, zero counts and an executor
        // that runs tasks on the calling thread. The progress and foreground updaters return
        // futures that never complete.
        fun params(input: Data): WorkerParameters {
            val executor = Executor { it.run() }
            return WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
                executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
                { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        }
        return AnalyticsSyncWorker(app, params(PeriodicWakeWorker(app, params(Data.EMPTY)).buildSyncRequest().workSpec.input))
    }

    @Test
    fun aFullBatchIsUploadedByTheSyncWorkerAndItsRowsDeleted() {
        // One response, because a single upload is expected for the five events.
        server.enqueue(MockResponse().setBody("{}"))

        (1..5).forEach { track("e$it") }

        // WorkManager hands the enqueued sync to its scheduler through the main looper.
        var upload = server.takeRequest(50, TimeUnit.MILLISECONDS)
        // Each pass idles the main looper, then waits 50 ms for the upload, for at most 60 s.
        val end = System.currentTimeMillis() + 60_000
        while (upload == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            upload = server.takeRequest(50, TimeUnit.MILLISECONDS)
        }
        // !! fails when 60 s passed with no request.
        upload!!
        assertEquals("/clickstream", upload.path)
        val events = JSONObject(upload.body.readUtf8()).getJSONArray("batchEvents")
        // Events are uploaded in the order they were tracked.
        assertEquals(listOf("e1", "e2", "e3", "e4", "e5"), (0 until events.length()).map { events.getJSONObject(it).getString("event") })
        // Waits for the rows to be deleted after the successful reply.
        stored(0)
    }

    @Test
    fun aFailedUploadKeepsTheEvents() {
        // A 500 reply makes the upload fail.
        server.enqueue(MockResponse().setResponseCode(500))
        track("e1")
        track("e2")
        // Waits until both rows are stored, so the worker has something to send.
        stored(2)

        // doWork runs on this thread; the failure is caught, so the rows can still be checked.
        val failure = runCatching { runBlocking { syncWorker().doWork() } }

        assertTrue(failure.isFailure)
        // Exactly one request, so doWork did not retry the upload itself.
        assertEquals(1, server.requestCount)
        // The rows survive the failed upload.
        stored(2)
    }
}
