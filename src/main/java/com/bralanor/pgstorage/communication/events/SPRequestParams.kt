/*
 * Holds one request's parameters: an optional spName (null by default) plus required dataType,
 * action, key and defaultvalue strings.
 */
package com.bralanor.pgstorage.communication.events

data class SPRequestParams(
    val spName: String? = null,
    val dataType: String,
    val action: String,
    val key: String,
    val defaultvalue: String
) {
    override fun toString(): String {
        return "SPRequestParams(spName=$spName, dataType=$dataType, action=$action, key=$key, defaultvalue=$defaultvalue)"
    }
}
