package com.bralanor.coregame.common.utility.analytics.models

/**
 * A ZK A/B split by user id: users from minUserId to maxUserId (0 = no upper bound) whose id
 * modulo modValue is one of remainders are in the test path.
 */
class SinglePathUserAB {
    var minUserId: Long = 0L
    var maxUserId: Long = 0L
    var modValue: Int = 1
    var remainders: List<Int>? = null

    fun isRemainderInTestPath(remainder: Int): Boolean = remainders?.contains(remainder) == true
}
