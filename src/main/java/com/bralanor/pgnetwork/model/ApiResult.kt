/*
 * Models a call's outcome as one of three subclasses, each fixing its ApiStatus in the base
 * constructor; only Error fills message, copying its exception text, so Success and Loading always
 * report null.
 */
package com.bralanor.pgnetwork.model

import com.google.gson.annotations.Expose

sealed class ApiResult<T>(val status: ApiStatus, val message: String?) {
    /**
     * The response defaults to null, so an Error may carry no payload.
     */
    data class Error<T>(val exception: String,
                         @Expose(serialize = true, deserialize = false) val response: T? = null) : ApiResult<T>(status = ApiStatus.ERROR, message = exception) {
        override fun toString(): String {
            return "Error(exception=$exception, response=$response)"
        }
    }

    /**
     * Under Gson's expose-only mode, response is written out but skipped when reading.
     */
    data class Success<T>(@Expose(serialize = true, deserialize = false) val response: T) : ApiResult<T>(status = ApiStatus.SUCCESS, message = null) {
        override fun toString(): String {
            return "Success(response=$response)"
        }
    }

    data class Loading<T>(val response: T, val isLoading: Boolean) : ApiResult<T>(status = ApiStatus.LOADING, message = null) {
        override fun toString(): String {
            return "Loading(response=$response, isLoading=$isLoading)"
        }
    }
}
