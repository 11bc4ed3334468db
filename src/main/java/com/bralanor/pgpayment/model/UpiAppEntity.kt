/*
 * Pairs a display name with an Android package name. Both fields are mutable.
 */
package com.bralanor.pgpayment.model

data class UpiAppEntity (
    var name: String,
    var packageName: String
)
