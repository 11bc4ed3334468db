/*
 * Handles a reset-password deep link. When the device reports a connection, it packs a landscape
 * orientation and the full URI string into a Bundle and passes that to a private launch method.
 * Otherwise it defers to the base router's disconnected handling.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import java.lang.ref.WeakReference

class ResetPasswordRouter : Router() {
    override fun route(uri: Uri?, applicationContext: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if (ConnectionStatusReceiver.isConnected()) {
            // Resource strings are read through the application-wide context, not through the weak
            // reference passed to route.
            val application = KrakenApplication.getApplicationContext()

            val data = Bundle()
            data.putString(
                "orientation",
                application.resources.getString(R.string.landscape)
            )
            // The key for this entry is itself a resource string, while the orientation entry
            // above uses the literal key "orientation".
            data.putString(application.resources.getString(R.string.url), uri.toString())

            launchResetPasswordWebViewFromRouter(data)
        } else {
            handleInternetDisconnected(applicationContext)
        }
    }

    private fun launchResetPasswordWebViewFromRouter(bundle: Bundle) {
    }


    companion object {
        const val TAG = "ResetPasswordRouter"
    }
}
