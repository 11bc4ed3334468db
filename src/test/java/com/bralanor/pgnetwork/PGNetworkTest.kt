/*
 * Tests the network module against a local MockWebServer. An api event carries apiType, url,
 * contentType, optional data and headerMap as JSON. The module makes the call and answers the
 * caller with a result array whose first entry holds status and a response with status_code and
 * body. replies(count) polls until that many answers have come in, and the tests then read them by
 * index. Other tests cover module-wide common headers and a cookie set by the server that is sent
 * on later calls until removecookie. A further test covers parsecookie and replicatecookie copying
 * cookies to other domains.
 */
package com.bralanor.pgnetwork

import android.webkit.CookieManager
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgnetwork.communication.NetworkCommunicationManager
import com.bralanor.pgnetwork.utils.CookieConfig
import com.bralanor.pgnetwork.utils.CookieStore
import com.bralanor.pgnetwork.utils.ReplicateUrlData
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
class PGNetworkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bus = PGEventBus()
    /**
     * Serves the enqueued responses one per request, in order, and keeps the requests for
     * takeRequest() in the same order.
     */
    private val server = MockWebServer()
    private lateinit var caller: CallerModule
    private lateinit var module: NetworkCommunicationManager

    @Before
    fun setUp() {
        server.start()
        // The host's setting: the module's base URL is this machine's server.
        module = NetworkCommunicationManager(app, server.url("/").toString(), pgEventBus = bus, isDebug = false)
        caller = CallerModule().also { bus.register(it) }
    }

    @After
    fun tearDown() {
        bus.unregisterAllModules()
        // The cookie store is obtained through getInstance and outlives the test instance, so
        // cookies are cleared here or the next test would send them.
        CookieStore.getInstance(app).clearCookies()
        server.shutdown()
    }

    private fun post(name: String, payload: JSONObject) =
        bus.postEvent(PGEvent(EventInfo(name, "network"), payload.toString(), EventInfo("${name}Result", "caller")))

    /**
     * org.json's put with a null value removes the key, so a call without data or headers sends no
     * data or headerMap field at all.
     */
    private fun api(apiType: String, path: String, data: String? = null, headers: Map<String, String>? = null) =
        post("api", JSONObject().put("apiType", apiType).put("url", server.url(path).toString())
            .put("contentType", "application/json").put("data", data).put("headerMap", headers?.let { JSONObject(it) }))

    /** Waits for the caller's replies; the module answers from its own coroutine. */
    private fun replies(count: Int): List<PGEvent> {
        val end = System.currentTimeMillis() + 60_000
        // The size is read under the list's lock while the module appends from its own thread.
        // After 60 s the loop gives up, and the assertEquals below fails with the count actually
        // seen.
        while (synchronized(caller.replies) { caller.replies.size } < count && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(count, caller.replies.size)
        // Returns a copy, so later appends do not change the list the test holds.
        return caller.replies.toList()
    }

    /**
     * Each api reply's payload wraps its outcome in the first element of a result array.
     */
    private fun apiResult(reply: PGEvent) = JSONObject(reply.payloadInfo).getJSONArray("result").getJSONObject(0)

    @Test
    fun getAndPostWithHeadersReachTheServerAndTheReplyCarriesBodyAndStatus() {
        server.enqueue(MockResponse().setBody("""{"users":[1]}"""))
        server.enqueue(MockResponse().setResponseCode(201).setBody("created"))

        // Waiting for each reply before posting the next keeps the requests, and their replies, in
        // a known order for the index reads and takeRequest() below.
        api("GET", "/api/users", headers = mapOf("X-Client" to "kraken"))
        val get = apiResult(replies(1)[0])
        api("POST", "/api/users", data = """{"name":"a"}""", headers = mapOf("X-Client" to "kraken"))
        val post = apiResult(replies(2)[1])

        val getRequest = server.takeRequest()
        assertEquals("GET", getRequest.method)
        assertEquals("/api/users", getRequest.path)
        assertEquals("kraken", getRequest.getHeader("X-Client"))
        val postRequest = server.takeRequest()
        assertEquals("POST", postRequest.method)
        assertEquals("""{"name":"a"}""", postRequest.body.readUtf8())
        // Checked with startsWith because OkHttp may append a charset to a JSON body's content
        // type.
        assertTrue(postRequest.getHeader("Content-Type")!!.startsWith("application/json"))
        assertEquals("kraken", postRequest.getHeader("X-Client"))

        // The reply is named after the callback, apiResult, set by post().
        assertEquals("apiResult", caller.replies[0].eventData.name)
        assertEquals("SUCCESS", get.getString("status"))
        assertEquals(200, get.getJSONObject("response").getInt("status_code"))
        assertEquals("""{"users":[1]}""", get.getJSONObject("response").getString("body"))
        // A non-200 success such as 201 still comes back with its own code and body.
        assertEquals(201, post.getJSONObject("response").getInt("status_code"))
        assertEquals("created", post.getJSONObject("response").getString("body"))
    }

    @Test
    fun aServerErrorIsRepliedAsErrorWithItsStatusAndBody() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("broken"))

        api("DELETE", "/api/users/1")

        val result = apiResult(replies(1)[0])
        // A 500 is still answered in the same shape, with status ERROR and the server's code and
        // body, rather than with no reply.
        assertEquals("ERROR", result.getString("status"))
        assertEquals(500, result.getJSONObject("response").getInt("status_code"))
        assertEquals("broken", result.getJSONObject("response").getString("body"))
    }

    @Test
    fun commonHeadersAreSentWhenTheRequestHasNone() {
        server.enqueue(MockResponse().setBody("ok"))
        // This request passes no headerMap of its own, which is the case the test name covers.
        module.setCommonHeader(hashMapOf("X-Common" to "1"))

        api("GET", "/common")

        replies(1)
        assertEquals("1", server.takeRequest().getHeader("X-Common"))
    }

    @Test
    fun aCookieSetByTheServerIsSentOnTheNextCallAndRemovedOnRemoveCookie() {
        server.enqueue(MockResponse().addHeader("Set-Cookie", "SSID=abc123; Path=/").setBody("login"))
        server.enqueue(MockResponse().setBody("next"))
        server.enqueue(MockResponse().setBody("after logout"))

        // Each call waits for its reply, so the cookie changes land between requests.
        api("GET", "/login")
        replies(1)
        api("GET", "/next")
        replies(2)
        post("removecookie", JSONObject())
        assertEquals("Cookies Removed", JSONObject(replies(3)[2].payloadInfo).getString("result"))
        api("GET", "/after")
        replies(4)

        // Requests come out in order: /login carries no SSID yet, /next sends the cookie set by
        // /login, and /after sends none after removecookie. Each request is expected to carry some
        // Cookie header, or the !! fails.
        assertFalse(server.takeRequest().getHeader("Cookie")!!.contains("SSID"))
        assertTrue(server.takeRequest().getHeader("Cookie")!!.contains("SSID=abc123"))
        assertFalse(server.takeRequest().getHeader("Cookie")!!.contains("SSID"))
    }

    @Test
    fun parsedCookiesAreReplicatedToTheSiblingDomains() {
        // Configured so that cookies for .mainsite.example are also written for the partner site's
        // URL.
        module.setCookieConfig(CookieConfig(replicateUrlDataList = listOf(
            ReplicateUrlData(".mainsite.example", ".partnersite.example", "https://www.partnersite.example/"))))

        // parsecookie stores the cookie for host m.mainsite.example. The replication config is
        // expected to copy it to the partner URL as well.
        post("parsecookie", JSONObject().put("cookieArray", JSONArray().put("token=t1; Domain=.mainsite.example; Path=/"))
            .put("isRememberMe", true).put("host", "m.mainsite.example"))
        replies(1)
        // replicatecookie copies only the named cookies, here token, from oldDomain to newDomain.
        // Its reply lists the rewritten strings: token=t1; Domain=.mainsite.example; Path=/
        // becomes token=t1; Domain=.thirdsite.example; Path=/.
        post("replicatecookie", JSONObject().put("oldDomain", ".mainsite.example").put("newDomain", ".thirdsite.example")
            .put("url", "https://www.thirdsite.example/").put("cookieArray", JSONArray().put("token")))

        val copies = JSONObject(replies(2)[1].payloadInfo).getString("result")
        assertEquals("[token=t1; Domain=.thirdsite.example; Path=/]", copies)
        // All three checks read the WebView CookieManager, not the module's own CookieStore.
        val jar = CookieManager.getInstance()
        assertTrue(jar.getCookie("https://m.mainsite.example/").contains("token=t1"))
        assertTrue(jar.getCookie("https://www.partnersite.example/").contains("token=t1"))
        assertTrue(jar.getCookie("https://www.thirdsite.example/").contains("token=t1"))
    }
}
