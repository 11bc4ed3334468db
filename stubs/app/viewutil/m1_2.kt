// Stand-in for Play Asset Delivery's internal component (not served here), under the name the app's
// code uses: q(context) gives the process's component, whose field a is the manager factory.
package app.viewutil

import android.content.Context

class m1_2 private constructor() {
    @JvmField
    val a = c_2()

    companion object {
        private val component = m1_2()

        @JvmStatic
        fun q(context: Context): m1_2 = component
    }
}
