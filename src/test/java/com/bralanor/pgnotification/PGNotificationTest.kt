/*
 * Runs the notification module as the app sets it up, under KrakenApplication. FCM-style data
 * intents go straight to FirebaseFCMService, and the test inspects what the shadow
 * NotificationManager shows. It checks channel, texts and style, and the content intent that
 * resolves to DeepLinkActivity with the landing URL. It also checks the SHOWN broadcast to
 * TrackNotification, the single analytics POST that follows it and the SWIPED delete intent.
 * Further cases cover override by priority, the image fallback and a non-numeric priority that
 * shows nothing. A local MockWebServer answers the analytics calls, and its URL is set in setUp
 * before any message arrives.
 */
package com.bralanor.pgnotification

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.receiver.TrackNotification
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.pgdownloader.stopWorkManagerAndAnalyticsDB
import com.bralanor.pgnotification.services.FirebaseFCMService
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Notifications under the app's own setup: KrakenApplication registers the module with the poker build's configuration. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class PGNotificationTest {
    companion object {
        /**
         * The query string checks that the landing URL is kept whole, both as the intent's data
         * and as its extra.
         */
        const val LANDING = "https://pokergame.example/promo?x=1"
    }

    private val app = RuntimeEnvironment.getApplication()
    // TrackNotification reports what it hears to the app's analytics URL, which points at this machine.
    private val analytics = MockWebServer().apply { (dispatcher as QueueDispatcher).setFailFast(MockResponse().setBody("{}")) }
    /**
     * Read afresh on each access, so it reflects every notification posted or cancelled so far.
     */
    private val shownNotifications: List<Notification>
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        analytics.start()
        // Set for each test, since the server gets a new port each time it starts.
        UrlUtility.newAnalyticsUrl = analytics.url("/trackdata").toString()
    }

    @After
    fun tearDown() {
        KrakenApplication.eventBus.unregisterAllModules()
        stopWorkManagerAndAnalyticsDB()
        analytics.shutdown()
    }

    /** Hands a data message to the service the way FCM's receiver does; returns its message id. */
    private fun receive(vararg data: Pair<String, String>): String {
        // A new random id per message lets each test match notifications and broadcasts to the
        // message that caused them.
        val id = UUID.randomUUID().toString()
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", id)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        // A new service instance per message. The tests read notifications straight after this
        // call, so they expect the notification to be shown by the time handleIntent returns.
        Robolectric.buildService(FirebaseFCMService::class.java).create().get().handleIntent(intent)
        return id
    }

    @Test
    fun dataMessageShowsANotificationThatOpensTheDeepLink() {
        val id = receive("title" to "Big win", "message" to "Play now", "landing" to LANDING, "channelId" to "offers", "priority" to "2")

        val notification = shownNotifications.single()
        assertEquals("offers", notification.channelId)
        assertEquals("Big win", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Play now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // With no image, the message also fills the big-text style.
        assertEquals("Play now", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val open = shadowOf(notification.contentIntent).savedIntent
        // Resolving through the package manager checks where the intent actually leads, not just
        // how it is addressed.
        assertEquals(DeepLinkActivity::class.java.name, app.packageManager.resolveActivity(open, 0)?.activityInfo?.name)
        assertEquals(Uri.parse(LANDING), open.data)
        assertEquals(LANDING, open.getStringExtra("landing"))
        assertEquals("PN", open.getStringExtra("dl_source_of_invocation"))
        assertEquals(id, open.getStringExtra("notification_id"))

        val shown = shadowOf(app).broadcastIntents.single()
        assertEquals("com.bralanor.notificationmodule.SHOWN", shown.action)
        assertEquals(TrackNotification::class.java.name, shown.component?.className)
        assertEquals(id, shown.getStringExtra("NOTIFICATION_ID"))
        // TrackNotification hears it and posts the batch to the analytics URL, once.
        shadowOf(Looper.getMainLooper()).idle()
        // The POST may come later, so the test waits up to 60 s; the first batch event's id names
        // the shown event.
        val track = analytics.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("POST", track.method)
        assertEquals("pushNotification/shown", JSONObject(track.body.readUtf8()).getJSONArray("batchEvents").getJSONObject(0).getString("id"))
        // A second request within 300 ms would mean the shown event was reported twice.
        assertNull(analytics.takeRequest(300, TimeUnit.MILLISECONDS))
        val swiped = shadowOf(notification.deleteIntent).savedIntent
        assertEquals("com.bralanor.notificationmodule.SWIPED", swiped.action)
        assertEquals(TrackNotification::class.java.name, swiped.component?.className)
    }

    @Test
    fun overrideCancelsOnlyNotificationsOfLowerOrEqualPriority() {
        val first = receive("title" to "first", "priority" to "2")
        // The override has priority 1 while first has 2, and first is expected to stay. So an
        // override removes only notifications whose priority number is at most its own.
        val second = receive("title" to "second", "priority" to "1", "override" to "1", "landing" to LANDING)
        // Each notification's swipe reports its own id; one without a landing shows too.
        assertEquals(mapOf("first" to first, "second" to second), shownNotifications.associate {
            it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to shadowOf(it.deleteIntent).savedIntent.getStringExtra("NOTIFICATION_ID")
        })

        // Priority 2 with override removes both first (2 ≤ 2) and second (1 ≤ 2), which leaves
        // only third.
        receive("title" to "third", "priority" to "2", "override" to "1", "landing" to LANDING)
        assertEquals("third", shownNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun imageMessageShowsTheBigPictureAndAFailedOrUnreachableImageFallsBackToBigText() {
        // A 4x4 PNG encoded in memory and served as the image body.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Responses go out in order: 404 for the first message, then the PNG for the second. use{}
        // shuts the server down after both, so each image fetch must be finished by the time
        // receive returns.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(404))
            server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
            receive("title" to "missing", "message" to "text", "image" to server.url("/gone.png").toString(), "landing" to LANDING)
            receive("title" to "picture", "message" to "text", "image" to server.url("/pn.png").toString(), "landing" to LANDING)
        }
        // Nothing listens on port 1: the connection is refused, and the notification still shows, as text.
        receive("title" to "unreachable", "message" to "text", "image" to "http://127.0.0.1:1/x.png", "landing" to LANDING)
        // EXTRA_TEMPLATE holds the class name of the style the builder used.
        val templates = shownNotifications.associate {
            it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to it.extras.getString(Notification.EXTRA_TEMPLATE)
        }
        assertEquals("android.app.Notification\$BigTextStyle", templates["missing"])
        assertEquals("android.app.Notification\$BigPictureStyle", templates["picture"])
        assertEquals("android.app.Notification\$BigTextStyle", templates["unreachable"])
    }

    @Test
    fun messageWithANonNumericPriorityShowsNothing() {
        // A non-numeric priority drops the message before anything is shown or broadcast, so there
        // is neither a notification nor a SHOWN broadcast.
        receive("title" to "bad", "priority" to "high", "landing" to LANDING)

        assertTrue(shownNotifications.isEmpty())
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
    }
}
