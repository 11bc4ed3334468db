/*
 * Carries an optional target app package name as screen data.
 */
package app.payment.b2bpg

data class B2BPGScreenData(
        val targetAppPackageName: String? = null,
)
