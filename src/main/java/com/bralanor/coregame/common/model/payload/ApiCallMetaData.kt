/*
 * Analytics metadata for an API call, adding a source and a time difference.
 */
package com.bralanor.coregame.common.model.payload

import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.google.gson.annotations.SerializedName

class ApiCallMetaData : AnalyticsMetadata() {
    @SerializedName("source")
    var source: String? = null

    /**
     * The time difference is kept as a String, not a number.
     */
    @SerializedName("time_diff")
    var timeDiff: String? = null
}
