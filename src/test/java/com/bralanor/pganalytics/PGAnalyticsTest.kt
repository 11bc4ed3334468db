package com.bralanor.pganalytics

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.bralanor.pganalytics.communication.PGAnalyticsEventHandler
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pganalytics.db.PGEventEntity
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.bralanor.pganalytics.worker.AnalyticsSyncWorker
import com.bralanor.pganalytics.worker.PeriodicWakeWorker
import com.bralanor.pgeventbus.PGEventBus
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class PGAnalyticsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private val server = MockWebServer()
    private val dao by lazy { PGAnalyticsDB.getInstance(app).getEventDao() }

    @Before
    fun setUp() {
        // A validated connection, which the sync worker's constraint asks for.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
        }
        server.start()
        // The application's configuration, its product URL pointing at this machine's server.
        PGAnalyticsEventHandler(app, PGAnalyticsConfiguration(minTimeInterval = 2, maxTimeInterval = 15,
            clickStreamEndPoint = "", batchSize = 5, strategy = "BATCH",
            urlProductMap = hashMapOf("poker_primary" to server.url("/clickstream").toString()), networkHeaderMap = "{}"), bus)
    }

    @After
    fun tearDown() {
        bus.unregisterAllModules()
        runBlocking { dao.deleteEvents(dao.getEventsByProduct("%").map { it.id }) }
        server.shutdown()
    }

    private fun track(name: String) = bus.postEvent(PGEvent(EventInfo("clickstream", "analytics"),
        JSONObject().put("activeProduct", "poker_primary").put("eventData", JSONObject().put("event", name).toString()).toString(),
        EventInfo("na", "na")))

    /** Waits until the table holds [count] rows; the module stores events from its own coroutine. */
    private fun stored(count: Int): List<PGEventEntity> {
        val end = System.currentTimeMillis() + 10_000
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
        server.enqueue(MockResponse().setBody("{}"))

        (1..5).forEach { track("e$it") }

        // WorkManager hands the enqueued sync to its scheduler through the main looper.
        var upload = server.takeRequest(50, TimeUnit.MILLISECONDS)
        val end = System.currentTimeMillis() + 10_000
        while (upload == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            upload = server.takeRequest(50, TimeUnit.MILLISECONDS)
        }
        upload!!
        assertEquals("/clickstream", upload.path)
        val events = JSONObject(upload.body.readUtf8()).getJSONArray("batchEvents")
        assertEquals(listOf("e1", "e2", "e3", "e4", "e5"), (0 until events.length()).map { events.getJSONObject(it).getString("event") })
        stored(0)
    }

    @Test
    fun aFailedUploadKeepsTheEvents() {
        server.enqueue(MockResponse().setResponseCode(500))
        track("e1")
        track("e2")
        stored(2)

        val failure = runCatching { runBlocking { syncWorker().doWork() } }

        assertTrue(failure.isFailure)
        assertEquals(1, server.requestCount)
        stored(2)
    }

    @Test
    fun setConfigPointsTheProductAtItsNewUrl() {
        server.enqueue(MockResponse().setBody("{}"))
        bus.postEvent(PGEvent(EventInfo("SET_CONFIG", "analytics"),
            JSONObject().put("urlProductMap", JSONObject().put("poker_primary", server.url("/v2/events").toString()).toString()).toString(),
            EventInfo("na", "na")))
        track("e1")
        stored(1)

        runBlocking { syncWorker().doWork() }

        assertEquals("/v2/events", server.takeRequest().path)
        stored(0)
    }
}
