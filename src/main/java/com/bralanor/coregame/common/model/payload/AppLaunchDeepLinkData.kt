/*
 * Holds an app launch's deep-link source with its optional DeeplinkPayload.
 */
package com.bralanor.coregame.common.model.payload

data class AppLaunchDeepLinkData(
    var source: String?=null,
    var payload: DeeplinkPayload?=null
)
