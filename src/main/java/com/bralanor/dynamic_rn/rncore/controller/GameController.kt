/*
 * Declares what a game host needs from a controller: a configured ReactInstanceManager, the JS
 * module name to mount, and hooks for intents, deep-link data and push-notification launches.
 */
package com.bralanor.dynamic_rn.rncore.controller

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactInstanceManager

interface GameController {
    fun getReactInstanceManager(activity: AppCompatActivity): ReactInstanceManager?
    fun getModuleName(): String?
    fun onNewIntent(intent: Intent)
    fun resetDeepLinkData()
    fun getDeepLinkData(): String
    fun switchActions()
    fun launchSplashBasedOnPushNotification(intent: Intent)
}
