/*
 * Inspects responses coming back through the OkHttp chain and reports Set-Cookie headers and a
 * downtime flag to a listener that is held weakly. URLs containing any configured excluded
 * endpoint skip cookie reporting but are still checked for downtime. For other requests, the
 * set-cookie values are collected into a set and passed to the listener along with the request
 * host. Listener exceptions are caught so the response is still returned. IO failures propagate,
 * while other errors lead to a fresh proceed with no cookie handling.
 */
package com.bralanor.pgnetwork.interceptor

import android.os.Build
import com.bralanor.pgnetwork.utils.DebugLog
import com.bralanor.pgnetwork.utils.NetworkCommonData
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException

class ReceiveCookiesInterceptor() : Interceptor {

    interface CookiesListener {
        fun onNewCookiesAvailable(cookies: HashSet<String>, host: String = "www")

        @Throws(JSONException::class)
        fun onDowntime()
    }

    /**
     * Being weak, the listener can be garbage collected, after which callbacks silently stop.
     */
    private var listener: WeakReference<CookiesListener>? = null

    /**
     * This is a setter method which can be used to set the listeners for the cookies changed event.
     *
     * @param listener listener which triggers when there is a new cookie is available
     */
    fun setListener(listener: CookiesListener?) {
        // Passing null keeps the previous listener rather than clearing it.
        if (listener != null) {
            this.listener = WeakReference(listener)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        DebugLog.debug("cookieMethod", "ReceiveCookiesInterceptor-intercept")

        try {
            val urlString: String = chain.request().url.toString()
            val intercept = NetworkCommonData.cookieConfig.excludeEndPoints.find {
                urlString.contains(it)
            }

            if(intercept != null){
                DebugLog.error("Interceptor", "IGNORE COOKIES for $urlString" )

                val response = chain.proceed(chain.request())
                processDowntimeHeader(response.headers.toMultimap())
                return response
            }

            val host = chain.request().url.host
            DebugLog.debug("hostReceive", host)

            val response = chain.proceed(chain.request())
            // OkHttp matches header names case-insensitively, so "Set-Cookie" headers are found.
            val cookieHeader = response.headers("set-cookie")
            processDowntimeHeader(response.headers.toMultimap())

            if (cookieHeader.isNotEmpty()) {
                DebugLog.debug("cookieMethod", "cookieHeader isNotEmpty")
                // ConcurrentHashMap.newKeySet needs API level N, so older devices get an
                // equivalent set backed by the map. Identical header strings collapse into one.
                val cookies: MutableSet<String> =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ConcurrentHashMap.newKeySet() else Collections.newSetFromMap(
                        ConcurrentHashMap()
                    )
                for (header in cookieHeader) {
                    cookies.add(header)
                }

                try {
                    // The strings are copied into a HashSet to match the listener signature.
                    listener?.get()?.onNewCookiesAvailable(HashSet(cookies), host)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return response
        } catch (e: Exception) {
            e.printStackTrace()
            // Only non-IO exceptions fall through to the unprocessed proceed below.
            if (e is IOException) throw e
        }

        // This is reached only after a non-network exception above, and the request proceeds with
        // no cookie handling.
        return chain.proceed(chain.request())
    }

    private fun processDowntimeHeader(responseHeader: Map<String, List<String>>) {
        try {
            // OkHttp's toMultimap lowercases header names, so any casing of "downtime" is found
            // here.
            if (responseHeader.containsKey("downtime")){
                val list = responseHeader["downtime"] ?: emptyList()
                for (status in list) {
                    // Each header value containing "true" fires its own onDowntime call, so
                    // repeated headers post repeated events.
                    if (status.contains("true")) { // found downtime status
                        listener?.get()?.onDowntime()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
