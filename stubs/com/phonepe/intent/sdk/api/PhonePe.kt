// Stand-in for PhonePe's intent SDK (not served here). It completes no payment: it only builds the
// intent that hands a signed request to the chosen UPI app, whose answer comes back to the host
// activity as an activity result.
package com.phonepe.intent.sdk.api

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhonePe {
    @JvmStatic
    fun getTransactionIntent(context: Context, request: String, checksum: String, url: String, targetPackage: String?): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .putExtra("request", request)
            .putExtra("checksum", checksum)
            .apply { if (!targetPackage.isNullOrEmpty()) setPackage(targetPackage) }
}
