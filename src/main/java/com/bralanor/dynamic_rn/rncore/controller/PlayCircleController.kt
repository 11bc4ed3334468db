/*
 * Implements GameController with a React Native instance built from a fixed package list and a
 * bundle shipped in the app assets, mounted under one module name. The intent, deep-link, action
 * and push hooks are empty, so this controller keeps no deep-link state.
 */
package com.bralanor.dynamic_rn.rncore.controller

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.common.LifecycleState
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.NativeCommunicationPackage
import com.bralanor.dynamic_rn.rncore.reverie.view.CustomWebViewPackage
import com.horcrux.svg.SvgPackage
import com.swmansion.reanimated.ReanimatedPackage
import alder.AlderPackage
import ash.AshPackage
import birch.BirchPackage
import cedar.CedarPackage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactInstanceManagerBuilder
import cypress.CypressPackage
import elm.ElmPackage
import hazel.HazelPackage
import juniper.JuniperPackage
import larch.LarchPackage
import linden.LindenPackage
import maple.MaplePackage
import oak.OakPackage
import pine.PinePackage
import poplar.PoplarPackage
import rowan.RowanPackage
import spruce.SprucePackage
import willow.WillowPackage

class PlayCircleController : GameController {
    override fun getReactInstanceManager(activity: AppCompatActivity): ReactInstanceManager? {
        // Touches the instance manager class before the builder is set up
        ReactInstanceManager::class.java
        // Each call builds and returns a new manager and nothing is cached here, so repeated calls
        // create separate instances.
        val builder = ReactInstanceManagerBuilder()
        builder.setApplication(activity.application)
        builder.addPackage(OakPackage())
        builder.addPackage(PinePackage())
        builder.addPackage(MaplePackage())
        builder.addPackage(SvgPackage())
        builder.addPackage(CedarPackage())
        // Added again below with argument 1 as a separate package entry.
        builder.addPackage(BirchPackage(0))
        builder.addPackage(WillowPackage())
        builder.addPackage(ReanimatedPackage())
        builder.addPackage(NativeCommunicationPackage())
        builder.addPackage(CustomWebViewPackage())
        builder.addPackage(ElmPackage())
        builder.addPackage(AshPackage())
        builder.addPackage(SprucePackage())
        builder.addPackage(LarchPackage())
        builder.addPackage(AlderPackage())
        builder.addPackage(HazelPackage())
        builder.addPackage(RowanPackage())
        builder.addPackage(BirchPackage(1))
        builder.addPackage(PoplarPackage())
        builder.addPackage(CypressPackage())
        builder.addPackage(JuniperPackage(0))
        builder.addPackage(LindenPackage())
        // With developer support off, the manager loads the bundle set below rather than fetching
        // one from a development server.
        builder.setUseDeveloperSupport(false)
        // Starting in BEFORE_CREATE means the hosting activity must forward its lifecycle
        // callbacks to the manager before it resumes.
        builder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
        builder.setJSBundleFile("assets://pc.android.bundle")
        return builder.build()
    }

    override fun getModuleName(): String {
        // Must equal the component name the bundle registers with AppRegistry, or mounting fails.
        return "flamingo"
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun resetDeepLinkData() {
    }

    override fun getDeepLinkData(): String {
        // Always empty because this controller stores no deep-link data.
        return ""
    }

    override fun switchActions() {
    }

    override fun launchSplashBasedOnPushNotification(intent: Intent) {
    }
}
