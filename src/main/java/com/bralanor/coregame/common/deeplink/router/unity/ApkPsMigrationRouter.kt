/*
 * Starts whatever intent NativeUtil.getRummyPsIntent returns, from the application context; the
 * connection is not checked and the context argument is unused.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import java.lang.ref.WeakReference

/** A migration link opens the Play Store build of the app when it is installed. */
class ApkPsMigrationRouter : Router() {
    override fun route(uri: Uri?, context: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        // A null intent ends the route: nothing is tracked or cleared.
        val psIntent = NativeUtil.getRummyPsIntent(KrakenApplication.getApplicationContext()) ?: return
        // Starting from the application context needs NEW_TASK; CLEAR_TASK empties that task
        // first.
        psIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        KrakenApplication.getApplicationContext().startActivity(psIntent)
    }

    companion object {
        const val TAG = "ApkPsMigrationRouter"
    }
}
