// Stand-in for the Cashfree PG SDK (not served here): lists the installed apps that take upi://pay
// intents, from the package manager.
package com.cashfree.pg.core.api.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object CFUPIUtil {
    interface UPIAppsCallback {
        fun onUPIAppsFetched(upiAppsList: ArrayList<CFUPIApp>?)
    }

    @JvmStatic
    fun getInstalledUPIApps(context: Context, callback: UPIAppsCallback) {
        val packageManager = context.packageManager
        val apps = ArrayList<CFUPIApp>()
        for (info in packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            val packageName = info.activityInfo.packageName
            if (apps.none { it.appId == packageName })
                apps.add(CFUPIApp(info.loadLabel(packageManager).toString(), packageName))
        }
        callback.onUPIAppsFetched(apps)
    }
}
