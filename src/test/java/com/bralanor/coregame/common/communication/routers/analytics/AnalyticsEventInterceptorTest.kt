package com.bralanor.coregame.common.communication.routers.analytics

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.UnityHostLayer
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.pganalytics.communication.PGAnalyticsEventHandler
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pganalytics.utils.PGAnalyticsConfiguration
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pglocation.util.LocationUtils
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventInterceptorTest {
    private val app = KrakenTestSupport.start()
    private val dao by lazy { PGAnalyticsDB.getInstance(app).getEventDao() }
    private lateinit var unity: UnityHostLayer

    @Before
    fun setUp() {
        if (WorkManagerImpl.getInstance() == null) WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
        // pganalytics as the application sets it up, sending to no server, unless the application has.
        if (!PGEventBus.map.containsKey("analytics")) PGAnalyticsEventHandler(app, PGAnalyticsConfiguration(minTimeInterval = 2, maxTimeInterval = 15, clickStreamEndPoint = "",
            batchSize = 5, strategy = "BATCH", urlProductMap = hashMapOf(), networkHeaderMap = "{}"), KrakenApplication.getEventBus())
        unity = UnityHostLayer(app)
    }

    @After
    fun tearDown() {
        unity.close()
        runBlocking { dao.deleteEvents(dao.getEventsByProduct("%").map { it.id }) }
        // WorkManager outlives the test: the next test's initialize() gets its own.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun locationModuleAnalyticsIsStoredAsAClickstreamEvent() {
        // pglocation reports its GPS dialog to the host, which hands it to the interceptor.
        LocationUtils.sendAnalyticsEvent("gtm.shown", "start_gps_dialog")

        val end = System.currentTimeMillis() + 10_000
        var rows = runBlocking { dao.getEventsByProduct("poker_primary") }
        while (rows.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            rows = runBlocking { dao.getEventsByProduct("poker_primary") }
        }
        val event = JSONObject(rows.single().eventData!!)
        assertEquals("gtm.shown", event.getString("event"))
        assertEquals("start_gps_dialog", event.getString("id"))
    }
}
