// Stand-in for Paytm's all-in-one SDK (not served here), with the member names the code calls.
// It completes no payment: the web checkout (b(activity)) is answered as cancelled.
package com.paytm.pgsdk

import android.app.Activity
import android.content.pm.PackageManager

class TransactionManager(order: PaytmOrder, private val callback: PaytmPaymentTransactionCallback) {
    /** The order. */
    @JvmField
    val b: PaytmOrder = order

    /** Starts the web checkout. */
    fun b(activity: Activity?) {
        callback.onTransactionCancel("Payment not completed", null)
    }

    companion object {
        /** The installed Paytm app's version name, "" without it. */
        @JvmStatic
        fun a(activity: Activity?): String = try {
            activity?.packageManager?.getPackageInfo("net.one97.paytm", 0)?.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

        /** Compares dotted versions: negative, zero or positive as v1 is lower, equal or higher. */
        @JvmStatic
        fun c(v1: String?, v2: String?): Int {
            val a = v1.orEmpty().split(".").map { it.toIntOrNull() ?: 0 }
            val b = v2.orEmpty().split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (d != 0) return d
            }
            return 0
        }
    }
}
