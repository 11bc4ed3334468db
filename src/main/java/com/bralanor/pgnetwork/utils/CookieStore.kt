package com.bralanor.pgnetwork.utils

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.CookieManager
import com.bralanor.pgnetwork.communication.events.ParseCookiePayload
import java.net.HttpCookie
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The cookies the servers set, one Set-Cookie line per cookie name, kept in [cookieMap] and saved in
 * the cookie preferences while "remember me" holds. Each new cookie is also put into the WebView
 * cookie jar for its host and replicated to the sibling domains that [CookieConfig] names.
 */
class CookieStore private constructor(private val context: Context) {

    private val preferences = context.getSharedPreferences(NetworkCommonData.cookies_SP_Name, Context.MODE_PRIVATE)

    val cookieMap = ConcurrentHashMap<String, String>()

    init {
        val saved = JSONObject(preferences.getString(NetworkCommonData.cookies_SP_KEY, null) ?: "{}")
        saved.keys().forEach { cookieMap[it] = saved.getString(it) }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: CookieStore? = null

        fun getInstance(context: Context): CookieStore = instance ?: synchronized(this) {
            instance ?: CookieStore(context.applicationContext ?: context).also { instance = it }
        }
    }

    /** Keeps each cookie under its name (an expired one is dropped), saves, and copies them to the WebViews. */
    fun onNewCookiesAvailable(cookies: Set<String>, host: String) {
        val webCookies = CookieManager.getInstance()
        for (header in cookies) {
            val cookie = try {
                HttpCookie.parse(header).first()
            } catch (e: Exception) {
                DebugLog.error("CookieStore", "unreadable cookie $header")
                continue
            }
            if (cookie.maxAge == 0L) cookieMap.remove(cookie.name) else cookieMap[cookie.name] = header
            webCookies.setCookie("https://$host", header)
        }
        commit()
        NetworkCommonData.cookieConfig.replicateUrlDataList
            .filter { host.endsWith(it.fromDomain.trimStart('.')) }
            .forEach {
                replicate(it.fromDomain, it.arrNewDomain ?: arrayOf(it.toDomain),
                    it.arrHostToBeReplicatedDomain ?: arrayOf(it.hostDomain), null)
            }
    }

    /** Cookies handed in by a host (e.g. after a login in a page), with the user's "remember me" choice. */
    fun parse(payload: ParseCookiePayload) {
        context.getSharedPreferences(NetworkCommonData.rememberMe_SP_Name, Context.MODE_PRIVATE).edit()
            .putBoolean(NetworkCommonData.rememberMe_SP_KEY, payload.isRememberMe).apply()
        onNewCookiesAvailable(payload.cookieArray.toSet(), payload.host)
    }

    /**
     * Copies the stored cookies (only [cookieKeys] when given) of [oldDomain] to each of [newDomains],
     * setting the i-th copy in the WebView jar for the i-th of [urls]; returns the copies.
     */
    fun replicate(oldDomain: String, newDomains: Array<String>, urls: Array<String>, cookieKeys: Array<String>?): List<String> {
        val replicated = mutableListOf<String>()
        val keys = cookieKeys?.toList() ?: cookieMap.keys.toList()
        for (key in keys) {
            val header = cookieMap[key] ?: continue
            newDomains.forEachIndexed { index, newDomain ->
                val copy = header.replace(oldDomain, newDomain, ignoreCase = true)
                CookieManager.getInstance().setCookie(urls.getOrElse(index) { urls.last() }, copy)
                replicated.add(copy)
            }
        }
        return replicated
    }

    fun clearCookies() {
        cookieMap.clear()
        CookieManager.getInstance().removeAllCookies(null)
        commit()
    }

    /** Saves the cookies, or forgets the saved ones when the user asked not to be remembered. */
    fun commit() {
        val keep = StoragePreference.getInstance(context).isRememberMe()
        preferences.edit().putString(NetworkCommonData.cookies_SP_KEY, if (keep) JSONObject(cookieMap.toMap()).toString() else "{}").apply()
    }
}
