/*
 * Gathers small JSON helpers: analytics event bodies built through NativeUtil, a Bundle copied
 * into a JSONObject, the network type delegated to RouterUtility, and plain field reads from the
 * poker launch payload.
 */
package com.bralanor.coregame.common.utility.json

import android.content.Context
import android.os.Bundle
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.general.RouterUtility
import org.json.JSONObject

/** JSON helpers: analytics event bodies, bundles as JSON and the poker launch payload's fields. */
object JsonUtility {
    /** An analytics event body without the ajax fields of NativeUtil.getStringifyJson. */
    fun getStringifyJsonModified(
        event: String?, id: String?, metadata: String?, selectedItem: String?, timestamp: String?, url: String?
    ): String = NativeUtil.getStringifyJson(event, null, null, null, null, id, metadata, selectedItem, timestamp, url)

    fun convertBundleToJson(bundle: Bundle?): JSONObject {
        val json = JSONObject()
        // JSONObject.wrap turns collections, arrays and maps into JSON values and gives null for a
        // value it cannot wrap, and put with null then drops that key. A null bundle yields an
        // empty object.
        bundle?.keySet()?.forEach { key -> json.put(key, JSONObject.wrap(bundle.get(key))) }
        return json
    }

    fun getNetworkType(context: Context): String = RouterUtility.getNetworkType(context)

    /**
     * These getters use optString, so a missing key returns "" instead of throwing, and a
     * non-string value comes back as its text.
     */
    fun getBalance(payload: JSONObject): String = payload.optString("balance")

    fun getLandingPage(payload: JSONObject): String = payload.optString("landingPage")

    fun getInviteCode(payload: JSONObject): String = payload.optString("inviteCode")

    fun getWebUrl(payload: JSONObject): String = payload.optString("webUrl")
}
