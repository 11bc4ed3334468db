/*
 * Gives React Native one native module, SplashScreenModule, built with the React application
 * context, and no view managers.
 */
package com.bralanor.coregame.common.splashscreen

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers SplashScreenModule ("SplashScreen": show/hide) with the React instance.
 */
class SplashScreenReactPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Builds a new module instance each time React asks this package for its modules.
        return listOf(SplashScreenModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // No native views are exported, so no JS component maps onto this package.
        return emptyList()
    }
}
