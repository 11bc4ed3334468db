/*
 * Asks an on-device model whether a URL shows an integrity issue and reports true for any
 * predicted label other than "none". The model gets the URL text plus a dense input of 30 zeros.
 * Every throwable goes to the crash shield instead of the caller.
 */
package app.integrity

import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

import java.util.Arrays

class IntegrityChecker {

    fun detectIntegrity(url: String): Boolean {
        // Once the shield has flagged this object, the check is skipped and reports no issue.
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return false
        }
        try {
            var result: String? = null
            if (!CrashShieldHandler.isObjectCrashing(this)) {
                try {
                    val t = FloatArray(30)
                    Arrays.fill(t, 0f)

                    val products =
                        ModelManager.predict(ModelManager.Task.MTML_INTEGRITY_DETECT,
                            arrayOf(t),
                            arrayOf(url)
                        )
                    // A missing prediction array and a null first label both count as "none".
                    result = if (products != null) {
                        products[0] ?: "none"
                    } else {
                        "none"
                    }
                } catch (e: Throwable) {
                    CrashShieldHandler.handleThrowable(e, this)
                }
            }
            return result != NO_ISSUE
        } catch (e2: Throwable) {
            CrashShieldHandler.handleThrowable(e2, this)
        }
        return false
    }

    companion object {
        private const val NO_ISSUE = "none"

        @JvmField
        val instance: IntegrityChecker = IntegrityChecker()

        @JvmField
        var isEnabled = false

        @JvmField
        var isInitialized = false
    }
}
