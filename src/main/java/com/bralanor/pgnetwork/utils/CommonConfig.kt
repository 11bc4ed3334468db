package com.bralanor.pgnetwork.utils

/**
 * Settings of the network module: the event posted when a response carries `downtime: true`, the
 * bus type it is posted to (callbackType), and the connect and read timeouts in milliseconds.
 */
data class CommonConfig(
    var downtimeEventName: String = "DOWNTIME",
    var callbackType: String = "unity_native_callback",
    var connectionTimeout: Long = 30_000,
    var readTimeout: Long = 30_000
) {
    /** The React Native controller's form: the intercepted response's event and the type it goes to. */
    constructor(responseInterceptorEvent: String, responseInterceptorEventType: String) :
        this(responseInterceptorEvent, responseInterceptorEventType, 30_000)
}
