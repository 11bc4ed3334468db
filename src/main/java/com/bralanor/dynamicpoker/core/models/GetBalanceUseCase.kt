/*
 * Contract for fetching a balance from a key and a JSON payload.
 */
package com.bralanor.dynamicpoker.core.models

import org.json.JSONException

interface GetBalanceUseCase {
    @Throws(JSONException::class)
    fun getBalance(key:String,value:String)
}
