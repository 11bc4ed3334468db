package com.bralanor.pgnetwork.controller.retrofit

import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import kotlinx.coroutines.flow.FlowCollector

// Emits the failure of a GET request as an error result.
class GetRequestErrorLambda {
  suspend fun createErrorFlow(collector: FlowCollector<ApiResult<ApiResponse>>, throwable: Throwable) {
    // A null message becomes the text "null" through toString(), so Error always receives a
    // string.
    collector.emit(ApiResult.Error(throwable.message.toString()))
  }
}
