// Stand-in for Razorpay's SDK (not served here): where checkout answers go.
package com.razorpay

interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentId: String, paymentData: PaymentData)
    fun onPaymentError(code: Int, description: String, paymentData: PaymentData)
}
