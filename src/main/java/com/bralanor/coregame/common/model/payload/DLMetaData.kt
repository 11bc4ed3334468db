package com.bralanor.coregame.common.model.payload

import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.google.gson.annotations.SerializedName as c_2

/**
 * The generated equals, hashCode and toString cover only these constructor properties, not state
 * inherited from AnalyticsMetadata.
 */
data class DLMetaData(
    @c_2("reason_code")
    var errorReasonCode: String? = null,

    @c_2("deepLinkUrl")
    var deepLinkUrl: String? = null,

    @c_2("sourceOfInvocation")
    var sourceOfInvocation: String? = null,

    @c_2("campaignInfo")
    var campaignInfo: String? = null,

    @c_2("branchUrl")
    var branchUrl: String? = null,

    @c_2("appsflyerUrl")
    var appsflyerUrl: String? = null,

    @c_2("inferredUrl")
    var inferredUrl: String? = null,

    @c_2("screenType")
    var screenType: String? = null,

    @c_2("ticketId")
    var ticketId: String? = null
) : AnalyticsMetadata() {
}
