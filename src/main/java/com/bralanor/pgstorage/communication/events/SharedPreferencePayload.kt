/*
 * Groups several SPRequestParams into one payload.
 */
package com.bralanor.pgstorage.communication.events

data class SharedPreferencePayload(
    val requestArray: Array<SPRequestParams>,
) {
    override fun toString(): String {
        // contentToString prints each element rather than the array reference.
        return "SharedPreferencePayload(requestArray=${requestArray.contentToString()})"
    }
}
