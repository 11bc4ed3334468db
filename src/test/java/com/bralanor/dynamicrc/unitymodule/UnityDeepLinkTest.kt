package com.bralanor.dynamicrc.unitymodule

import android.content.Intent
import android.net.Uri
import com.bralanor.coregame.common.deeplink.DeepLinkActivity
import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.coregame.reportNetwork
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A link tapped while the Unity lobby is on top is routed to Unity. A class of its own: the app's
 * stream of links lives once per process and is ended when its last screen closes.
 */
@RunWith(RobolectricTestRunner::class)
class UnityDeepLinkTest : UnityHost() {

    @Test
    fun aLobbyLinkWithABareFlagReachesUnityWithTheFlag() {
        reportNetwork()
        UrlUtility.my11circleUrl = server.url("/").toString().trimEnd('/')
        // The ZK deep-link config; the site's home page is no configured route, so its link is the lobby's.
        ZKUtil.setZKData(JSONObject().put("deepLinkConfigWithSPA", JSONObject().put("config", JSONObject().put("rc", JSONObject())).toString()).toString())
        Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardroom.example/?dl=tables&promo"))).setup()

        // The lobby's load routes the stored link to Unity.
        requestNative("onLobbyLoaded")
        val link = JSONObject(unityReceives("HandleDeeplink").result())
        assertEquals("tables", link.getString("DEEPLINK_NAME"))
        assertEquals("", JSONObject(link.getString("DATA")).getString("promo"))
    }
}
