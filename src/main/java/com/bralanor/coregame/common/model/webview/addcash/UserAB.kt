/*
 * Holds a Long timer value, zero by default, and a read-only, nullable list of integer lists.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class UserAB (
    var ABExpErrorMsgDelayTimer: Long = 0,
    val pathList: List<List<Int>>? = null
)
