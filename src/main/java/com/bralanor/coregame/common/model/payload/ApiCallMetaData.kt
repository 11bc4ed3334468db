package com.bralanor.coregame.common.model.payload

import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.google.gson.annotations.SerializedName as c_2

/**
 * A plain class, so equality is by identity, unlike the data classes here.
 */
class ApiCallMetaData : AnalyticsMetadata() {
    @c_2("source")
    var source: String? = null

    /**
     * The time difference is held as a String, not a number.
     */
    @c_2("time_diff")
    var timeDiff: String? = null
}
