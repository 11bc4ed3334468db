/*
 * Carries a storage operation's outcome: a success flag, an untyped result, and an error code and
 * message that default to null.
 */
package com.bralanor.pgstorage.communication.events

data class StorageResponsePayload(
    val isSuccess: Boolean,
    val result: Any?,
    val errorCode: String? = null,
    val errorMsg: String? = null
) {
    override fun toString(): String {
        return "StorageResponsePayload(isSuccess=$isSuccess, result=$result, errorCode=$errorCode, errorMsg=$errorMsg)"
    }
}
