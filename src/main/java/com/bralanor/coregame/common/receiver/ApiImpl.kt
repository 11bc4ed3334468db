/*
 * Posts a JSON payload through a NetworkManager bound to a fixed base address and adds the shared
 * headers from RouterUtility to each request; processClickstreamData logs the payload, then runs
 * the call on the IO dispatcher without waiting for it.
 */
package com.bralanor.coregame.common.receiver

import android.content.Context
import com.bralanor.coregame.common.utility.general.RouterUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.pgnetwork.NetworkManager
import com.bralanor.pgnetwork.utils.ApiType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import org.json.JSONObject

class ApiImpl(private val context: Context) {
    private val baseUrl = "https://m.app.example"
    private val CONTENT_TYPE = "application/json"
    private val networkUtil: NetworkManager = NetworkManager(
        ctx = context,
        url = baseUrl,
        commonHeader = HashMap(),
        controllerName = "retrofit"
    )


    /**
     * Puts the shared headers into the given map and returns that same map, so a shared key
     * replaces a caller's value of the same name.
     */
    private fun getAllCommonHeaders(extraHeaders: HashMap<String, String>): HashMap<String, String> {
        val headers = extraHeaders
        if(RouterUtility.commonHeaderHashMap.isNotEmpty()){
            headers.putAll(RouterUtility.commonHeaderHashMap)
        }
        return headers
    }

    fun processClickstreamData(
        requestData: JSONObject?,
        url: String
    ) {
        Logger.d("TrackNotification","api call: $requestData")
        // Each call gets a new scope, so the caller returns at once; collect() with no action
        // drains the flow to completion and discards its values.
        CoroutineScope( Dispatchers.IO).launch {
           networkUtil
                .apiCall(
                    apiType = ApiType.POST,
                    url = url,
                    contentType = CONTENT_TYPE,
                    headerMap = getAllCommonHeaders(HashMap()),
                    body = "$requestData"
                ).collect()

        }
    }

}
