package app.integrity

import g7.c_2

import java.util.Arrays

class IntegrityChecker {

    fun detectIntegrity(url: String): Boolean {
        if (ma.a_2.b(this)) {
            return false
        }
        try {
            var result: String? = null
            if (!ma.a_2.b(this)) {
                try {
                    // All 30 entries are zero.
                    val t = FloatArray(30)
                    Arrays.fill(t, 0f)

                    val products =
                        c_2.f(c_2.a_2.MTML_INTEGRITY_DETECT,
                            arrayOf(t),
                            arrayOf(url)
                        )
                    // A null array or a null first entry both count as no issue.
                    result = if (products != null) {
                        products[0] ?: "none"
                    } else {
                        "none"
                    }
                } catch (e: Throwable) {
                    ma.a_2.a(this, e)
                }
            }
            // A failure inside the inner try leaves result null, and null is reported as an issue.
            return result != NO_ISSUE
        } catch (e2: Throwable) {
            ma.a_2.a(this, e2)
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
