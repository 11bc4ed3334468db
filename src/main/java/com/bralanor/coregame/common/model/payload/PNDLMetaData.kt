/*
 * Carries analytics fields for a notification-driven deep link, written and read through Gson
 * under the keys given in each annotation.
 */
package com.bralanor.coregame.common.model.payload

import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.google.gson.annotations.SerializedName

/**
 * Key names mix snake_case and camelCase and must match exactly; the three notification integers
 * default to 0 but stay nullable, so null can still be set.
 */
data class PNDLMetaData(
        @SerializedName("landing_url")
        var landingUrl: String? = null,

        @SerializedName("sourceOfInvocation")
        var sourceOfInvocation: String? = null,

        @SerializedName("campaignInfo")
        var campaignInfo: String? = null,

        @SerializedName("notification_category")
        var notificationCategory: Int? = 0,

        @SerializedName("notification_priority")
        var notificationPriority: Int? = 0,

        @SerializedName("notification_override")
        var notificationOverride: Int? = 0,

        @SerializedName("notification_id")
        var notificationId: String? = null,

        @SerializedName("productType")
        var productType: String? = null,
) : AnalyticsMetadata()
