/*
 * These tests drive the websocket module through the bus against a MockWebServer whose dispatcher
 * upgrades every request to a socket served by ServerSocket. The server side records each text and
 * each close it receives into the heard queue, together with its arrival time. Tests take entries
 * from that queue in order with nextHeard or poll. The module replies to callers under callback
 * names. For a connect, the callback is named after the socket, and that callback receives later
 * events for the socket such as echoed messages and disconnection. results() polls the caller's
 * replies under a callback until enough have arrived. Heartbeat tests depend on wall-clock timing,
 * so their bounds leave margins.
 */
package com.bralanor.pgwebsocket

import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgwebsocket.communication.PGWebSocketEventHandler
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PGWebSocketTest {
    private val bus = PGEventBus()
    private val server = MockWebServer()
    private lateinit var caller: CallerModule

    /** What the server heard, in order: "path text" or "path closed", with the time it arrived. */
    private val heard = LinkedBlockingQueue<Pair<String, Long>>()
    @Volatile private var answerPings = true

    /** The server's side of one socket: it echoes text and answers a heartbeat ping with the pong the module expects. */
    private inner class ServerSocket(private val path: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = Unit

        override fun onMessage(webSocket: WebSocket, text: String) {
            // The message is recorded before any answer is sent, so the test sees it even when no
            // pong follows.
            heard.add("$path $text" to System.currentTimeMillis())
            // Ordinary text is echoed back. A heartbeat is answered with classID 2097154, the
            // heartbeatResponse value that connect() sends, unless answerPings is false.
            if (!text.contains("heartbeat")) webSocket.send(text)
            else if (answerPings) webSocket.send("""{"type":"heartbeat","value":{"classID":2097154}}""")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            heard.add("$path closed" to System.currentTimeMillis())
            // Closing back with the same code completes the close handshake.
            webSocket.close(code, null)
        }
    }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Each request gets its own listener, labelled with the request path, such as "/one".
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(ServerSocket(request.path!!))
        }
        server.start()
        // The handler is not kept; it is reached only through the bus.
        PGWebSocketEventHandler(RuntimeEnvironment.getApplication(), bus)
        caller = CallerModule().also { bus.register(it) }
    }

    @After
    fun tearDown() {
        bus.unregisterAllModules()
        server.shutdown()
    }

    /** Posts as a caller does; the callback name carries the server's port, so late replies of an earlier test's sockets don't count. */
    private fun post(name: String, payload: JSONObject, callback: String) = bus.postEvent(
        PGEvent(EventInfo(name, "websocket"), payload.toString(), EventInfo("$callback@${server.port}", "caller"))
    )

    private fun connect(socketID: Int, path: String, heartbeatInterval: Long = 300, pongInterval: Long = 2000) = post(
        "connect", JSONObject().put("socketID", socketID).put("hostURL", server.url(path).toString().replace("http:", "ws:"))
            .put("msg", "").put("pongInterval", pongInterval).put("heartbeatInterval", heartbeatInterval)
            .put("heartbeatResponse", 2097154).put("connectionTimeout", 5000), "socket$socketID"
    )

    /**
     * The callback is named after the request, so the results of "sendmsg" are read under
     * "sendmsg".
     */
    private fun request(name: String, socketID: Int, msg: String? = null) =
        post(name, JSONObject().put("socketID", socketID).apply { if (msg != null) put("msg", msg) }, name)

    /** The results (or error messages) replied under a callback name, once there are at least count of them (or after 60 s). */
    private fun results(callback: String, count: Int = 1): List<String> {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            // The filter runs on a copy, because replies arrive from socket threads.
            val found = caller.replies.toList().filter { it.eventData.name == "$callback@${server.port}" }
                .map { JSONObject(it.payloadInfo).run { optString("result", optString("errorMsg")) } }
            // At the deadline, whatever has been found is returned, so the test fails on the
            // content rather than on a timeout here.
            if (found.size >= count || System.currentTimeMillis() > deadline) return found
            Thread.sleep(20)
        }
    }

    /**
     * If nothing arrives within 60 s, the !! throws.
     */
    private fun nextHeard(): String = heard.poll(60, TimeUnit.SECONDS)!!.first

    @Test
    fun twoSocketsConnectById() {
        connect(1, "/one")
        connect(2, "/two")

        assertEquals(listOf("SOCKET_ADDED"), results("socket1"))
        assertEquals(listOf("SOCKET_ADDED"), results("socket2"))
        // The two connections may reach the server in either order, hence the comparison of sets.
        assertEquals(setOf("/one", "/two"), setOf(server.takeRequest().path, server.takeRequest().path))
    }

    @Test
    fun sentMessageIsEchoedBackToTheCaller() {
        connect(1, "/one")
        assertEquals(listOf("SOCKET_ADDED"), results("socket1"))

        request("sendmsg", 1, "hello")

        assertEquals("/one hello", nextHeard())
        // The echoed text comes back under the socket's connect callback, not under "sendmsg".
        assertEquals(listOf("SOCKET_ADDED", "hello"), results("socket1", 2))
    }

    @Test
    fun heartbeatSendsItsMessageAtTheIntervalUntilStopped() {
        connect(1, "/one", heartbeatInterval = 300)
        assertEquals(listOf("SOCKET_ADDED"), results("socket1"))

        val started = System.currentTimeMillis()
        // The module adds an "id" field to the heartbeat message, counting up from 0 on each ping.
        request("startheartbeat", 1, """{"type":"heartbeat","value":{}}""")
        assertEquals(listOf("STARTING_HEARTBEAT"), results("startheartbeat"))

        val (first, firstAt) = heard.poll(60, TimeUnit.SECONDS)!!
        val (second, secondAt) = heard.poll(60, TimeUnit.SECONDS)!!
        for ((ping, id) in listOf(first to 0, second to 1)) {
            val json = JSONObject(ping.removePrefix("/one "))
            assertEquals("heartbeat", json.getString("type"))
            assertEquals(id, json.getInt("id"))
        }
        // With a 300 ms interval, the first ping should not come before about 250 ms, and pings
        // should not come closer than that or more than 2 s apart.
        assertTrue(firstAt - started >= 250)
        assertTrue(secondAt - firstAt in 250..2000)

        request("stopheartbeat", 1)
        assertEquals(listOf("STOPPING_HEARTBEAT"), results("stopheartbeat"))
        // One more ping may already have been sent when the stop arrives.
        heard.poll(150, TimeUnit.MILLISECONDS) // a ping already on its way
        // The 700 ms wait is more than two intervals, so a running heartbeat would have sent
        // something.
        assertNull(heard.poll(700, TimeUnit.MILLISECONDS))
    }

    @Test
    fun pingWithoutPongDisconnectsTheSocket() {
        answerPings = false
        // Pings every 100 ms with no pong, and the socket waits only 300 ms for a pong before the
        // module closes it.
        connect(1, "/one", heartbeatInterval = 100, pongInterval = 300)
        assertEquals(listOf("SOCKET_ADDED"), results("socket1"))

        request("startheartbeat", 1, """{"type":"heartbeat","value":{}}""")

        assertTrue(nextHeard().startsWith("/one {"))
        assertEquals("/one closed", nextHeard())
        Thread.sleep(500) // a second report would come by now
        // Exactly one SOCKET_DISCONNECTED arrives on the socket's callback.
        assertEquals(listOf("SOCKET_ADDED", "SOCKET_DISCONNECTED"), results("socket1", 2))
    }

    @Test
    fun serverGoneWithoutCloseFrameIsReportedAsDisconnected() {
        connect(1, "/one")
        assertEquals(listOf("SOCKET_ADDED"), results("socket1"))

        server.shutdown() // drops the connection; no close frame is sent

        // The lost connection is still reported as SOCKET_DISCONNECTED.
        assertEquals(listOf("SOCKET_ADDED", "SOCKET_DISCONNECTED"), results("socket1", 2))
    }

    @Test
    fun disconnectClosesOnlyTheSocketItNames() {
        connect(1, "/one")
        connect(2, "/two")
        assertEquals(listOf("SOCKET_ADDED"), results("socket1"))
        assertEquals(listOf("SOCKET_ADDED"), results("socket2"))

        request("disconnect", 1)

        assertEquals("/one closed", nextHeard())
        // The second reply on socket 1's callback is the disconnect.
        assertEquals("SOCKET_DISCONNECTED", results("socket1", 2)[1])
        // Socket 2 keeps echoing after socket 1 has been closed.
        request("sendmsg", 2, "still here")
        assertEquals("/two still here", nextHeard())
        assertEquals(listOf("SOCKET_ADDED", "still here"), results("socket2", 2))
    }

    @Test
    fun removedOrUnknownSocketIdIsAnsweredWithTheModuleError() {
        connect(1, "/one")
        assertEquals(listOf("SOCKET_ADDED"), results("socket1"))

        // remove answers SOCKET_REMOVED and also closes the socket on the server.
        request("remove", 1)
        assertEquals(listOf("SOCKET_REMOVED"), results("remove"))
        assertEquals("/one closed", nextHeard())
        request("sendmsg", 1, "hello")

        assertEquals(listOf("SOCKET_NOT_EXIST"), results("sendmsg"))
        // The message for the removed socket never reaches the server.
        assertNull(heard.poll(300, TimeUnit.MILLISECONDS))

        // A connect without hostURL is answered with an error message instead of SOCKET_ADDED.
        post("connect", JSONObject().put("socketID", 3).put("msg", ""), "nohost")
        assertEquals(listOf("PGWebsocket Exception - hostURL is missing"), results("nohost"))
    }
}
