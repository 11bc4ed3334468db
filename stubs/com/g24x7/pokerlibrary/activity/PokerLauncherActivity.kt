// Stand-in for the poker library's launcher activity (the library is not in this tree): it hands the auth
// payload to the poker app named by PACKAGE_NAME, if that app is installed, and closes.
package com.g24x7.pokerlibrary.activity

import android.app.Activity
import android.os.Bundle

class PokerLauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pokerApp = intent.getStringExtra("PACKAGE_NAME")?.let { packageManager.getLaunchIntentForPackage(it) }
        if (pokerApp != null) {
            startActivity(pokerApp.putExtra("PAYLOAD", intent.getSerializableExtra("PAYLOAD")))
        }
        finish()
    }
}
