// Stand-in for the AppsFlyer SDK (not served here): it reports nothing to AppsFlyer. The install's
// AppsFlyer id is made on the device the way the SDK makes it (first-use time
// and a random number) and kept in the app's preferences, so it stays the same for the install.
// It resolves no link: a deep-link lookup is answered NOT_FOUND.
package com.appsflyer

import android.content.Context
import android.content.Intent
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import kotlin.math.absoluteValue
import kotlin.random.Random

class AppsFlyerLib private constructor() {

    @Synchronized
    fun getAppsFlyerUID(context: Context): String? {
        val preferences = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
        preferences.getString("AF_INSTALLATION", null)?.let { return it }
        val uid = "${System.currentTimeMillis()}-${Random.nextLong().absoluteValue}"
        preferences.edit().putString("AF_INSTALLATION", uid).apply()
        return uid
    }

    private var deepLinkListener: DeepLinkListener? = null

    fun init(devKey: String, conversionListener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib = this

    fun start(context: Context) {}

    fun subscribeForDeepLink(listener: DeepLinkListener) {
        deepLinkListener = listener
    }

    fun performOnDeepLinking(intent: Intent, context: Context) {
        deepLinkListener?.onDeepLinking(DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null))
    }

    fun setCustomerUserId(id: String?) {}

    fun setAdditionalData(data: Map<String, Any>) {}

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {}

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
