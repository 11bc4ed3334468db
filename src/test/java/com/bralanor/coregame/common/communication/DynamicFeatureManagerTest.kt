package com.bralanor.coregame.common.communication

import android.app.Activity
import com.bralanor.coregame.KrakenTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DynamicFeatureManagerTest {
    @Test
    fun thisBuildIsNoPlayStoreBuildSoNoModuleIsRequested() {
        KrakenTestSupport.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // As the RN routers call it on INIT_ZK_N_LOAD_SO and APPS_FLYER_EVENT.
        DynamicFeatureManager.installModule("0", activity, DFMModuleType.DYNAMIC_RC)
        DynamicFeatureManager.installModule("1", activity, DFMModuleType.DYNAMIC_RN)

        assertNull(DynamicFeatureManager.listener)
        assertFalse(DynamicFeatureManager.mecDownloadStatus)
        assertFalse(DynamicFeatureManager.getDownloadStatusSharedPrefs())
    }
}
