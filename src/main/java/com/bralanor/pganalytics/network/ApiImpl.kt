package com.bralanor.pganalytics.network

import android.content.Context
import com.bralanor.pganalytics.communication.PGAnalyticsEventHandler
import com.bralanor.pgnetwork.NetworkManager
import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgnetwork.utils.ApiType
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

class ApiImpl(private val context: Context) {

  private val networkManager: NetworkManager

  init {
    val strBaseUrl = HashMap<String, String>()
    networkManager = NetworkManager(context, "https://m.clickstream-host.example", strBaseUrl, "retrofit")
  }

  /**
   * Method to make Api post request
   * @param dataJson JSONObject to be sent as body
   * @param url String to be appended at the end of base api
   */
  fun post(
    dataJson: JSONObject?,
    url: String
  ): Flow<ApiResult<ApiResponse>> {
    // A null dataJson is sent as the literal body text "null", because Kotlin's toString on a null
    // reference returns that string.
    return networkManager.apiCall(
      apiType = ApiType.POST,
      url = url,
      contentType = "application/json",
      headerMap = addCommonHeaders(HashMap()),
      body = dataJson.toString()
    )
  }

  /**
   * Copies the shared common headers into the given map on every call, so later changes reach the
   * next request; a null or empty shared map leaves it unchanged.
   */
  private fun addCommonHeaders(headersMap: HashMap<String, String>): HashMap<String, String> {
    val commonHeaders = PGAnalyticsEventHandler.commonHeaderMap
    if (commonHeaders != null && commonHeaders.isNotEmpty()) {
      headersMap.putAll(commonHeaders)
    }
    return headersMap
  }
}
