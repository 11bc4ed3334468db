// Stand-in for the AppsFlyer SDK (not served here): it reports nothing to AppsFlyer. Its one called
// member, the install's AppsFlyer id, is made on the device the way the SDK makes it (first-use time
// and a random number) and kept in the app's preferences, so it stays the same for the install.
package com.appsflyer

import android.content.Context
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

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
