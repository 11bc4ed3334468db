/*
 * Checks the bridge's WebSocket clients against the mock server, which answers every request with
 * a WebSocket upgrade. The server's end of each connection is queued. Each text it receives is
 * queued as the request path, a space, then the text. Tests read these queues with 60-second
 * timeouts. The lobby socket takes its message ids from a runtime var and its URL from UrlUtility,
 * while game-table sockets are keyed by aaid.
 */
package com.bralanor.dynamicrc.unitymodule

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.native_.UrlUtility
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lobby socket and the game-table sockets, against a local WebSocket server. */
@RunWith(RobolectricTestRunner::class)
class UnitySocketsTest : UnityHost() {
    /** What the server heard: "path text". */
    private val heard = LinkedBlockingQueue<String>()
    /**
     * Server ends in the order they opened; a test polls one to send text to the client.
     */
    private val serverSockets = LinkedBlockingQueue<WebSocket>()
    /**
     * Every server end opened, kept for closing after the test. Synchronized because onOpen runs
     * on the server's threads.
     */
    private val opened = java.util.Collections.synchronizedList(mutableListOf<WebSocket>())

    @Before
    fun serveSockets() {
        // Any path is upgraded. The request captured here labels what onMessage records for that
        // connection.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { serverSockets.add(webSocket); opened.add(webSocket) }
                override fun onMessage(webSocket: WebSocket, text: String) { heard.add("${request.path} $text") }
            })
        }
    }

    /** The server closes its ends first, so that it can shut down. */
    @After
    fun closeServerSockets() {
        // toList copies the list before iterating it; code 1000 is a normal closure.
        opened.toList().forEach { it.close(1000, null) }
        // The pause gives the close handshakes time before teardown goes on.
        Thread.sleep(300)
    }

    /**
     * server.url gives an http address; swapping the scheme gives the ws address the clients dial.
     */
    private fun wsUrl(path: String) = server.url(path).toString().replace("http:", "ws:")

    /**
     * poll returns null after 60 seconds, which becomes a readable failure.
     */
    private fun nextHeard() = heard.poll(60, TimeUnit.SECONDS) ?: throw AssertionError("the server heard nothing")

    @Test
    fun lobbySocketSaysReadyForwardsServerMessagesAndSendsUnitysMessages() {
        // With this table READY is mid 3, a heartbeat request is mid 1 and a heartbeat response is
        // mid 2.
        KrakenApplication.updateRuntimeVar("lobbysocketMsgConstant", """{"HEARTBEAT_REQ":1,"HEARTBEAT_RES":2,"READY":3}""")
        UrlUtility.lobbySocketUrl = wsUrl("/lobby")

        requestNative("initializeLobbySocket")

        unityReceives("OnLobbySocketConnected")
        // Two messages are read because READY and a heartbeat request may come in either order;
        // only READY has to be among them.
        val first = listOf(nextHeard(), nextHeard())
        assertTrue(first.toString(), first.any { it.startsWith("/lobby ") && JSONObject(it.substringAfter(' ')).getInt("mid") == 3 })
        val socket = serverSockets.poll(60, TimeUnit.SECONDS)!!
        // The mid 2 reply is sent first, and the text Unity is checked to get is the mid 40
        // message, unchanged.
        socket.send("""{"mid":2}""")
        socket.send("""{"mid":40,"tables":[7]}""")
        assertEquals("""{"mid":40,"tables":[7]}""", unityReceives("onServerMessageReceivedFromNative").result())

        requestNative("sendLobbySocketMessage", JSONObject().put("msg", """{"mid":41}"""))
        var sent: String
        // Heartbeat requests (mid 1) keep arriving, so they are skipped until Unity's message
        // shows up.
        do { sent = nextHeard() } while (sent.contains("\"mid\":1"))
        assertEquals("""/lobby {"mid":41}""", sent)

        requestNative("disconnectLobbySocket")
    }

    @Test
    fun gameTableSocketIsKeptPerTableAndAnswersHeartbeats() {
        // A small heart_beat_timer keeps the first ping prompt within the test.
        KrakenApplication.updateRuntimeVar("heart_beat_timer", 50)
        KrakenApplication.updateRuntimeVar("max_pong_interval", 5000)

        requestNative("connectGameTableSocket", JSONObject().put("url", wsUrl("/table")).put("aaid", 77))
        // OnSocketOpen carries the aaid, which tells table sockets apart.
        assertEquals(77, JSONObject(unityReceives("OnSocketOpen").result()).getLong("aaid"))

        requestNative("sendMessageToGameTableSocket", JSONObject().put("aaid", 77).put("message", "play"))
        assertEquals("/table play", nextHeard())
        serverSockets.poll(60, TimeUnit.SECONDS)!!.send("dealt")
        // The server's text comes back wrapped twice: the reply holds aaid and a data string, and
        // that string is JSON whose data field is the raw text.
        val dealt = JSONObject(unityReceives("onServerMessageReceivedFromNativeGT").result())
        assertEquals(77, dealt.getLong("aaid"))
        assertEquals("dealt", JSONObject(dealt.getString("data")).getString("data"))

        requestNative("startHeartBeatGT", JSONObject().put("aaid", 77).put("socketData", """{"type":"heartbeat","value":{"tournamentid":1}}"""))
        // The entry is path, space, ping. The first ping's id is 0.
        val ping = JSONObject(nextHeard().substringAfter(' ').trim())
        assertEquals(0, ping.getInt("id"))

        requestNative("disconnectGameTableSocket", JSONObject().put("aaid", 77))
    }
}
