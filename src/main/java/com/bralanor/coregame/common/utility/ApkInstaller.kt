package com.bralanor.coregame.common.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.log.Logger
import java.io.File

object ApkInstaller {
    var INSTALL_APP_PERSMISSION_CODE = 1001111

    private fun uriFromFile(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(context, "com.pokercircle.android.provider", file) else Uri.fromFile(file)
    }

    /**
     * Launches an intent to offer installing the request APK file.
     * @param app Application
     * @param apkName ApkName
     */
    fun launchInstallerIntent(app: Context, apkName: String?) {
        try {
            val intent = getInstallIntent(app, apkName)
            app.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Logger.i("RUMMYDOWNLOAD", "installApplication: " + e.message)
            Logger.e("TAG", "Error in opening the file!")
        }
    }

    /**
     * Creates an intent to install an APK.
     * @param apkName ApkName
     * @return An intent to view the APK.
     */
    private fun getInstallIntent(context: Context, apkName: String?): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        // Uses the caller's context, so no current activity is required.
        val app = context.applicationContext
        intent.setDataAndType(
            uriFromFile(app, File(apkName.toString())), "application/vnd.android.package-archive"
        )
        // NEW_TASK lets the application context start the activity; the read grant lets the
        // installer open the Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    /**
     * Pending installer intent that launchInstallerIntent(Context) starts and then clears.
     */
    var installIntent: Intent? = null

    /**
     * Launches the pending installer intent, if there is one, and clears it afterwards.
     * @param app Context used to start the pending installer.
     */
    fun launchInstallerIntent(app: Context) {
        if (installIntent != null) {
            try {
                Logger.d("UpgradeApp", "ApkInstaller - launchInstallerIntent")
                app.startActivity(installIntent!!)
                // Cleared only after a successful start, so a failed launch keeps the intent for
                // another try.
                installIntent = null
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Logger.i("RUMMYDOWNLOAD", "installApplication: " + e.message)
                Logger.e("TAG", "Error in opening the file!")
            }
        }
    }
}
