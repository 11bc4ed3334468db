package com.bralanor.pgstorage.utils

import com.bralanor.pgstorage.communication.events.StorageResponsePayload

internal object StorageUtil {
    /**
     * errorCode and errorMsg default to null, so a success needs only isSuccess and result.
     */
    fun getResponseObject(
        isSuccess: Boolean,
        result: Any?,
        errorCode: String? = null,
        errorMsg: String? = null
    ): StorageResponsePayload {
        return StorageResponsePayload(isSuccess, result, errorCode, errorMsg)
    }
}
