/*
 * Analytics metadata for a deep-link event: the URL, how it was invoked, campaign details, URLs
 * from several link sources, screen type, ticket id and an error reason code.
 */
package com.bralanor.coregame.common.model.payload

import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.google.gson.annotations.SerializedName

/**
 * errorReasonCode is serialized as reason_code, while every other key matches its property name;
 * all values default to null.
 */
data class DLMetaData(
    @SerializedName("reason_code")
    var errorReasonCode: String? = null,

    @SerializedName("deepLinkUrl")
    var deepLinkUrl: String? = null,

    @SerializedName("sourceOfInvocation")
    var sourceOfInvocation: String? = null,

    @SerializedName("campaignInfo")
    var campaignInfo: String? = null,

    @SerializedName("branchUrl")
    var branchUrl: String? = null,

    @SerializedName("appsflyerUrl")
    var appsflyerUrl: String? = null,

    @SerializedName("inferredUrl")
    var inferredUrl: String? = null,

    @SerializedName("screenType")
    var screenType: String? = null,

    @SerializedName("ticketId")
    var ticketId: String? = null
) : AnalyticsMetadata() {
}
