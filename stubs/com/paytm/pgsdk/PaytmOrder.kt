// Stand-in for Paytm's all-in-one SDK (not served here): one order, kept as the request map.
package com.paytm.pgsdk

class PaytmOrder(orderId: String?, mid: String?, txnToken: String?, amount: String?, callbackUrl: String?) {
    @JvmField
    val a: HashMap<String, String?> = hashMapOf(
        "ORDER_ID" to orderId, "MID" to mid, "TXN_TOKEN" to txnToken, "TXN_AMOUNT" to amount, "CALLBACK_URL" to callbackUrl
    )

    override fun toString() = a.toString()
}
