/*
 * NetworkManager builds an ApiClient through ControllerFactory from a controller name, a base URL
 * and the shared headers, and gets a CookieStore instance for the given context. Requests and
 * cookie operations run through these two objects. When a tag is passed, each operation also
 * reports an event through the optional communication controller. With no tag or no controller,
 * nothing is reported.
 */
package com.bralanor.pgnetwork

import android.content.Context
import android.net.ConnectivityManager
import com.bralanor.pgnetwork.communication.CommunicationInterface
import com.bralanor.pgnetwork.communication.NetworkCommunicationManager
import com.bralanor.pgnetwork.communication.events.ParseCookiePayload
import com.bralanor.pgnetwork.factory.ControllerFactory
import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgnetwork.utils.ApiType
import com.bralanor.pgnetwork.utils.CookieStore
import controller.ApiClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class NetworkManager(
    ctx: Context,
    url: String,
    val commonHeader: HashMap<String, String> = hashMapOf(),
    controllerName: String = "retrofit",
    private val communicationController: CommunicationInterface? = null,
    val spNameMap : HashMap<String, String>? = hashMapOf(
        "cookie_list" to "com.rummycircle.network.cookies",
        "rememberMe" to "sprefLoggedInOnce"
    )
) {

    private val cookieUtils: CookieStore =  CookieStore.getInstance(ctx)
    var networkController: ApiClient = ControllerFactory.create(controllerName, url, ctx, commonHeader)

    fun apiCall(
        apiType: ApiType,
        url: String,
        contentType: String,
        headerMap: HashMap<String, String>,
        body: String?,
        tag: String? = null ):Flow<ApiResult<ApiResponse>> {
        val response = networkController.request(apiType, contentType, url, headerMap, body)
        tag?.let {
            // The same Flow that is returned is handed to the event sender inside a coroutine on
            // the shared scope, so apiCall returns without waiting for the event to be sent.
            NetworkCommunicationManager.coScope.launch {
                communicationController?.sendApiCallResponseEvent(response, tag = tag)
            }
        }
        return response
    }

    fun isConnected(applicationContext: Context): Boolean {
        // A missing ConnectivityManager or no active network both yield false.
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnectedOrConnecting ?: false
    }

    fun parseCookie(parseCookiePayload: ParseCookiePayload, tag: String? = null) {
        spNameMap?.get("sprefLoggedInOnce")
        cookieUtils.parse(parseCookiePayload)
        tag?.let {
            communicationController?.sendResponseEvent("Cookie Parsing Started", tag = tag)
        }
    }

    fun removeCookie(tag: String? = null) {
        cookieUtils.clearCookies()
        cookieUtils.commit()
        // The event is sent only after the store has been cleared and committed.
        tag?.let { communicationController?.sendResponseEvent("Cookies Removed", tag = tag) }
    }

    fun replicateCookie(oldDomain: String, newDomain: String, url: String, cookieKeys : Array<String>?,tag: String? = null): List<String> {
        // The single new domain and URL are wrapped in one-element arrays, and cookieKeys is
        // passed as is, including null; the returned list also becomes the event payload.
        val response = cookieUtils.replicate(oldDomain, arrayOf(newDomain), arrayOf(url),cookieKeys)
        tag?.let { communicationController?.sendResponseEvent(response, tag = tag) }
        return response
    }

}
