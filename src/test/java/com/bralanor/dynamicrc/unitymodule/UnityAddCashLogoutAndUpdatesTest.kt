package com.bralanor.dynamicrc.unitymodule

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.upgrade.useAppUpdateManager
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.reportNetwork
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import com.bralanor.dynamicrc.unitymodule.webview.handler.JsInterfaceHandler
import com.bralanor.pgpayment.installUpiApp
import com.bralanor.pgpayment.sdk.razorpay.RPPaymentActivity
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.TimeUnit

/** Add cash, the help config, logout, Play's updates and the poker assets, through KrakenUnityBridge.requestNative as Unity calls it. */
@RunWith(RobolectricTestRunner::class)
class UnityAddCashLogoutAndUpdatesTest : UnityHost() {

    /** The last message the app posted to the page with window.postMessage. */
    private fun postedMessage(webView: WebView) =
        JSONObject(shadowOf(webView).lastLoadedUrl.substringAfter("postMessage(").substringBeforeLast(", '*')"))

    @Test
    fun addCashPageGetsTheUpiAppsAndTheUnpaidPaymentResult() {
        reportNetwork()
        installUpiApp("com.example.upi", "Example UPI")

        // Unity opens the add-cash page full screen; its creation loads the payment module.
        requestNative("UNITY_CREATE_WEBVIEW", JSONObject().put("webviewId", "ac1").put("webviewType", "FULLSCREEN")
            .put("url", "rcspa/showAddCashPage.html"))
        var intent: Intent? = null
        idleUntil { intent = nextStartedActivity(); intent?.component?.className == FullscreenWebviewActivity::class.java.name }
        val page = Robolectric.buildActivity(FullscreenWebviewActivity::class.java, intent).setup()
        var webView: WebView? = null
        idleUntil { webView = webViews(page.get().window.decorView).firstOrNull(); webView != null }

        // The page asks for the UPI apps (mid 13) and is answered with mid 14.
        val android = shadowOf(webView).getJavascriptInterface("Android") as JsInterfaceHandler
        android.NativeActionHandler(13, """{"gateway":"Razorpay"}""")
        idleUntil { shadowOf(webView).lastLoadedUrl.orEmpty().contains("\"type\":14") }
        val app = postedMessage(webView!!).getJSONObject("data").getJSONArray("upiApps").getJSONObject(0)
        assertEquals("Example UPI", app.getString("name"))
        assertEquals("com.example.upi", app.getString("packageName"))

        // The page starts a Razorpay payment (mid 15); the checkout's unpaid answer comes back
        // through the page's activity result, and the page is told with mid 16.
        server.enqueue(MockResponse().setBody("""{"id":"rp_1","orderId":"o2","merchantKey":"key","amount":100,"currency":"INR"}"""))
        server.enqueue(MockResponse().setBody("""{"isSuccess":false,"errorCode":"PAYMENT_FAILED"}"""))
        val paymentData = JSONObject().put("amount", 100).put("gatewayName", "Razorpay").put("upiApp", "com.example.upi")
            .put("vpaId", "user@upi").put("addCashSource", "lobby").put("addCashSourceId", "7")
            .put("initPaymentHttpRequestData", JSONObject().put("headers", JSONObject().put("X-FT-Initiation-Point", "addcash").put("X-FT-Initiation-UUID", "123")))
        android.NativeActionHandler(15, JSONObject().put("gateway", "Razorpay").put("paymentType", 1)
            .put("paymentData", paymentData.toString()).toString())
        var checkout: Intent? = null
        idleUntil { checkout = shadowOf(page.get()).nextStartedActivityForResult?.intent; checkout?.component?.className == RPPaymentActivity::class.java.name }
        val rp = Robolectric.buildActivity(RPPaymentActivity::class.java, checkout).setup().get()
        shadowOf(page.get()).receiveResult(checkout, shadowOf(rp).resultCode, shadowOf(rp).resultIntent)
        idleUntil { shadowOf(webView).lastLoadedUrl.orEmpty().contains("\"type\":16") }
        val result = postedMessage(webView!!).getJSONObject("data")
        assertEquals(0, result.getInt("success"))
        assertEquals("o2", result.getString("orderId"))
    }

    @Test
    fun lobbyLoadedFetchesTheHelpConfigForUnity() {
        reportNetwork()
        UrlUtility.my11circleUrl = server.url("/").toString().trimEnd('/')
        server.enqueue(MockResponse().setBody("""{"payload":"help-config"}"""))

        requestNative("onLobbyLoaded")

        val request = server.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("/api/hms/v1/getHelpConfig", request.path)
        assertEquals("""{"featureList":["lobby"]}""", request.body.readUtf8())
        assertEquals("help-config", unityReceives("onFantasyLobbyHMSDataReceived").result())

        // The loaded lobby brought back with a new intent (a deep link; a switch may leave keys null)
        // has its follow-ups run again.
        server.enqueue(MockResponse().setBody("""{"payload":"help-config"}"""))
        unity.newIntent(Intent().putExtra("deepLinkData", null as String?))
        assertEquals("/api/hms/v1/getHelpConfig", server.takeRequest(60, TimeUnit.SECONDS)!!.path)
        assertFalse(unity.get().intent.hasExtra("deepLinkData"))
    }

    @Test
    fun logoutPostsToTheServerAndTellsUnity() {
        reportNetwork()
        server.enqueue(MockResponse().setBody("""{"status":"loggedOut"}"""))

        requestNative("doLogout", JSONObject().put("url", "api/logout"))

        val request = server.takeRequest(60, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/api/logout", request.path)
        assertEquals("true", JSONObject(unityReceives("doLogout").result()).getString("logoutStatus"))
    }

    @Test
    fun playStoreUpdateErrorTellsUnityNoUpdateIsAvailable() {
        // This build's flavor (poker_primary) skips checkForUpdate; the Play update error path is Unity's.
        requestNative("sendPlayStoreUpdateError", JSONObject().put("errorMessage", "Install failed"))
        assertEquals("Install failed", JSONObject(unityReceives("noUpdateAvailable").getString("payload")).getString("errorMessage"))
    }

    @Test
    fun playUpdateJourneyAsksToInstallADownloadedUpdate() {
        // A flexible update that Play downloaded in an earlier session.
        val play = FakeAppUpdateManager(RuntimeEnvironment.getApplication()).apply {
            setUpdateAvailable(2)
            startUpdateFlowForResult(appUpdateInfo.result, AppUpdateType.FLEXIBLE, unity.get(), 11)
            userAcceptsUpdate(); downloadStarts(); downloadCompletes()
        }
        useAppUpdateManager(play)
        try {
            // As the upgrade router starts it for Unity's checkForUpdate on a Play Store build.
            KrakenUnityBridge.unityGameController.invokeGooglePlayAppUpdateJourney("lobby")
            idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { play.isInstallSplashScreenVisible }
        } finally {
            useAppUpdateManager(null)
        }
    }

    @Test
    fun pokerAssetsAreFetchedAndSwitchToReverieOpensReactNative() {
        // Unity has the poker assets fetched ahead of a switch to poker, and hears how the download stands.
        requestNative("downloadPokerAssets")
        val download = JSONObject(unityReceives("START_UNITY_ASSETS_DOWNLOAD").result())
        assertEquals(GameTypeEnum.POKER.gameID, download.getInt("gameId"))
        assertEquals(0, download.getInt("status"))

        requestNative("switchToReverieApp", JSONObject().put("data", JSONObject().put("initiation_point", "lobby").put("toggleCount", 2).toString()))
        idleUntil { true }
        assertNotNull(nextStartedActivity())
    }
}
