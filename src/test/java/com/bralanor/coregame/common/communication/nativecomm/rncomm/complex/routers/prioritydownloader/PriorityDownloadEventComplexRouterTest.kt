package com.bralanor.coregame.common.communication.nativecomm.rncomm.complex.routers.prioritydownloader

import android.app.Activity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.pgdownloader.DownloaderTestSupport
import com.bralanor.pgdownloader.DownloaderTestSupport.await
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PriorityDownloadEventComplexRouterTest {
    private val app = RuntimeEnvironment.getApplication().also { KrakenTestSupport.start() }
    private val server = MockWebServer()
    private val rn = CallerModule("DYNAMIC_RN")
    private lateinit var downloader: DownloaderCommunicationController

    /** The RN complex layer, which hands these events to the router; they need nothing back from it. */
    private val complexLayer = object : ComplexLayerCommInterface {
        override fun onRouterResponse(pgEvent: PGEvent, routable: Boolean, forceCallback: Boolean) = Unit
        override fun setConfig(moduleName: String, eventName: String, config: Any?) = Unit
        override fun loadLazyModules(userId: String, activity: Activity?) = Unit
    }

    @After
    fun tearDown() {
        PGEventBus().unregisterAllModules()
        DownloaderTestSupport.stop(downloader)
        server.shutdown()
    }

    private fun routeFromRN(name: String, payload: String) =
        PriorityDownloadEventComplexRouter().route(complexLayer, PGEvent(EventInfo(name, "rn"), payload, EventInfo("na", "rn_native_callback")))

    @Test
    fun queuedAssetsAreDownloadedAndReportedToRNThenTheFolderIsCleaned() {
        DownloaderTestSupport.startWorkManager(app)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(request.path!!)
        }
        server.start()
        downloader = DownloaderCommunicationController(app, "worker", KrakenApplication.eventBus)
        KrakenApplication.eventBus.register(rn)

        val request = JSONObject().put("assetsList", JSONArray().put(server.url("/a.png").toString()).put(server.url("/b.png").toString()))
            .put("priority", 1).put("folderPath", "lego/cards").put("interrupt", false)
        routeFromRN("ADD_ASSETS_TO_DOWNLOAD_QUEUE", JSONArray().put(request).toString())
        await("the queue's result in RN") { rn.replies.isNotEmpty() }

        val toRN = JSONObject(JSONObject(rn.replies.first().payloadInfo).getString("payload"))
        assertEquals("NativeToJSHandler", toRN.getString("methodName"))
        val message = JSONObject(toRN.getString("message"))
        assertEquals("PRIORITY_ASSET_DOWNLOAD_SUCCESS", message.getString("key"))
        assertEquals("SUCCEEDED", JSONObject(message.getString("payload")).getString("status"))
        assertEquals("/b.png", File(app.filesDir, "lego/cards/b.png").readText())

        routeFromRN("CLEAN_LEGO_CACHE", """{"rootPath":"lego","folders":["lego/cards"]}""")
        await("the folder to go") { !File(app.filesDir, "lego/cards").exists() }
    }
}
