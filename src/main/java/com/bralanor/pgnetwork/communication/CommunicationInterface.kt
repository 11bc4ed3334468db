package com.bralanor.pgnetwork.communication

import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import kotlinx.coroutines.flow.Flow

interface CommunicationInterface {

    /**
     * errorCode and errorMsg default to null and isSuccess to true, so callers supply only payload
     * and tag.
     */
    fun sendResponseEvent(
        payload: Any?,
        errorCode: Int? = null,
        errorMsg: String? = null,
        tag: String,
        isSuccess: Boolean = true
    )

    suspend fun sendApiCallResponseEvent(
        result: Flow<ApiResult<ApiResponse>>,
        errorCode:Int? = null,
        errorMsg: String? = null,
        tag: String
    )
}
