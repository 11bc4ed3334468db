package com.bralanor.pgpayment.sdk.razorpay

import android.webkit.WebViewClient
import com.razorpay.Razorpay

/** The client of the hidden WebView that the collect-flow checkout of UpiRazorpayController runs in. */
class RazorpayWebViewClient(val controller: UpiRazorpayController, val razorpay: Razorpay?) : WebViewClient()
