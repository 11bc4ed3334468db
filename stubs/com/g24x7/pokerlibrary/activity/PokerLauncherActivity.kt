// Stand-in for the poker library's launcher activity (the library is not in this tree): it hands the auth
// payload and the host's PACKAGE_NAME to the poker app (PokerConfig's package), if that app is installed, and
// closes. Otherwise it waits for the poker app's install: since Android 8, PACKAGE_ADDED reaches InstallReceiver
// only when it is registered at run time; the wait ends with that install.
package com.g24x7.pokerlibrary.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PatternMatcher
import androidx.core.content.ContextCompat
import com.g24x7.pokerlibrary.util.InstallReceiver
import poker.launch.PokerConfig

class PokerLauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pokerApp = packageManager.getLaunchIntentForPackage(PokerConfig.getPokerPackageName())
        if (pokerApp != null) {
            startActivity(pokerApp.putExtra("PAYLOAD", intent.getSerializableExtra("PAYLOAD"))
                .putExtra("PACKAGE_NAME", intent.getStringExtra("PACKAGE_NAME")))
        } else {
            // Only the poker app's install reaches the wait, and ends it.
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
                addDataScheme("package")
                addDataSchemeSpecificPart(PokerConfig.getPokerPackageName(), PatternMatcher.PATTERN_LITERAL)
            }
            ContextCompat.registerReceiver(applicationContext, object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    context.unregisterReceiver(this)
                    InstallReceiver().onReceive(context, intent)
                }
            }, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        finish()
    }
}
