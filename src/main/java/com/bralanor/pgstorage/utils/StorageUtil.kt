package com.bralanor.pgstorage.utils

import com.bralanor.pgstorage.communication.events.StorageResponsePayload

internal object StorageUtil {
    /**
     * code and message default to null, so a success needs only isSuccessful and msg (the result).
     */
    fun getResponseObject(
        isSuccessful: Boolean,
        msg: Any?,
        code: String? = null,
        message: String? = null
    ): StorageResponsePayload {
        return StorageResponsePayload(isSuccessful, msg, code, message)
    }
}
