/*
 * Four camelCase key names for success flag, error code, message and result.
 */
package com.bralanor.pgstorage.utils

internal object StorageResponseParams {
    const val ISSUCCESS = "isSuccess"
    const val ERRORCODE = "errorCode"
    const val ERRORMSG = "errorMsg"
    const val RESULT = "result"
}
