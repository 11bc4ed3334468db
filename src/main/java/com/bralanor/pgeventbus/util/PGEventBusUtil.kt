/*
 * Turns any value into JSON text with a new Gson; null gives the text null.
 */
package com.bralanor.pgeventbus.util

import com.google.gson.Gson

object PGEventBusUtil {
    fun convertToJson(data: Any?): String = Gson().toJson(data)
}
