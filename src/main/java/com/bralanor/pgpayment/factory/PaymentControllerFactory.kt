/*
 * Maps a provider name to the PaymentController that handles it, passing each one the given
 * PaymentConfig and the activity wrapped in a WeakReference. Names must match exactly and
 * case-sensitively, and any other name throws.
 */
package com.bralanor.pgpayment.factory

import android.app.Activity
import com.bralanor.pgpayment.sdk.PaymentConfig
import com.bralanor.pgpayment.sdk.PaymentController
import com.bralanor.pgpayment.sdk.cashfree.UPICashFreeControllerNew
import com.bralanor.pgpayment.sdk.juspay.JuspayPaymentController
import com.bralanor.pgpayment.sdk.juspay.UpiJuspayController
import com.bralanor.pgpayment.sdk.phonepe.UpiPhonePeController
import com.bralanor.pgpayment.sdk.razorpay.UpiRazorpayController
import com.bralanor.pgpayment.sdk.wallet.PaytmWalletController
import java.lang.ref.WeakReference

interface PaymentControllerFactory {
    companion object {
        /**
         * A new controller is built on every call; nothing is cached.
         */
        fun create(controllerName: String, paymentConfig: PaymentConfig, activity: Activity): PaymentController {
            // For example "Juspay" gives UpiJuspayController while "juspay_agg" gives
            // JuspayPaymentController, and "juspay" throws because no branch matches it.
            return when (controllerName) {
                "Juspay" -> UpiJuspayController(WeakReference(activity), paymentConfig)
                "Gocashfree" -> UPICashFreeControllerNew(WeakReference(activity), paymentConfig)
                "Razorpay" -> UpiRazorpayController(WeakReference(activity), paymentConfig)
                "Phonepe" -> UpiPhonePeController(WeakReference(activity), paymentConfig)
                "PAYTMWALLETAD" -> PaytmWalletController(WeakReference(activity), paymentConfig)
                "juspay_agg" -> JuspayPaymentController(WeakReference(activity), paymentConfig)
                else -> throw Exception("Incorrect option provided $controllerName.")
            }
        }
    }
}
