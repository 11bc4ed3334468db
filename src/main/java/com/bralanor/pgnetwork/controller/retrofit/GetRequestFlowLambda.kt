package com.bralanor.pgnetwork.controller.retrofit

import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import kotlinx.coroutines.flow.FlowCollector
import java.util.HashMap

// Flow body of a GET request: calls the API and hands the response to the controller to emit.
class GetRequestFlowLambda(
  private val apiProvider: RetrofitController,
  private val url: String,
  private val params: HashMap<String, String>
) {
  suspend operator fun invoke(collector: FlowCollector<ApiResult<ApiResponse>>) {
    // Exceptions from the call are not caught here; they propagate out of invoke into the flow.
    val response = apiProvider.apiService().getResource(url, params)
    apiProvider.emitResponse(collector, response)
  }
}
