/*
 * Drives the Unity bridge the way the Unity player would: each test sends a method name with JSON
 * arguments through requestNative, then checks what comes back. That is a callback Unity receives,
 * an Android side effect, or the request the mock server recorded. The side effects checked are a
 * started Activity, a logged Firebase event, the loader's visibility or the player's
 * configuration. Callbacks are named after the request with a "_cb" suffix, or with a fixed name
 * such as onServerMessageReceivedFromNative. The lobby activity, the mock server and the helpers
 * that send, receive and wait are not declared in this class.
 */
package com.bralanor.dynamicrc.unitymodule

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.children
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.reportNetwork
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Unity's config, session, HTTP, navigation and store calls through KrakenUnityBridge.requestNative, as Unity calls it. */
@RunWith(RobolectricTestRunner::class)
class UnityJobsTest : UnityHost() {

    @Test
    fun configAnswersWhatsappAndFiresFirebaseEvents() {
        requestNative("isWhatsappInstalled")
        // The payload field is itself a JSON string, so it is parsed twice. The Robolectric device
        // has no such package installed, so false is the expected answer.
        assertFalse(JSONObject(unityReceives("isWhatsappInstalled_cb").getString("payload")).getJSONObject("result").getBoolean("isWhatsappInstalled"))

        // eventData's keys become the event's parameters, so tab=cash is read back as a string
        // parameter.
        requestNative("FIRE_FIREBASE_EVENTS", JSONObject().put("eventName", "lobby_seen").put("eventData", JSONObject().put("tab", "cash")))
        // last() takes the most recent event, so events logged earlier in the run do not matter.
        val event = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.last()
        assertEquals("lobby_seen", event.name)
        assertEquals("cash", event.params.getString("tab"))
    }

    @Test
    fun sessionVarsAreKeptAndAnswered() {
        KrakenApplication.clearSessionVars()  // as a login starts the user's session
        requestNative("setUserSessionVar", JSONObject().put("key", "tableTheme").put("value", "green"))
        requestNative("getUserSessionVarsJson")
        // data is one flat string of key=value pairs, so a contains check is used instead of
        // parsing.
        assertTrue(JSONObject(unityReceives("getUserSessionVarsJson_cb").result()).getString("data").contains("tableTheme=green"))
    }

    @Test
    fun httpForUnityPostsToTheServerAndAnswersItsCallback() {
        reportNetwork()
        // One queued response answers the one POST; its body is what Unity should find in
        // responseString.
        server.enqueue(MockResponse().setBody("""{"balance":120}"""))

        // The url is relative and is resolved against the mock server's base, so it arrives at
        // /api/balance. postData is sent as the raw body.
        requestNative("postDataAsync", JSONObject().put("url", "api/balance").put("postData", """{"user":7}""")
            .put("contentType", "application/json").put("callbackID", 12))

        // takeRequest blocks up to 60 seconds for the asynchronous POST; the !! turns a timeout's
        // null into a failure.
        val request = server.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/api/balance", request.path)
        assertEquals("""{"user":7}""", request.body.readUtf8())
        val reply = JSONObject(unityReceives("postDataAsync_cb").result())
        assertTrue(reply.getString("responseString").contains("balance"))
        // The answer names Unity's callback, so Unity's waiting call gets it.
        assertEquals(12, reply.getInt("callbackID"))
    }

    /** The server answers Unity's call with the downtime header, and the site's full-screen downtime page opens. */
    @Test
    fun theDowntimeHeaderOpensTheFullScreenDowntimePage() {
        reportNetwork()
        server.enqueue(MockResponse().addHeader("downtime", "true").setBody("{}"))
        requestNative("getDataSync", JSONObject().put("url", "api/balance"))
        var started: Intent? = null
        // The Activity starts only after the response is handled off the test thread, so the wait
        // repeats until an intent is recorded. The lambda keeps it in started because it must
        // return a Boolean.
        idleUntil { started = nextStartedActivity(); started != null }
        val page = started!!
        assertEquals(FullscreenWebviewActivity::class.java.name, page.component?.className)
        // The downtime page (its webview id 1234) shows the app's site.
        assertEquals("1234", page.getStringExtra("id"))
        // The page's url begins at the mock server's root, which the app under test uses as its
        // site.
        assertTrue(page.getStringExtra("url")!!.startsWith(server.url("/").toString()))
    }

    @Test
    fun navigationOpensTheDialerAndShowsTheLoader() {
        // mobileNumber becomes a tel: URI on an ACTION_DIAL intent.
        requestNative("callRelationshipManager", JSONObject().put("mobileNumber", "5550100"))
        idleUntil { true }
        val intent = nextStartedActivity()!!
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:5550100", intent.dataString)

        // A plain loader over the player, from Unity's startLoading to its stopLoading.
        val loader = unity.get().findViewById<ViewGroup>(android.R.id.content)!!.children.filterIsInstance<ProgressBar>().single()
        requestNative("startLoading")
        assertEquals(View.VISIBLE, loader.visibility)
        requestNative("stopLoading")
        assertEquals(View.GONE, loader.visibility)
    }

    @Test
    fun aConfigurationChangeReachesThePlayerAndKeepsTheLobby() {
        val lobby = unity.get()
        // The copy keeps the current configuration and only turns the orientation to landscape.
        unity.configurationChange(Configuration(lobby.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })

        // assertSame shows the activity was not recreated by the change.
        assertSame(lobby, unity.get())
        // The UnityPlayer must be a direct child of the content view and must hold the landscape
        // configuration it was handed.
        val player = lobby.findViewById<ViewGroup>(android.R.id.content)!!.children.filterIsInstance<UnityPlayer>().single()
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, player.configuration.orientation)
    }

    @Test
    fun storeRedirectOpensTheAppsListing() {
        requestNative("redirectToPlayStoreApp")
        idleUntil { true }
        val intent = nextStartedActivity()!!
        // The store URI is built from the app's own package name, so the listing opened is this
        // app's.
        assertEquals("market://details?id=${RuntimeEnvironment.getApplication().packageName}", intent.dataString)
    }
}
