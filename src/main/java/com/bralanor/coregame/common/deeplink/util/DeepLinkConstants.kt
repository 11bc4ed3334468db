package com.bralanor.coregame.common.deeplink.util

/** Names shared by the deep-link classes. */
object DeepLinkConstants {
    const val EVENT_ID_ATTRIBUTION_INIT_TIME = "deepLinking/attributionInitTime"
    const val EVENT_ID_ATTRIBUTION_INIT_SESSION_FAILURE = "deepLinking/attributionInitSessionFailure"

    /** The lobby destinations ("dl" query values) that the Unity lobby opens itself. */
    val unityDeeplinkPaths = listOf("appReview")
}
