/*
 * Drives DownloadManager end to end under Robolectric against a MockWebServer that echoes each
 * request's path as its body. DownloaderCommunicationController sits on the same PGEventBus, and
 * WorkManager is started first. Each test prepares files under filesDir/lego and then waits with
 * await for the asynchronous result. Every manager callback lands in responses, and tearDown
 * unregisters the bus modules, stops the downloader and shuts the server down.
 */
package com.bralanor.assetdownloader

import com.bralanor.assetdownloader.interfaces.DownloadManagerSubscriber
import com.bralanor.assetdownloader.model.AssetsDownloadRequest
import com.bralanor.pgdownloader.DownloaderTestSupport
import com.bralanor.pgdownloader.DownloaderTestSupport.await
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgeventbus.PGEventBus
import java.io.File
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PriorityAssetDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private val server = MockWebServer()
    /**
     * Synchronized because the subscriber callback and the test thread's polling of its size need
     * not run on the same thread.
     */
    private val responses: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private lateinit var downloader: DownloaderCommunicationController
    private lateinit var manager: DownloadManager

    @Before
    fun setUp() {
        DownloaderTestSupport.startWorkManager(app)
        // Each asset's body is its own path, so content and request order can be checked.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(request.path!!)
        }
        server.start()
        downloader = DownloaderCommunicationController(app, "worker", bus)
        manager = DownloadManager(app, bus, object : DownloadManagerSubscriber {
            override fun onResponseRecieved(response: String) { responses.add(response) }
        })
    }

    @After
    fun tearDown() {
        bus.unregisterAllModules()
        DownloaderTestSupport.stop(downloader)
        server.shutdown()
    }

    private fun request(priority: Int, vararg names: String) =
        AssetsDownloadRequest(ArrayList(names.map { server.url("/$it").toString() }), priority, "lego", false)

    @Test
    fun queuedAssetsAreDownloadedOneByOneInPriorityOrder() {
        // An asset already on disk is not fetched again.
        File(app.filesDir, "lego").mkdirs()
        File(app.filesDir, "lego/kept.png").writeText("old")

        // Added out of order with priorities 3, 1, 2; the expected fetch order /a.png, /b.png,
        // /c.png means the lowest number is served first.
        manager.addRequestsToPriorityQueue(listOf(request(3, "c.png"), request(1, "a.png", "kept.png"), request(2, "b.png")))
        await("three finished requests") { responses.size == 3 }

        // takeRequest is called requestCount times, so a fourth entry, /kept.png, would appear had
        // the file on disk been fetched.
        assertEquals(listOf("/a.png", "/b.png", "/c.png"), List(server.requestCount) { server.takeRequest().path })
        // All three requests report SUCCEEDED, including the one whose kept.png was skipped.
        assertTrue(responses.all { JSONObject(it).getString("status") == "SUCCEEDED" })
        for (name in listOf("a.png", "b.png", "c.png")) assertEquals("/$name", File(app.filesDir, "lego/$name").readText())
        assertEquals("old", File(app.filesDir, "lego/kept.png").readText())
    }

    @Test
    fun ttlPurgeRemovesOnlyTheOldFolder() {
        val old = File(app.filesDir, "lego/old").apply { mkdirs() }
        // Backdated two days, twice the one-day TTL passed to the purge, so only this folder's
        // content is over age.
        File(old, "x.png").apply { writeText("x") }.setLastModified(System.currentTimeMillis() - 2 * 86_400_000L)
        val fresh = File(app.filesDir, "lego/new").apply { mkdirs() }
        File(fresh, "y.png").writeText("y")

        manager.deleteFilesOverTTL("lego", 86_400_000L)
        await("the old folder to go") { !old.exists() }

        assertTrue(File(fresh, "y.png").exists())
    }

    @Test
    fun deleteFoldersRemovesTheListedOnesAndEmptiedFolders() {
        File(app.filesDir, "lego/one/deep").mkdirs()
        File(app.filesDir, "lego/one/deep/a.png").writeText("a")
        val empty = File(app.filesDir, "lego/empty").apply { mkdirs() }
        File(app.filesDir, "lego/two").mkdirs()
        File(app.filesDir, "lego/two/b.png").writeText("b")

        // Only lego/one is listed; lego/empty must go too since it holds nothing, while lego/two,
        // which holds a file, stays.
        manager.deleteFolders("lego", listOf("lego/one"))
        await("the folders to go") { !File(app.filesDir, "lego/one").exists() && !empty.exists() }

        assertTrue(File(app.filesDir, "lego/two/b.png").exists())
    }
}
