/*
 * Only logs the uri when online and routes nothing; when offline it passes the context to the base
 * Router's disconnect handling, so no Unity or React Native message is sent in either case.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.net.Uri
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import java.lang.ref.WeakReference

class NewGeoDemoRouter: Router() {
    companion object {
        const val TAG = "NewGeoDemoRouter"
    }

    override fun route( uri: Uri?,  context: WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if(ConnectionStatusReceiver.isConnected().not()) {
            handleInternetDisconnected(context)
        }
    }

}
