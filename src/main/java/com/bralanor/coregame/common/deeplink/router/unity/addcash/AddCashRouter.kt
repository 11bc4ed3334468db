package com.bralanor.coregame.common.deeplink.router.unity.addcash

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import java.lang.ref.WeakReference

/**
 * An add-cash link opens Add Cash through its location gate (AddCashPermissionActivity); the
 * link's query was stored for the add-cash page when the link was inferred.
 */
class AddCashRouter : Router() {
    override fun route(uri: Uri?, context: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if (ConnectionStatusReceiver.isConnected()) {
            NativeUtil.launchAddCashPermissionActivity(Bundle().apply { putString("action", "launchAddCash") })
        } else {
            handleInternetDisconnected(context)
        }
    }

    companion object {
        const val TAG = "AddCashRouter"
    }
}
