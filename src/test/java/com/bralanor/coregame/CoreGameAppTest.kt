/*
 * All tests share one Robolectric KrakenApplication and the process-wide singletons it starts:
 * DeepLinkRepository, the event bus, WorkManager and the analytics DB. tearDown therefore clears
 * the deep-link data, unregisters bus modules and stops WorkManager and the DB after each test.
 * Within one test, the deep-link checks clear the repository themselves between links. Polling
 * loops with a 60-second limit cover the work that completes off the test thread.
 */
package com.bralanor.coregame

import android.content.Intent
import android.net.Uri
import android.widget.Button
import com.bralanor.pganalytics.db.PGAnalyticsDB
import com.bralanor.pgdownloader.stopWorkManagerAndAnalyticsDB
import org.robolectric.RuntimeEnvironment
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.deeplink.handler.DefaultDeepLinkHandler
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRepository
import com.bralanor.coregame.common.deeplink.repository.DeepLinkRouteType
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.sharedlogin.provider.LoginContentProvider
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import com.bralanor.dynamic_rn.rncore.ui.RNActivity
import `in`.juspay.services.HyperServices
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as the manifest starts it: KrakenApplication, the launcher and its links, the provider, the connectivity watch, the debug screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class CoreGameAppTest {
    private val app = RuntimeEnvironment.getApplication() as KrakenApplication

    @After
    fun tearDown() {
        DeepLinkRepository.clearDeepLinkData()
        KrakenApplication.eventBus.unregisterAllModules()
        stopWorkManagerAndAnalyticsDB()
    }

    /** The ZK deep-link config the server sends: "rc" routes by URL path. */
    private fun receiveDeepLinkConfig() = ZKUtil.setZKData(JSONObject().put("deepLinkConfigWithSPA", JSONObject().put("config",
        JSONObject().put("rc", JSONObject().put("/addCash", JSONObject().put("type", "ADD_CASH").put("url", "https://www.cardroom.example/rcspa/addcash"))
            .put("/myContests", JSONObject().put("type", "MYC")))
    ).toString()).toString())

    /**
     * setup() takes the activity from create through resume, so any routing it does in those
     * callbacks has happened by the time this returns.
     */
    private fun launch(intent: Intent): DeepLinkActivity =
        Robolectric.buildActivity(DeepLinkActivity::class.java, intent.setClass(app, DeepLinkActivity::class.java)).setup().get()

    @Test
    fun bootstrapSetsTheRuntimeVarsAndStartsTheModules() {
        assertEquals(2003, KrakenApplication.runtimeVars["channelId"])
        assertEquals("tpg_poker", KrakenApplication.runtimeVars["tpg_poker"])
        // The lookup uses the SHOWN action restricted to the app's own package, so it checks the
        // manifest registration of TrackNotification.
        assertTrue(app.packageManager.queryBroadcastReceivers(Intent("com.bralanor.notificationmodule.SHOWN").setPackage(app.packageName), 0)
            .any { it.activityInfo.name == "com.bralanor.coregame.common.receiver.TrackNotification" })
        // The prefetch completes asynchronously, so the test polls every 20 ms for up to 60
        // seconds instead of asserting at once.
        val end = System.currentTimeMillis() + 60_000
        while (HyperServices.lastPrefetch == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("in.juspay.hyperapi", HyperServices.lastPrefetch?.getString("service"))
    }

    @Test
    fun withoutALinkTheLauncherOpensTheHomeScreenOfTheFlavor() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(DeepLinkActivity::class.java.name, launcher.component?.className)
        val activity = launch(launcher)
        // The device opens only what its package manager resolves.
        assertEquals("com.bralanor.dynamic_rn.rncore.ui.RNActivity",
            app.packageManager.resolveActivity(shadowOf(app).nextStartedActivity, 0)?.activityInfo?.name)
        // After handing off to RNActivity the launcher activity finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksOfEachProcessorAreStoredAsTheirRouteAndAnUnknownLinkIsDiscarded() {
        // Must come before the first launch, because the web link's route type and page both come
        // from this config.
        receiveDeepLinkConfig()
        // A web link (PlayGamesUriProcessor) of the rummy brand: the route comes from the config.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardroom.example/addCash?amount=100&campaign_info=c7")))
        // The path /addCash maps to type ADD_CASH in the config.
        assertEquals(DeepLinkRouteType.ADD_CASH, DeepLinkRepository.getType())
        // The link's campaign info goes on to the inferred page.
        assertEquals("https://www.cardroom.example/rcspa/addcash?campaign_info=c7", DeepLinkRepository.getInferredUri()?.toString())
        // The full original query, amount included, is kept apart from the inferred page, which
        // carries only campaign_info.
        assertEquals("amount=100&campaign_info=c7", PreferenceManager.getInstance().queryParamsDL)
        // A route with no page keeps the link, whose campaign info is already there.
        DeepLinkRepository.clearDeepLinkData()
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardroom.example/myContests?round=3&campaign_info=c7")))
        // /myContests has no url in the config, so the inferred URI is the incoming link
        // unchanged.
        assertEquals("https://www.cardroom.example/myContests?round=3&campaign_info=c7", DeepLinkRepository.getInferredUri()?.toString())

        // The poker and fantasy brands' links, as the attribution listener hands them on.
        DeepLinkRepository.clearDeepLinkData()
        // For the poker brand only that some route is stored is checked, while the fantasy brand's
        // /addCash must map to ADD_CASH like the rummy one.
        assertTrue(DefaultDeepLinkHandler.handle(Uri.parse("https://www.card-room.example/table/7")))
        assertNotNull(DeepLinkRepository.getType())
        DeepLinkRepository.clearDeepLinkData()
        assertTrue(DefaultDeepLinkHandler.handle(Uri.parse("https://www.fantasy-league.example/addCash")))
        assertEquals(DeepLinkRouteType.ADD_CASH, DeepLinkRepository.getType())

        DeepLinkRepository.clearDeepLinkData()
        // A host that no processor accepts stores nothing, yet the activity still finishes.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.unknown.example/addCash")))
        assertFalse(DeepLinkRepository.isDeepLinkDataAvailable())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theLoginProviderServesTheSessionRows() {
        PreferenceManager.getInstance().apply {
            setUserName("alice")
            setUserId(42L)
            setString(app, "sprefLoggedInOnce", "loginChallenge", "challenge-1")
            // With a current switch-click time the query returns rows; once it is reset to 0
            // below, the same query returns null.
            setSwitchClickTime(System.currentTimeMillis())
        }
        // Registers the provider under its authority so the application's content resolver can
        // reach it.
        Robolectric.setupContentProvider(LoginContentProvider::class.java, LoginContentProvider.AUTHORITY)
        val rows = HashMap<String, String>()
        // Column 0 is read as the key and column 1 as the value, one map entry per row.
        app.contentResolver.query(Uri.parse("content://${LoginContentProvider.AUTHORITY}/session"), null, null, null, null)!!.use {
            while (it.moveToNext()) rows[it.getString(0)] = it.getString(1)
        }
        // Exactly three entries are expected, so any extra session row fails the test; the user id
        // 42L comes back as the string "42".
        assertEquals(mapOf("username" to "alice", "user_id" to "42", "loginChallenge" to "challenge-1"), rows)

        PreferenceManager.getInstance().setSwitchClickTime(0L)
        assertNull(app.contentResolver.query(Uri.parse("content://${LoginContentProvider.AUTHORITY}/session"), null, null, null, null))
    }

    /** The device's network comes and goes; the app's flag follows, and each change is stored for the clickstream. */
    @Test
    fun theConnectivityWatchFollowsTheDevicesNetwork() {
        // The default connected = true both broadcasts CONNECTIVITY_ACTION and gives the active
        // network validated internet.
        reportNetwork()
        assertTrue(ConnectionStatusReceiver.isConnected())
        reportNetwork(connected = false)
        assertFalse(ConnectionStatusReceiver.isConnected())
        val dao = PGAnalyticsDB.getInstance(app).getEventDao()
        val expected = setOf("onAvailable_method_invoked", "onLost_method_invoked")
        // The "%" pattern reads every product's events; only the two connectivity events are kept,
        // so other stored events cannot disturb the comparison.
        fun stored() = runBlocking { dao.getEventsByProduct("%") }.map { JSONObject(it.eventData!!).getString("event") }.filter { it in expected }.toSet()
        val end = System.currentTimeMillis() + 60_000
        // The events reach the DB asynchronously, so the test polls for up to 60 seconds.
        while (stored() != expected && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(expected, stored())
    }

    /** The debug screen's button opens the RN lobby. */
    @Test
    fun theTestScreensButtonOpensTheRNLobby() {
        // The debug screen is shown through setup(), then its button must start RNActivity and
        // finish the screen.
        val screen = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btn_moduleTestActivity)!!.performClick()
        assertEquals(RNActivity::class.java.name, app.packageManager.resolveActivity(shadowOf(screen).nextStartedActivity, 0)?.activityInfo?.name)
        assertTrue(screen.isFinishing)
    }
}
