/*
 * Pairs a success flag with a single string result.
 */
package com.bralanor.coregame.common.pc.models

data class PayloadResponseModel(
    val isSuccess : Boolean,
    val result: String
)
