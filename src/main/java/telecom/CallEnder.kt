package telecom

/**
 * Wrapper around the `endCall()` method of
 * android.telecom.TelecomManager
 */
interface CallEnder {
    /**
     * Ends an ongoing call using the built-in call management
     * service implementation on the device.
     *
     * @return `true` if there was an ongoing call and it was
     * successfully ended, `false` otherwise
     */
    fun endCall(): Boolean
}
