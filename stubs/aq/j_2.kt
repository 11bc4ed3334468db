// Stand-in for an unnamed internal of Paytm's all-in-one SDK (not served here): whether the Paytm
// app is installed.
package aq

import android.app.Activity
import android.content.pm.PackageManager

object j_2 {
    @JvmStatic
    fun d(activity: Activity?): Boolean = try {
        activity?.packageManager?.getPackageInfo("net.one97.paytm", 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
