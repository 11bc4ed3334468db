package com.bralanor.dynamic_rn.rncore.controller

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.common.LifecycleState
import com.bralanor.dynamic_rn.rncore.reverie.rnbridge.NativeCommunicationPackage
import com.bralanor.dynamic_rn.rncore.reverie.view.CustomWebViewPackage
import com.horcrux.svg.SvgPackage
import com.swmansion.reanimated.ReanimatedPackage
import iq.c_2
import mq.b_2
import pp.d_2
import tq.a_2
import va.b0_2
import va.w_2
import w3.h_2
import xq.f_2

/**
 * Builds the React instance that runs the "flamingo" module from a bundled asset.
 */
class PlayCircleController : GameController {
    override fun getReactInstanceManager(activity: AppCompatActivity): w_2? {
        // Touches the instance manager class before the builder is set up
        w_2.y
        val builder = b0_2()
        builder.e = activity.application
        // Only the packages added here are reachable from the JS bundle, so JS calling into a
        // removed package breaks.
        builder.a(a_2())
        builder.a(sb.a_2())
        builder.a(yp.a_2())
        builder.a(SvgPackage())
        builder.a(np.a_2())
        builder.a(zp.a_2(0))
        builder.a(v3.a_2())
        builder.a(ReanimatedPackage())
        builder.a(NativeCommunicationPackage())
        builder.a(CustomWebViewPackage())
        builder.a(b_2())
        builder.a(jq.b_2())
        builder.a(s3.a_2())
        builder.a(kq.b_2())
        builder.a(hq.a_2())
        builder.a(cq.b_2())
        builder.a(c_2())
        builder.a(zp.a_2(1))
        builder.a(lq.c_2())
        builder.a(d_2())
        builder.a(h_2(0))
        builder.a(f_2())
        builder.f = false
        // The instance starts in BEFORE_CREATE and follows the hosting activity's lifecycle from
        // there.
        builder.g = LifecycleState.BEFORE_CREATE
        // The bundle is read from the app's assets, not from a dev server.
        builder.b = "assets://pc.android.bundle"
        builder.c = null
        return builder.b()
    }

    override fun getModuleName(): String {
        // This must match the component name that the JS bundle registers.
        return "flamingo"
    }

    /**
     * This controller has no deep-link or push handling. getDeepLinkData always returns an empty
     * string.
     */
    override fun onNewIntent(intent: Intent) {
    }

    override fun resetDeepLinkData() {
    }

    override fun getDeepLinkData(): String {
        return ""
    }

    override fun switchActions() {
    }

    override fun launchSplashBasedOnPushNotification(intent: Intent) {
    }
}
