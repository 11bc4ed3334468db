/*
 * Builds a Cookie request header from name=value pairs supplied by a data source, then sends the
 * request on through the OkHttp chain. The data source is set after construction with
 * setDataSource. Until then, or while its map is empty, requests pass through unchanged. Each map
 * value is parsed as a Set-Cookie style string, and only its first cookie's name and value are
 * kept.
 */
package com.bralanor.pgnetwork.interceptor

import com.bralanor.pgnetwork.utils.DebugLog
import java.net.HttpCookie
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AddCookiesInterceptor() : Interceptor {

    interface DataSource {
        fun getCookieMap(): ConcurrentHashMap<String, String>
    }

    /**
     * Nullable and read again on every intercept call, so a source set later applies to the next
     * request.
     */
    private var dataSource: DataSource? = null

    fun setDataSource(dataSource: DataSource) {
        this.dataSource = dataSource
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        DebugLog.debug("cookieMethod", "AddCookiesInterceptor-intercept")
        // Pairs accumulate with a trailing separator, e.g. entries "a=1; Path=/" and "b=2" give
        // "a=1; b=2; ".
        var finalCookie = ""

        val builder: Request.Builder

        try {
            val url = chain.request().url
            DebugLog.debug("hostAdd", url.host)
            builder = chain.request().newBuilder()

            val cookieMapData: MutableMap<String, String>? = dataSource?.getCookieMap()

            if (cookieMapData != null && cookieMapData.isNotEmpty()) {
                DebugLog.debug("cookieMethod", "cookie not empty")

                for (entry in cookieMapData.entries) {
                    DebugLog.error("cookieEntry", "intercept :: Cookie Entry is :: $entry")
                    try {
                        // HttpCookie.parse throws on a malformed value; the inner catch drops only
                        // that entry and keeps the rest.
                        val cookies = HttpCookie.parse(entry.value)
                        val cookieValue = cookies[0].name + '=' + cookies[0].value + "; "
                        DebugLog.error("cookieValue", "intercept :: CookieValue is :: $cookieValue")
                        finalCookie += cookieValue
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                DebugLog.debug("finalCookie", finalCookie)
                builder.addHeader("Cookie", finalCookie)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure before proceeding, such as the data source throwing, sends the original
            // request with no added Cookie header.
            return chain.proceed(chain.request().newBuilder().build())
        }

        // Failures from later interceptors or the network are logged and rethrown, not retried.
        return try {
            chain.proceed(builder.build())
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}
