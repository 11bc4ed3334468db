/*
 * Exercises the poker library's broadcast receivers after a real launch. setUp runs
 * PokerUtility.launchPoker against an auth answer from a MockWebServer, waits until the launcher
 * Intent is started, and then clears the responses the listener collected. The crash test sends
 * explicit broadcasts to CrashReceiver and checks which actions reach the listener. The install
 * test builds PokerLauncherActivity from the captured Intent and sends ACTION_PACKAGE_ADDED
 * broadcasts, first for another package and then for the poker package. tearDown resets
 * PokerSession's static fields, which outlive a test.
 */
package com.g24x7.pokerlibrary.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import com.bralanor.coregame.common.utility.poker.PokerCommunicationListener
import com.bralanor.coregame.common.utility.poker.PokerConfig
import com.bralanor.coregame.common.utility.poker.PokerUtility
import com.g24x7.pokerlibrary.activity.PokerLauncherActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import poker.bridge.PokerSession
import poker.launch.PokerConfig as PokerLibraryConfig
import pokermodel.AuthData
import java.util.concurrent.TimeUnit

/** The poker library's receivers, with PokerSession's host set as PokerUtility.launchPoker sets it after the auth call. */
@RunWith(RobolectricTestRunner::class)
class PokerReceiversTest {
    private val server = MockWebServer()
    /**
     * Each response string the listener receives, parsed into JSON; cleared at the end of setUp so
     * tests see only their own.
     */
    private val responses = mutableListOf<JSONObject>()
    private lateinit var activity: Activity
    /**
     * The Intent launchPoker started; it stays null until the auth answer has been handled.
     */
    private var launch: Intent? = null

    @Before
    fun setUp() {
        server.start()
        // Queued before the launch so the auth POST gets it; userId 42 matches the config's user
        // id and is checked later in the PAYLOAD.
        server.enqueue(MockResponse().setBody("""{"playerProfileInfo":{"userId":"42","status":1,"statusCode":0,"playerStatus":1,"balance":50.0}}"""))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val config = PokerConfig(activity, 42, "session-1", server.url("/").toString(), "127.0.0.1", "12.9", "77.5", "KA")
        PokerUtility(config).launchPoker(object : PokerCommunicationListener {
            override fun onPokerResponse(response: String) { responses.add(JSONObject(response)) }
        }, """{"balance":"50","landingPage":"lobby","inviteCode":"","webUrl":""}""")
        // takeRequest returns null after a minute with no request, which fails this check.
        assertEquals("POST", server.takeRequest(60, TimeUnit.SECONDS)?.method)
        // The auth answer comes back on the main thread once OkHttp has read it.
        for (i in 0 until 1200) {
            shadowOf(Looper.getMainLooper()).idle()
            launch = shadowOf(activity).nextStartedActivity ?: run { Thread.sleep(50); null }
            if (launch != null) break
        }
        assertEquals(PokerLauncherActivity::class.java.name, launch?.component?.className)
        // Responses from the launch itself are dropped so each test counts only its own
        // broadcasts.
        responses.clear()
    }

    @After
    fun tearDown() {
        // PokerSession's fields are static, so they are reset here to keep one test's launch from
        // leaking into the next.
        PokerSession.signal = 0
        PokerSession.commInterface = null
        server.shutdown()
    }

    private fun broadcast(intent: Intent) {
        activity.sendBroadcast(intent)
        // The idle delivers the broadcast to receivers on the main looper before the caller
        // asserts anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun crashReceiverRelaysCrashAndClose() {
        broadcast(Intent().setClassName(activity, CrashReceiver::class.java.name)
            .putExtra("eventName", "poker_app_crash").putExtra("timestamp", 1000L).putExtra("userId", "42"))
        // A crash gives two responses in order: a BI event carrying the crash's eventName and
        // userId, then the crashed notice.
        assertEquals(listOf("POKER_BI_EVENT", "POKER_APP_CRASHED"), responses.map { it.getString("action") })
        assertEquals("poker_app_crash", responses[0].getString("eventName"))
        assertEquals("42", responses[0].getString("userName"))
        assertEquals(2004003, responses[1].getInt("channelId"))

        responses.clear()
        broadcast(Intent().setClassName(activity, CrashReceiver::class.java.name).putExtra("eventName", "poker_app_closed"))
        assertEquals("POKER_APP_CLOSED", responses.single().getString("action"))

        responses.clear()
        broadcast(Intent().setClassName(activity, CrashReceiver::class.java.name).putExtra("eventName", "other"))
        // Any other eventName produces no response.
        assertEquals(0, responses.size)
    }

    @Test
    fun theLauncherWaitsForThePokerAppsInstallAndThenHandsItThePayload() {
        val launcher = Robolectric.buildActivity(PokerLauncherActivity::class.java, launch).setup().get()
        // Without the poker app installed, the launcher starts nothing and waits.
        assertNull(shadowOf(launcher).nextStartedActivity)
        broadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")))
        // An install of another package is ignored.
        assertEquals(0, responses.size)

        val poker = ComponentName(PokerLibraryConfig.getPokerPackageName(), "poker.Main")
        // Registering a launcher activity for the poker package makes it resolvable, as if the app
        // were installed.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(poker)
            addIntentFilterForActivity(poker, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // The system's broadcast, implicit, as it is sent when the poker app is installed.
        broadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PokerLibraryConfig.getPokerPackageName())))
        val bi = responses.single()
        assertEquals("poker_install_response", bi.getString("eventName"))
        assertEquals(true, bi.getBoolean("success"))
        // The install makes the host start the launcher again; building that relaunch is what
        // starts the poker app.
        val relaunch = shadowOf(activity).nextStartedActivity
        val pokerApp = shadowOf(Robolectric.buildActivity(PokerLauncherActivity::class.java, relaunch).setup().get()).nextStartedActivity
        assertEquals(poker, activity.packageManager.resolveActivity(pokerApp, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) })
        // The auth answer reaches the poker app as a serialized AuthData under PAYLOAD.
        assertEquals("42", (pokerApp.getSerializableExtra("PAYLOAD") as AuthData).playerProfileInfo.userId)

        // The wait ended with that install: the poker app's next update launches nothing.
        responses.clear()
        broadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PokerLibraryConfig.getPokerPackageName())))
        assertEquals(0, responses.size)
        // No relaunch is started either.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
