/*
 * Balance fields of the getBalance result; promo cash details may be absent.
 */
package com.bralanor.dynamicpoker.core.models

data class GetBalance(
    val balanceApplicable: Double,
    val message: Message?,
    val totalBalance: Double,
    val userId: Int,
    var promoCashDetails : PromoCashDetails?=null
)
