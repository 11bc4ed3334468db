package com.bralanor.dynamicpoker.core.models

import retrofit2.http.Body as a_2
import retrofit2.http.Header as i_2
import retrofit2.http.POST as o_2

import retrofit2.Call as b_2

/**
 * The caller must supply the Cookie value; type defaults to application/json.
 */
interface GetBalanceService {
    @o_2( "graphql")
    fun getBalance(@a_2 balanceRequest: GetBalanceRequest?, @i_2("Cookie") Cookie: String, @i_2("Content-Type") type: String ="application/json"): b_2<GetBalanceData>
}
