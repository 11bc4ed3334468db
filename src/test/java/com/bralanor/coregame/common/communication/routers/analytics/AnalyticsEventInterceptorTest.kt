/*
 * Posts one ANALYTICS_COMPLEX_EVENT through KrakenUnityBridge.requestNative. It then polls the
 * analytics DB under the poker_primary product until a row appears, and checks that exactly one
 * row holds the event name carried in the payload's data.
 */
package com.bralanor.coregame.common.communication.routers.analytics

import com.bralanor.dynamicrc.unitymodule.UnityHost
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pgeventbus.event.EventInfo
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Unity's analytics event, relayed by the interceptor, is stored for the clickstream. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsEventInterceptorTest : UnityHost() {
    /**
     * Lazy, so the database instance is obtained only when the test first reads it.
     */
    private val dao by lazy { PGAnalyticsDB.getInstance(RuntimeEnvironment.getApplication()).getEventDao() }

    @Test
    fun unityAnalyticsIsStoredAsAClickstreamEvent() {
        // The data field is a JSON string nested inside the JSON payload; its "event" value is
        // what must come back from the DB.
        KrakenUnityBridge.requestNative(Gson().toJson(EventInfo("ANALYTICS_COMPLEX_EVENT", "unity_native_callback", "unity")),
            JSONObject().put("data", """{"event":"lobby_seen"}""").toString(), Gson().toJson(EventInfo("na", "na")))

        idleUntil { runBlocking { dao.getEventsByProduct("poker_primary") }.isNotEmpty() }
        // single() fails if the relay stored the event more than once.
        val event = JSONObject(runBlocking { dao.getEventsByProduct("poker_primary") }.single().eventData!!)
        assertEquals("lobby_seen", event.getString("event"))
    }
}
