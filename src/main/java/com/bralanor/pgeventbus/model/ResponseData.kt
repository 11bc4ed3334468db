package com.bralanor.pgeventbus.model

/**
 * The reply payload that the modules send back to a caller.
 */
data class ResponseData<T>(
    val isSuccess: Boolean,
    val result: T? = null,
    val errorCode: String? = null,
    val errorMsg: String? = null
)
