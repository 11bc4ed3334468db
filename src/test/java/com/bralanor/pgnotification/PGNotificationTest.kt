package com.bralanor.pgnotification

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgnotification.communication.PGNotificationEventHandler
import com.bralanor.pgnotification.configuration.CommonNotificationConfig
import com.bralanor.pgnotification.configuration.NotificationConfig
import com.bralanor.pgnotification.services.FirebaseFCMService
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PGNotificationTest {
    class LinkActivity : Activity()
    class TrackReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    companion object {
        const val LANDING = "https://pokergame.example/promo?x=1"
    }

    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    private val caller = CallerModule("rn_native_callback")
    private val shownNotifications: List<Notification>
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * FirebaseApp and FCM's token store are static and outlive a test: they start again on this test's Application,
     * through the manifest's FirebaseInitProvider, which Android starts with the process and Robolectric leaves to tests.
     * The device holds the token that FCM stored at its last registration, so no test asks Google's servers for one.
     */
    @Before
    fun setUp() {
        FirebaseApp.clearInstancesForTest()
        FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|000000000000|*",
            JSONObject().put("token", "device-token-1").put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()
        ).commit()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        bus.register(caller)
    }

    @After
    fun tearDown() = bus.unregisterAllModules()

    /** The module as KrakenApplication creates it for the poker build (the RC build differs in the flags). */
    private fun startModule(rcBuild: Boolean = false) = PGNotificationEventHandler(
        notificationType = "fcm",
        notificationConfig = NotificationConfig(
            channelId = "100",
            channelName = "PokerGame",
            channelDescription = "General notifications",
            vibrationPattern = LongArray(2),
            lightsColor = 0,
            largeIcon = android.R.drawable.sym_def_app_icon,
            smallIcon = android.R.drawable.sym_def_app_icon,
            defaultNotificationMessage = "Message from pokergame.example",
            defaultNotificationSound = null,
            smallIconColor = R.color.default_icon_color
        ),
        deepLinkActivity = LinkActivity::class.java,
        notificationIconTrackingActivity = TrackReceiver::class.java,
        context = app,
        commonNotificationConfig = CommonNotificationConfig(
            tag = "UnityActivity",
            notificationIconBroadcastingEventName = "registration_id_2",
            enableNotificationIcon = rcBuild,
            showNotification = true
        ),
        eventInfo = EventInfo("FCM_TOKEN", if (rcBuild) "unity_native_callback" else "rn_native_callback"),
        eventBus = bus
    )

    /** Hands a data message to the service the way FCM's receiver does; returns its message id. */
    private fun receive(vararg data: Pair<String, String>): String {
        val id = UUID.randomUUID().toString()
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", id)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        Robolectric.buildService(FirebaseFCMService::class.java).create().get().handleIntent(intent)
        return id
    }

    @Test
    fun dataMessageShowsANotificationThatOpensTheDeepLink() {
        startModule()
        val id = receive("title" to "Big win", "message" to "Play now", "landing" to LANDING, "channelId" to "offers", "priority" to "2")

        val notification = shownNotifications.single()
        assertEquals("offers", notification.channelId)
        assertEquals("Big win", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Play now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Play now", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LinkActivity::class.java.name, open.component?.className)
        assertEquals(Uri.parse(LANDING), open.data)
        assertEquals(LANDING, open.getStringExtra("landing"))
        assertEquals("PN", open.getStringExtra("dl_source_of_invocation"))
        assertEquals(id, open.getStringExtra("notification_id"))

        val shown = shadowOf(app).broadcastIntents.single()
        assertEquals("com.bralanor.notificationmodule.SHOWN", shown.action)
        assertEquals(TrackReceiver::class.java.name, shown.component?.className)
        assertEquals(id, shown.getStringExtra("NOTIFICATION_ID"))
        val swiped = shadowOf(notification.deleteIntent).savedIntent
        assertEquals("com.bralanor.notificationmodule.SWIPED", swiped.action)
        assertEquals(TrackReceiver::class.java.name, swiped.component?.className)
    }

    @Test
    fun overrideCancelsOnlyNotificationsOfLowerOrEqualPriority() {
        startModule()
        val first = receive("title" to "first", "priority" to "2")
        val second = receive("title" to "second", "priority" to "1", "override" to "1", "landing" to LANDING)
        // Each notification's swipe reports its own id; one without a landing shows too.
        assertEquals(mapOf("first" to first, "second" to second), shownNotifications.associate {
            it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to shadowOf(it.deleteIntent).savedIntent.getStringExtra("NOTIFICATION_ID")
        })

        receive("title" to "third", "priority" to "2", "override" to "1", "landing" to LANDING)
        assertEquals("third", shownNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun imageMessageShowsTheBigPictureAndAFailedImageFallsBackToBigText() {
        startModule()
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(404))
            server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
            receive("title" to "missing", "message" to "text", "image" to server.url("/gone.png").toString(), "landing" to LANDING)
            receive("title" to "picture", "message" to "text", "image" to server.url("/pn.png").toString(), "landing" to LANDING)
        }
        val templates = shownNotifications.associate {
            it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to it.extras.getString(Notification.EXTRA_TEMPLATE)
        }
        assertEquals("android.app.Notification\$BigTextStyle", templates["missing"])
        assertEquals("android.app.Notification\$BigPictureStyle", templates["picture"])
    }

    @Test
    fun messageWithANonNumericPriorityShowsNothing() {
        startModule()
        receive("title" to "bad", "priority" to "high", "landing" to LANDING)

        assertTrue(shownNotifications.isEmpty())
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
    }

    /** Lets FCM's token task finish and its listener run on the main thread. */
    private fun awaitToken(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun fcmTokenIsPostedToTheCallbackType() {
        startModule()
        awaitToken { caller.replies.isNotEmpty() }

        val reply = caller.replies.single()
        assertEquals("FCM_TOKEN", reply.eventData.name)
        val payload = JSONObject(reply.payloadInfo)
        assertTrue(payload.getBoolean("isSuccess"))
        assertEquals("device-token-1", JSONObject(payload.getString("result")).getString("fcmToken"))
    }

    @Test
    fun rcBuildKeepsTheTokenWhereUnityReadsIt() {
        val prefs = app.getSharedPreferences("UnityActivity", Context.MODE_PRIVATE)
        startModule(rcBuild = true)
        awaitToken { prefs.contains("registration_id_2") }

        assertEquals("device-token-1", prefs.getString("registration_id_2", null))
    }
}
