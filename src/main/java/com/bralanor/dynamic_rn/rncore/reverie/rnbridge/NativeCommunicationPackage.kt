/*
 * Exposes RNCommunicationModule to React Native when the instance builds its packages.
 */
package com.bralanor.dynamic_rn.rncore.reverie.rnbridge

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers RNCommunicationModule, the bridge JS calls through requestNative, with the React instance.
 */
class NativeCommunicationPackage : ReactPackage {

    /**
     * Each call creates a fresh module bound to the given React context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(RNCommunicationModule(reactContext))
    }

    /**
     * No native views are contributed.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
