/*
 * Holds a nullable latitude/longitude pair whose string form is Gson-produced JSON.
 */
package com.bralanor.pglocation

import com.google.gson.Gson

data class LatLongData(
    val latitude: Double?, val longitude: Double?
) {
    override fun toString(): String {
        val jsonString = Gson().toJson(this)
        return jsonString
    }
}
