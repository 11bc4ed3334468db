package com.bralanor.pgnetwork.communication

import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import kotlinx.coroutines.flow.Flow

internal interface CommunicationInterface {

    /**
     * errorCode and errorMsg default to null, so callers must always supply only payload, tag and
     * isSuccess.
     */
    fun sendResponseEvent(
        payload: Any?,
        errorCode: Int? = null,
        errorMsg: String? = null,
        tag: String,
        isSuccess: Boolean
    )

    suspend fun sendApiCallResponseEvent(
        result: Flow<ApiResult<ApiResponse?>>,
        errorCode:Int? = null,
        errorMsg: String? = null,
        tag: String
    )
}
