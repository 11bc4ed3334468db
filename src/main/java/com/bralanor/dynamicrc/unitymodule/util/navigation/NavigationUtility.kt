package com.bralanor.dynamicrc.unitymodule.util.navigation

import android.content.Intent
import android.net.Uri
import com.bralanor.coregame.KrakenApplication

/**
 * The navigation Unity asks for: the dialer, a mail app, and leaving the app from the lobby. Each
 * starts from the current activity and does nothing without one.
 */
object NavigationUtility {

    fun startCallIntent(mobileNumber: String) {
        KrakenApplication.currentActivity?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobileNumber")))
    }

    fun startEmailValidationIntent(mailId: String) {
        startMail("mailto:$mailId?subject=" + Uri.encode("Email Validation"))
    }

    fun startEmailIntent(mailId: String) {
        startMail("mailto:$mailId")
    }

    fun quitOnBackPressButton() {
        KrakenApplication.currentActivity?.finishAffinity()
    }

    private fun startMail(uri: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(uri))
        KrakenApplication.currentActivity?.startActivity(Intent.createChooser(emailIntent, "Send email"))
    }
}
