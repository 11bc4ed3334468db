package com.bralanor.dynamicrc.unitymodule

import com.bralanor.coregame.common.utility.native_.UrlUtility
import com.bralanor.coregame.common.utility.zk.ZKUtil
import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** U1 and U2: KrakenUnityBridge as Unity calls it. */
@RunWith(RobolectricTestRunner::class)
class UnityBridgeTest : UnityHost() {

    @Test
    fun moduleRepliesReachUnityThroughItsCallback() {
        requestNative("spevent", JSONObject().put("requestArray", JSONArray().put(JSONObject()
            .put("spName", "UnityActivity").put("dataType", "string").put("action", "set").put("key", "k").put("defaultvalue", "v"))), type = "storage", callback = "onStored")
        unityReceives("onStored")
    }

    @Test
    fun syncQueriesAnswerFromNative() {
        UrlUtility.lobbySocketUrl = "ws://localhost:1/lobby"
        assertEquals("ws://localhost:1/lobby", JSONObject(requestNativeSync("GetLobbySocketURL").getString("payload")).getJSONObject("result").getString("lobbySocketUrl"))
        ZKUtil.zkConfig = """{"rc":{}}"""
        assertEquals("""{"rc":{}}""", KrakenUnityBridge.requestNativeConfigSync())
    }
}
