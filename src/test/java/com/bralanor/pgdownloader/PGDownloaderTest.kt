/*
 * Exercises the downloader module's download, unzip and load requests over an event bus, with a
 * fresh WorkManager and mock server for each test. Each request goes from the caller to the
 * downloader and is answered under the request's name plus Done. The caller collects the replies.
 * The download helper turns the main looper until a reply's status is SUCCEEDED or FAILED. The
 * download tests check the files written under filesDir, the progress replies and the hash map
 * kept in shared preferences. The unzip tests build an archive on disk, and the load test copies a
 * native library from the running JVM.
 */
package com.bralanor.pgdownloader

import com.bralanor.pgdownloader.DownloaderTestSupport.await
import com.bralanor.pgdownloader.communication.DownloaderCommunicationController
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.facebook.soloader.SoLoader
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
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
class PGDownloaderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private val server = MockWebServer()
    private lateinit var caller: CallerModule
    private lateinit var downloader: DownloaderCommunicationController

    @Before
    fun setUp() {
        // Done first, so WorkManager and a validated network exist before the downloader is
        // created.
        DownloaderTestSupport.startWorkManager(app)
        server.start()
        downloader = DownloaderCommunicationController(app, "worker", bus)
        caller = CallerModule().also { bus.register(it) }
    }

    @After
    fun tearDown() {
        bus.unregisterAllModules()
        DownloaderTestSupport.stop(downloader)
        server.shutdown()
    }

    /**
     * For example, download is answered as downloadDone on the caller's type.
     */
    private fun post(name: String, payload: JSONObject) =
        bus.postEvent(PGEvent(EventInfo(name, "downloader"), payload.toString(), EventInfo("${name}Done", "caller")))

    private fun replies() = caller.replies.map { JSONObject(it.payloadInfo) }

    /**
     * Sends all files in one requestArray. Once a final reply has arrived, it returns every reply,
     * the running ones included.
     */
    private fun download(vararg files: JSONObject, autoUpdate: Boolean = false): List<JSONObject> {
        post("download", JSONObject().put("requestArray", JSONArray(files.toList())).put("autoUpdateEnabled", autoUpdate))
        // Turning the main looper delivers the work's updates as replies.
        await("the final reply") { replies().any { it.optJSONObject("result")?.optString("status") in setOf("SUCCEEDED", "FAILED") } }
        return replies()
    }

    /**
     * fileSource is the server's URL for the same relative path as fileDest. The server hands out
     * its queued responses in request order, whatever the path.
     */
    private fun file(id: String, dest: String, hash: String) = JSONObject().put("downloadId", id)
        .put("fileSource", server.url("/$dest")).put("fileDest", dest).put("fileHash", hash)

    @Test
    fun downloadWritesTheFilesRepliesProgressAndRecordsTheHashes() {
        // 50 000 bytes at 10 000 per 200 ms take about one second, long enough for a RUNNING
        // progress reply.
        server.enqueue(MockResponse().setBody("a".repeat(50_000)).throttleBody(10_000, 200, TimeUnit.MILLISECONDS))
        server.enqueue(MockResponse().setBody("second file"))

        val replies = download(file("one", "assets/one.bin", "md5-one"), file("two", "assets/two.txt", "not-its-md5"), autoUpdate = true)

        assertTrue(replies.all { it.getBoolean("isSuccess") })
        // Progress must be between 1 and 100, so a reply with progress 0 alone would not pass.
        assertTrue(replies.any { it.getJSONObject("result").getString("status") == "RUNNING" && it.getJSONObject("result").getInt("progress") in 1..100 })
        assertEquals("downloadDone", caller.replies.last().eventData.name)
        // workerResult is a JSON string inside result, with one entry per file.
        val results = JSONArray(replies.last().getJSONObject("result").getString("workerResult"))
        assertEquals(listOf(true, true), (0 until 2).map { results.getJSONObject(it).getBoolean("isDownloaded") })
        // fileDest is relative to filesDir.
        assertEquals("a".repeat(50_000), File(app.filesDir, "assets/one.bin").readText())
        assertEquals("second file", File(app.filesDir, "assets/two.txt").readText())
        // The md5 is recorded as the caller gave it, a wrong one too: the downloader does not check it.
        val recorded = JSONObject(app.getSharedPreferences("DOWNLOADER_SP", 0).getString("DOWNLOADED_FILE_MAP", "")!!)
        assertEquals("md5-one", recorded.getString("one"))
        assertEquals("not-its-md5", recorded.getString("two"))
    }

    @Test
    fun fileTheServerRefusesIsReportedNotDownloaded() {
        server.enqueue(MockResponse().setResponseCode(404))

        // With saveInTempFilePreDownload set, the check below also covers the _temp name beside
        // the destination.
        val replies = download(file("gone", "assets/gone.bin", "").put("saveInTempFilePreDownload", true))

        // The failed file yields only one reply, the final one.
        assertEquals(1, replies.size)
        val result = JSONArray(replies.single().getJSONObject("result").getString("workerResult")).getJSONObject(0)
        assertFalse(result.getBoolean("isDownloaded"))
        assertFalse(File(app.filesDir, "assets/gone.bin").exists() || File(app.filesDir, "assets/gone.bin_temp").exists())
    }

    @Test
    fun unknownControllerIsRepliedAsAnError() {
        // There is no wait: the error reply for an unknown controller is expected by the time
        // postEvent returns.
        post("download", JSONObject().put("requestArray", JSONArray().put(file("x", "x", ""))).put("controller", "carrier-pigeon"))

        val reply = replies().single()
        assertFalse(reply.getBoolean("isSuccess"))
        assertEquals("DOWNLOAD_CONTROLLER_ERROR", reply.getString("errorCode"))
    }

    /**
     * A null text writes an empty entry, used for directory names ending in a slash.
     */
    private fun zip(vararg entries: Pair<String, String?>) = File(app.filesDir, "pack.zip").also { zip ->
        ZipOutputStream(zip.outputStream()).use { out ->
            for ((name, text) in entries) {
                out.putNextEntry(ZipEntry(name))
                text?.let { out.write(it.toByteArray()) }
                out.closeEntry()
            }
        }
    }

    @Test
    fun unzipUnpacksTheArchive() {
        val dest = File(app.filesDir, "unpacked")
        // The archive holds a directory entry, a file inside it and a top-level file. fileDest
        // here is an absolute path under filesDir.
        post("unzip", JSONObject().put("fileSource", zip("dir/" to null, "dir/a.txt" to "alpha", "b.txt" to "beta").path).put("fileDest", dest.path))

        // Unzip answers with result as a plain string and needs no wait.
        assertEquals("SUCCEEDED", replies().single().getString("result"))
        assertEquals("alpha", File(dest, "dir/a.txt").readText())
        assertEquals("beta", File(dest, "b.txt").readText())
    }

    @Test
    fun unzipRefusesAnEntryOutsideTheTarget() {
        val dest = File(app.filesDir, "unpacked")
        // The entry ../evil.txt would resolve to filesDir/evil.txt, outside unpacked.
        post("unzip", JSONObject().put("fileSource", zip("../evil.txt" to "x").path).put("fileDest", dest.path))

        assertEquals("DOWNLOAD_SECURITY_ERROR", replies().single().getString("errorCode"))
        assertFalse(File(app.filesDir, "evil.txt").exists())
    }

    /** A real library of this JVM is loaded from a folder; its one dependency, libc, is found where the process has it. */
    @Test
    fun loadAddsTheFolderAndLoadsTheLibrary() {
        // Takes the mapped libc path from /proc/self/maps, without its leading slash; the regex
        // matches names such as libc.so.6.
        val libc = File("/proc/self/maps").readLines().map { it.substringAfter(" /", "") }
            .first { Regex("(^|/)libc[.-][^/]*so").containsMatchIn(it) }
        // Pointing nativeLibraryDir at libc's folder lets SoLoader resolve the dependency there.
        app.applicationInfo.nativeLibraryDir = File("/$libc").parent
        SoLoader.init(app, false)
        val dir = File(app.filesDir, "so").apply { mkdirs() }
        // The copy takes the name lib plus libraryName plus .so inside fileDest.
        File(System.getProperty("java.home"), "lib/libjsig.so").copyTo(File(dir, "libjsig.so"))

        post("load", JSONObject().put("fileDest", dir.path).put("libraryName", "jsig"))

        assertEquals("SUCCEEDED", replies().single().getString("result"))
        // The library counts as loaded once the copy's path appears in the process's memory map.
        assertTrue(File("/proc/self/maps").readLines().any { it.endsWith(File(dir, "libjsig.so").path) })
    }
}
