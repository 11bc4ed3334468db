/*
 * When online, handles the deep link by opening a chooser to send a pre-addressed email with the
 * subject 'Email Validation'. The uri itself is only logged, and offline links go to the base
 * Router's disconnect handling.
 */
package com.bralanor.coregame.common.deeplink.router.unity

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.router.Router
import com.bralanor.coregame.common.utility.log.Logger
import com.bralanor.coregame.rnmodule.util.ConnectionStatusReceiver
import java.lang.ref.WeakReference

class ConfirmEmailRouter: Router() {
    companion object {
        const val TAG = "ConfirmEmailRouter"
    }

    override fun route( uri: Uri?, context:WeakReference<Context>?) {
        Logger.d(TAG, "route:: uri:: $uri")
        if(ConnectionStatusReceiver.isConnected()) {
            emailValidation()
        } else handleInternetDisconnected(context)
    }



    private fun emailValidation() {
        // Uri.encode percent-encodes the subject so its space survives inside the mailto query.
        val complete = "mailto:emailvalidation@mail.example?subject=" + Uri.encode("Email Validation")
        val uri_mail = Uri.parse(complete)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = uri_mail
        val currentActivity = KrakenApplication.getCurrentActivity()
        // With no current activity, no chooser is shown and the link is dropped.
        if (currentActivity != null) {
            currentActivity.startActivity(Intent.createChooser(emailIntent, "Send email"))
        }    }

}
