package com.bralanor.pgnotification.configuration

/**
 * Every field has a default, so CommonNotificationConfig() needs no arguments.
 */
data class CommonNotificationConfig(
    val spNameForFcmId: String = "UnityActivity",
    val spKeyForFcmId: String = "registration_id_2",
    val emitEventOnReceiveToken: Boolean = false,
    val storeTokenInSharedPref: Boolean = true,
)
