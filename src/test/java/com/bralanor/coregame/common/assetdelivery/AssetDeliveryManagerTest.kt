/*
 * Checks what installPack leaves behind on a build without asset delivery. No pack counts as
 * installed, no asset path resolves and the dynamic RN download flag stays false, while NativeUtil
 * still reports the RN assets present. RNHost is torn down after the test.
 */
package com.bralanor.coregame.common.assetdelivery

import android.app.Activity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.dynamic_rn.RNHost
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class AssetDeliveryManagerTest {
    @After
    fun tearDown() = RNHost.tearDown()

    @Test
    fun withoutAnAssetDeliveryBuildTheBundleComesWithTheAppAndNoPackIsFetched() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(AssetDeliveryManager.isAssetDeliveryBuild())
        // A real, set-up activity is passed as a caller would pass it; even so, nothing below may
        // report the pack as fetched.
        AssetDeliveryManager.installPack("dynamicRNAssetPack", activity)

        assertFalse(AssetDeliveryManager.isPackInstalled("dynamicRNAssetPack"))
        assertNull(AssetDeliveryManager.getAbsoluteAssetPath("dynamicRNAssetPack", "myC.android.bundle"))
        assertFalse(PreferenceManager.getInstance().getDynamicRNDownloadCompletedStatus())
        // NativeUtil asks the pack only on asset-delivery builds: here the RN assets count as present.
        assertTrue(NativeUtil.checkRNAssets())
    }
}
