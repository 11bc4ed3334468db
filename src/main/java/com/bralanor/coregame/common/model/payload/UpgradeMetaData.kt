/*
 * Analytics metadata describing an app upgrade prompt, serialized by Gson under snake_case keys.
 */
package com.bralanor.coregame.common.model.payload

import com.bralanor.coregame.common.utility.analytics.models.AnalyticsMetadata
import com.google.gson.annotations.SerializedName

class UpgradeMetaData : AnalyticsMetadata() {

    @SerializedName("target_version")
    var targetVersion: String? = null

    /**
     * Both flags are false unless set.
     */
    @SerializedName("is_forced_update")
    var isForcedUpdate: Boolean = false

    @SerializedName("is_on_app_launch")
    var isOnAppLaunch: Boolean = false
}
