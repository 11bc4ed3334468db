/*
 * Deep link payload that holds only an optional notification identifier.
 */
package com.bralanor.coregame.common.model.payload

data class PushNotificationDeepLinkPayload(
        var notificationId: String? = null
) : DeeplinkPayload()
