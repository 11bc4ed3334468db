package com.bralanor.coregame.common.pc.downloadAssets

import android.app.Activity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.coregame.common.pc.models.UnityAssetDownloadConfig
import com.bralanor.dynamic_rn.communications.complex.routers.pc.PCGameRouter
import com.bralanor.pgdownloader.DownloaderTestSupport
import com.bralanor.pgdownloader.DownloaderTestSupport.await
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetDownloadManagerTest {
    private val app = RuntimeEnvironment.getApplication().also { KrakenTestSupport.start() }
    private val server = MockWebServer()
    private val fromModules = CallerModule("rn_native_callback")
    private val toRN: MutableList<PGEvent> = Collections.synchronizedList(mutableListOf())
    private lateinit var downloader: DownloaderCommunicationController

    /** What RNComplexLayer does with a router's response: routed ones go on the bus, the others to RN. */
    private val complexLayer = object : ComplexLayerCommInterface {
        override fun onRouterResponse(pgEvent: PGEvent, routable: Boolean, forceCallback: Boolean) {
            if (routable && !forceCallback) KrakenApplication.eventBus.postEvent(pgEvent) else toRN.add(pgEvent)
        }
        override fun setConfig(moduleName: String, eventName: String, config: Any?) = Unit
        override fun loadLazyModules(userId: String, activity: Activity?) = Unit
    }

    @After
    fun tearDown() {
        PGEventBus().unregisterAllModules()
        DownloaderTestSupport.stop(downloader)
        server.shutdown()
    }

    private fun ludoZip() = Buffer().write(ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("table/")); it.putNextEntry(ZipEntry("table/index.html")); it.write("<html/>".toByteArray()) }
    }.toByteArray())

    /** The RN complex layer hands the module replies that PCGameRouter names back to it. */
    private fun routeModuleReplies() {
        while (fromModules.replies.isNotEmpty()) {
            val reply = fromModules.replies.removeAt(0)
            if (reply.eventData.name in PCGameRouter.supportedEvents) PCGameRouter().route(complexLayer, reply, app)
        }
    }

    private fun statusesToRN() = toRN.filter { it.eventData.name == "START_UNITY_ASSETS_DOWNLOAD" }
        .map { JSONObject(JSONObject(it.payloadInfo).getString("result")).getInt("status") }

    @Test
    fun ludoAssetsAreDownloadedUnzippedAndReported() {
        DownloaderTestSupport.startWorkManager(app)
        server.enqueue(MockResponse().setBody(ludoZip()))
        server.start()
        downloader = DownloaderCommunicationController(app, "worker", KrakenApplication.eventBus)
        KrakenApplication.eventBus.register(fromModules)
        // The asset config as ZKUtil keeps it from the ZK "unity_asset_config".
        KrakenApplication.updateRuntimeVar("UNITY_ASSET_DOWNLOAD_CONFIG", hashMapOf("ludo" to arrayListOf(
            UnityAssetDownloadConfig(3.0, listOf("ludo/table.zip"), server.url("/").toString(), 1.0))))

        PCGameRouter().route(complexLayer, PGEvent(EventInfo("START_UNITY_ASSETS_DOWNLOAD", "rn_native_callback"),
            """{"gameId":8}""", EventInfo("START_UNITY_ASSETS_DOWNLOAD", "rn_native_callback")), app)
        await("the download to be reported done") { routeModuleReplies(); 1 in statusesToRN() }

        assertEquals("/ludo/table.zip", server.takeRequest().path)
        assertEquals(listOf(0, 0, 1), statusesToRN())
        assertEquals("<html/>", File(app.filesDir, "ludo/table/index.html").readText())
    }
}
