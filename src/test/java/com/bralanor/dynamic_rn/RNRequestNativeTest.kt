package com.bralanor.dynamic_rn

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.webkit.WebView
import android.widget.Button
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.communication.DynamicFeatureCommunicator
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo.LudoWebInterface
import com.bralanor.dynamic_rn.communications.complex.routers.pc.ludo.LudoWebViewActvity
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.RNCommunicationModule
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import com.bralanor.dynamic_rn.rncore.ui.RNExceptionActivity
import com.bralanor.pgdownloader.DownloaderTestSupport
import com.bralanor.pgnotification.ShadowFirebaseMessaging
import com.google.firebase.analytics.FirebaseAnalytics
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

/** JavaScript's requestNative calls and what the app answers or opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class, shadows = [ShadowFirebaseMessaging::class])
class RNRequestNativeTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        RNHost.tearDown()
        server.shutdown()
    }

    private fun host(): Pair<RNActivity, RNCommunicationModule> {
        val rn = RNHost.launch().get()
        return rn to RNHost.module(rn)
    }

    /**
     * A link that opened the app waits in the lobby until JS processes the login. JS gets its page, the user's
     * id is set, and the FCM token's registration is sent.
     */
    @Test
    fun aStoredLinkIsRoutedToJSWhenTheLobbyProcessesTheLogin() {
        // The ZK deep-link config maps the link's path to a fantasy (MYC) page.
        ZKUtil.setZKData(JSONObject().put("deepLinkConfigWithSPA", JSONObject().put("config", JSONObject().put("rc", JSONObject()
            .put("/contest", JSONObject().put("type", "MYC").put("url", "https://www.cardroom.example/myc/contest"))))).toString())
        // The payment module the user's id loads, and (once the app has started) its main server, are pointed at this machine.
        server.start()
        server.enqueue(MockResponse().setBody("{}"))
        UrlUtility.reverieBaseUrl = server.url("/").toString()
        val rn = RNHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardroom.example/contest?campaign_info=c3"))).get()
        UrlUtility.mrcUrl = server.url("/").toString()
        ShadowFirebaseMessaging.answer("tok-1")
        RNHost.request(RNHost.module(rn), "PROCESS_DEEP_LINK", JSONObject().put("userId", "42").toString())
        val reply = RNHost.payload(RNHost.replies("PROCESS_DEEP_LINK_CB").single())
        assertTrue(reply.getBoolean("isSuccess"))
        val result = JSONObject(reply.getString("result"))
        assertEquals(408, result.getInt("versionCode"))
        val link = JSONObject(result.getString("deepLinkData")).getJSONObject("payload")
        assertEquals("https://www.cardroom.example/myc/contest", link.getString("landingPageURL"))
        assertEquals("c3", link.getString("campaign_info"))
        assertFalse(DeepLinkRepository.isDeepLinkDataAvailable())
        assertEquals("42", FirebaseAnalytics.getInstance(RNHost.application()).userId)
        val regId = server.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("/sendRegId", regId.path)
        assertEquals(server.url("/").toString(), regId.getHeader("origin"))
    }

    /** The crash screen's relaunch button restarts the app at the launcher. */
    @Test
    fun crashScreenRelaunchesTheApp() {
        RNHost.prepareDevice()
        val screen = Robolectric.buildActivity(RNExceptionActivity::class.java,
            Intent().putExtra("stack_trace_string", "java.lang.IllegalStateException: boom")).setup().get()
        // relaunchApp ends the process after starting the launcher; the JVM running the test stays.
        val exits = mutableListOf<Int>()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit") }
        })
        try {
            runCatching { screen.findViewById<Button>(com.bralanor.coregame.dynamicRN.R.id.relaunchBtn)!!.performClick() }
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(0, exits.first())
        val restart = shadowOf(RNHost.application()).nextStartedActivity
        assertEquals(DeepLinkActivity::class.java.name, restart.component?.className)
    }

    /** The casual games router answers JS with the app's files folder, and opens the system settings. */
    @Test
    fun casualGamesRouterAnswersFilesDir() {
        val (rn, js) = host()
        RNHost.request(js, "FETCH_FILES_DIR")
        // The router answers under the event's own name.
        val reply = RNHost.payload(RNHost.replies("FETCH_FILES_DIR").single())
        assertEquals(rn.filesDir.toString(), reply.getJSONObject("result").getString("filesDir"))
        // Settings open from the application context, which takes a new task.
        for ((event, action) in listOf("OPEN_ACCESSIBILITY_SETTINGS" to Settings.ACTION_ACCESSIBILITY_SETTINGS,
                "OPEN_DEVELOPER_OPTIONS_SETTINGS" to Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)) {
            RNHost.request(js, event)
            val settings = shadowOf(RNHost.application()).nextStartedActivity
            assertEquals(action, settings.action)
            assertTrue(settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
    }

    /** LAUNCH_Ludo_GAME opens the Ludo table, whose page's LUDO_EVENT reaches JS as LUDO_GT_EVENT. */
    @Test
    fun ludoTableOpensAndPassesPageEventsToJS() {
        val (rn, js) = host()
        val launchData = JSONObject().put("dockerId", "d-7").put("currentTemplate", "{}")
            .put("activeroomid", "r-1").put("gtconfig", "{}").toString()
        RNHost.request(js, "LAUNCH_Ludo_GAME", JSONObject().put("gameIndex", 3).put("launchData", launchData).toString())
        val started = shadowOf(rn).nextStartedActivity
        assertEquals(LudoWebViewActvity::class.java.name, started.component?.className)
        val ludo = Robolectric.buildActivity(LudoWebViewActvity::class.java, started).setup().get()
        assertTrue(shadowOf(ludo.webView).lastLoadedUrl.contains("dockerId=d-7"))
        val page = shadowOf(ludo.webView).getJavascriptInterface("LudoInterface") as LudoWebInterface
        page.communicate("LUDO_EVENT", """{"move":5}""")
        val event = RNHost.emitted("NativeToJSHandler").map { JSONObject(it) }.single { it.getString("key") == "LUDO_GT_EVENT" }
        assertEquals("""{"move":5}""", event.getString("payload"))
    }

    /** launchCarrom keeps the launch data for Unity and starts it for Carrom. */
    @Test
    fun launchCarromStartsUnity() {
        val (rn, js) = host()
        RNHost.request(js, "launchCarrom", JSONObject().put("launchData", """{"room":"c1"}""").toString())
        assertEquals("""{"room":"c1"}""", KrakenApplication.getRuntimeVars()["CARROM_PAYLOAD_DATA"])
        val started = shadowOf(rn).nextStartedActivity
        assertEquals(DynamicFeatureCommunicator.unityIntent.component, started.component)
    }

    /** START_DOWNLOAD answers JS, the downloader fetches the APK from the given server, and the installer is offered it. */
    @Test
    fun startDownloadFetchesTheApk() {
        server.start()
        server.enqueue(MockResponse().setBody("APK"))
        // A device's mounted storage and its system download manager.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RNHost.application().packageManager).installPackage(
            PackageInfo().apply { packageName = "com.android.providers.downloads" })
        val (_, js) = host()
        val download = JSONObject().put("fileSource", server.url("/app.apk").toString()).put("downloadId", "d1")
        RNHost.request(js, "START_DOWNLOAD", JSONObject().put("downloadPayload", download.toString())
            .put("analyticsPayload", JSONObject().put("upgradeData", """{"target_version":"400.29"}""").toString()).toString())
        assertTrue(RNHost.payload(RNHost.replies("START_DOWNLOAD_CB").single()).getBoolean("isSuccess"))
        DownloaderTestSupport.await("APK request") { server.requestCount > 0 }
        assertEquals("/app.apk", server.takeRequest(60, TimeUnit.SECONDS)!!.path)
        // The downloader's result (START_DOWNLOAD_SUCCESS): JS hears the download complete, and the installer is started for the file.
        DownloaderTestSupport.await("progress 100 in JS") { RNHost.emitted("NativeToJSHandlerPoker").map { JSONObject(it) }
            .any { it.getString("key") == "APP_UPDATE_DOWNLOAD_PROGRESS" && JSONObject(it.getString("payload")).getInt("progress") == 100 } }
        val installer = shadowOf(RNHost.application()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("com.pokercircle.android.provider", installer.data!!.authority)
        assertEquals("APK", RNHost.application().contentResolver.openInputStream(installer.data!!)!!.reader().readText())
    }

    /** JS's DOWNLOAD_SPLASH_IMG downloads the image from the given server, stores it as PNG and keeps its URL. */
    @Test
    fun splashImageIsDownloadedAndStored() {
        server.start()
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
        val (rn, js) = host()
        val url = server.url("/splash.png").toString()
        val download = JSONObject().put("fileSource", url).put("requestArray", JSONArray().put(JSONObject()
            .put("downloadId", "s1").put("fileSource", url).put("fileDest", "splash_tmp.png")))
        RNHost.request(js, "DOWNLOAD_SPLASH_IMG", JSONObject().put("imgName", "splash.png").put("tempImgName", "splash_tmp.png")
            .put("downloadPayload", download).toString())
        val prefs = RNHost.application().getSharedPreferences("sprefLoggedInOnce", Context.MODE_PRIVATE)
        DownloaderTestSupport.await("splash URL stored") { prefs.getString("splash_image_url", null) == url }
        assertTrue(File(rn.filesDir, "splash.png").exists())
        assertFalse(File(rn.filesDir, "splash_tmp.png").exists())
    }
}
