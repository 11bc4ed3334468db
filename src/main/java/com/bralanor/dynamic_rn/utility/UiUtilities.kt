/*
 * Provides Activity extensions that adjust the status bar and splash background when the runtime
 * flag isPokerMainApplication is set. showStatusBarForPoker applies its changes without checking
 * that flag. The first three extensions run on the caller's thread, while showStatusBarForPoker
 * posts its changes to the UI thread.
 */
package com.bralanor.dynamic_rn.utility

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.WindowManager
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.utility.crashlytics.CrashlyticsUtility
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.runtimevars.RunTimeVarsUtility

fun Activity.setStatusBarColorAtFirstLaunching() {
    val isPokerGame = RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication")
    if (isPokerGame) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Reassigning the attributes pushes the window's layout parameters back to the window.
        window.attributes = window.attributes
        window.statusBarColor = Color.TRANSPARENT
    }
}

fun Activity.setSplashThemeBasedOnGame() {
    if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication") && FlavorManager.isAnyRCFlavor()) {
        try {
            // The poker splash drawable lives in the dynamic poker feature module
            val drawable = this.resources.getIdentifier(
                "pre_splash_background_poker",
                "drawable",
                KrakenApplication.mAppContext.packageName + ".dynamicPoker"
            )
            // getIdentifier returns 0 for an unknown name, so that case becomes an exception and
            // reaches the same Crashlytics error log as any other failure. The status bar and
            // background are then left unchanged.
            if (drawable == 0) throw Resources.NotFoundException("pre_splash_background_poker")
            window.statusBarColor = Color.BLACK
            window.decorView.setBackgroundResource(drawable)
        } catch (e: Exception) {
            CrashlyticsUtility.logError("splash screen not found!")
        }
    }
}

fun Activity.setStatusBarColorBasedOnGame() {
    if (RunTimeVarsUtility.getBooleanRunTimeVar("isPokerMainApplication")) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

}

fun Activity.showStatusBarForPoker() {
    runOnUiThread {
        val attrs: WindowManager.LayoutParams = window.attributes
        // Clears only the translucent-status bit and keeps every other flag.
        attrs.flags = attrs.flags and (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv())
        window.attributes = attrs
        window.statusBarColor = Color.TRANSPARENT
    }
}
