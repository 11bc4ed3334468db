// Stand-in for Razorpay's SDK (not served here): the order and signature of a checkout answer.
package com.razorpay

class PaymentData(val orderId: String?, val signature: String?)
