// Stand-in for an unnamed internal of Paytm's all-in-one SDK (not served here): its event log,
// called under the names the code uses.
package aq

import android.util.Log

class a_2 private constructor() {
    fun a(order: Any?): String = order.toString()
    fun c(tag: String, message: String?) { Log.d(tag, message.orEmpty()) }
    fun d(event: String, category: String, key: String, value: String) { Log.d(category, "$event $key=$value") }
    fun e(event: String, category: String, label: String, value: String) { Log.d(category, "$event $label $value") }

    companion object {
        private val instance = a_2()

        @JvmStatic
        fun b(): a_2 = instance
    }
}
