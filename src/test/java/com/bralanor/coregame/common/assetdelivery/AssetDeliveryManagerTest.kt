package com.bralanor.coregame.common.assetdelivery

import android.app.Activity
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.common.deeplink.util.NativeUtil
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssetDeliveryManagerTest {
    @Test
    fun withoutAnAssetDeliveryBuildTheBundleComesWithTheAppAndNoPackIsFetched() {
        KrakenTestSupport.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(AssetDeliveryManager.isAssetDeliveryBuild())
        AssetDeliveryManager.installPack("dynamicRNAssetPack", activity)

        assertFalse(AssetDeliveryManager.isPackInstalled("dynamicRNAssetPack"))
        assertNull(AssetDeliveryManager.getAbsoluteAssetPath("dynamicRNAssetPack", "myC.android.bundle"))
        assertFalse(PreferenceManager.getInstance().getDynamicRNDownloadCompletedStatus())
        // NativeUtil asks the pack only on asset-delivery builds: here the RN assets count as present.
        assertTrue(NativeUtil.checkRNAssets())
    }
}
