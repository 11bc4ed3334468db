/*
 * On a build that is not a Play Store build, both dynamic modules are requested through
 * DynamicFeatureManager.installModule. The test then checks that no listener is set and that the
 * download status stays false, both in memory and in shared preferences. RNHost is torn down after
 * the test.
 */
package com.bralanor.coregame.common.communication

import android.app.Activity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.dynamic_rn.RNHost
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class DynamicFeatureManagerTest {
    @After
    fun tearDown() = RNHost.tearDown()

    @Test
    fun thisBuildIsNoPlayStoreBuildSoNoModuleIsRequested() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // As the RN routers call it on INIT_ZK_N_LOAD_SO and APPS_FLYER_EVENT.
        DynamicFeatureManager.installModule("0", activity, DFMModuleType.DYNAMIC_RC)
        // A second request with another id and module type must leave the same untouched state.
        DynamicFeatureManager.installModule("1", activity, DFMModuleType.DYNAMIC_RN)

        assertNull(DynamicFeatureManager.listener)
        assertFalse(DynamicFeatureManager.mecDownloadStatus)
        assertFalse(DynamicFeatureManager.getDownloadStatusSharedPrefs())
    }
}
