package com.bralanor.pgnetwork.utils

/**
 * Settings of the network module: the event posted when a response carries `downtime: true`, the
 * bus type it is posted to, and the connect and read timeouts in milliseconds.
 */
data class CommonConfig(
    var downtimeEventName: String = "DOWNTIME",
    var downtimeEventCommLayer: String = "unity_native_callback",
    var connectionTimeout: Long = 30_000,
    var readTimeout: Long = 30_000
) {
    /** The Unity controller's form: the downtime event and the bus type it is posted to. */
    constructor(downtimeEventName: String, callbackType: String) : this(downtimeEventName, callbackType, 30_000, 30_000)
}
