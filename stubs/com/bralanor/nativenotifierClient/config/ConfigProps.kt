// Stand-in for the maker's notifier client (not in this tree): connection settings.
package com.bralanor.nativenotifierClient.config

class ConfigProps {
    internal var reconnectAttempts = 0

    fun setNumberOfReconnectAttempts(attempts: Int) {
        reconnectAttempts = attempts
    }
}
