package com.bralanor.dynamicpoker.core.models

import cy.a_2
import cy.i_2
import cy.o_2

import zx.b_2

/**
 * The caller must supply the Cookie value; type defaults to application/json.
 */
interface GetBalanceService {
    @o_2( "graphql")
    fun getBalance(@a_2 balanceRequest: GetBalanceRequest?, @i_2("Cookie") Cookie: String, @i_2("Content-Type") type: String ="application/json"): b_2<GetBalanceData>
}
