/*
 * Retrofit POST to the graphql path under the base URL, with cookie and JSON content-type headers.
 */
package com.bralanor.dynamicpoker.core.models

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import retrofit2.Call

interface GetBalanceService {
    @POST( "graphql")
    fun getBalance(@Body balanceRequest: GetBalanceRequest?, @Header("Cookie") Cookie: String, @Header("Content-Type") type: String ="application/json"): Call<GetBalanceData>
}
