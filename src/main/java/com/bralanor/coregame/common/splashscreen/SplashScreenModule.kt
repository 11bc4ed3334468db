/*
 * Exposes SplashScreen to JavaScript as the native module "SplashScreen", forwarding show and hide
 * with the current activity; a null activity makes either call do nothing.
 */
package com.bralanor.coregame.common.splashscreen

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SplashScreenModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

  override fun getName(): String {
    return MODULE_NAME
  }

  @ReactMethod
  fun show() {
    val currentActivity = getCurrentActivity()
    SplashScreen.show(currentActivity, false)
  }

  @ReactMethod
  fun hide() {
    val currentActivity = getCurrentActivity()
    SplashScreen.hide(currentActivity)
  }

  companion object {
    const val MODULE_NAME = "SplashScreen"
  }
}
