package com.bralanor.dynamic_rn.rncore.reverie.view

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's web view package for the React instance. Web pages opened from JS go through the
 * pgwebview module (UNITY_CREATE_WEBVIEW), so it adds no native modules or view managers of its own.
 */
class CustomWebViewPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
