/*
 * One request entry holding an action, a key and an optional value, printed as JSON.
 */
package com.bralanor.coregame.common.communication.routers.runtimedata

import com.google.gson.Gson

data class RuntimeDataParams (
    val action: String,
    val key: String,
    val value: Any? = null
) {
    override fun toString(): String = Gson().toJson(this)
}
