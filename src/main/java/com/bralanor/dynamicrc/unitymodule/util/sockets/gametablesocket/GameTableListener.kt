package com.bralanor.dynamicrc.unitymodule.util.sockets.gametablesocket

import org.json.JSONObject

/**
 * What a game-table socket adapter reports to: {"action", "aaid", ...} objects for its table.
 */
interface GameTableListener {
    fun onResponse(data: JSONObject)
}
