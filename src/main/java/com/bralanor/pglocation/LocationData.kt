/*
 * Carries an optional mock flag, address parts and coordinates, every field defaulting to null.
 */
package com.bralanor.pglocation

import com.google.gson.Gson

data class LocationData(
    val isFromMock: Boolean? = null,
    val city: String? = null,
    val state: String? = null,
    val country: String? = null,
    val postalCode: String? = null,
    val knownName: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
) {
    /**
     * Replaces the data-class text with JSON from a new Gson per call; default Gson drops null
     * fields.
     */
    override fun toString(): String {
        val jsonString = Gson().toJson(this)
        return jsonString
    }
}
