/*
 * Mutable holder for a minimum user id, modulus and remainder list.
 */
package com.bralanor.coregame.common.model.zk

data class WithdrawEtaAB(
    var withdrawETAMinUserId: Long = 0L,
    var withdrawETAModValue: Int = 0,
    var withdrawETARemainder: List<Int>? = null
)
