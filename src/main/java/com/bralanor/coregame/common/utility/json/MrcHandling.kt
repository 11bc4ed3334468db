package com.bralanor.coregame.common.utility.json

import org.json.JSONObject

/**
 * One ZK "MRChandling" entry: on the page at url, the elements with these ids and classes are
 * removed, or, with a cta, the cta is used instead.
 */
class MrcHandling {
    var url: String = ""
    var cta: String = ""
    var ids: List<String> = emptyList()
    var classes: List<String> = emptyList()

    /** Reads the entry; false when it names no url. */
    fun parseJson(json: JSONObject): Boolean {
        url = json.optString("url")
        cta = json.optString("cta")
        ids = strings(json, "ids")
        classes = strings(json, "classes")
        return url.isNotEmpty()
    }

    private fun strings(json: JSONObject, key: String): List<String> {
        val array = json.optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).map { array.optString(it) }
    }
}
