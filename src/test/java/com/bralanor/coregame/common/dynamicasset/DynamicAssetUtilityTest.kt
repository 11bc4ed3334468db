package com.bralanor.coregame.common.dynamicasset

import android.app.Activity
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.common.communication.nativecomm.ComplexLayerCommInterface
import com.bralanor.dynamic_rn.communications.complex.routers.loadso.LoadSoComplexEventRouter
import com.bralanor.pgeventbus.CallerModule
import com.bralanor.pgeventbus.PGEventBus
import com.bralanor.pgeventbus.event.EventInfo
import com.bralanor.pgeventbus.event.PGEvent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DynamicAssetUtilityTest {
    private val rn = CallerModule("DYNAMIC_RN")
    private val complexLayer = object : ComplexLayerCommInterface {
        override fun onRouterResponse(pgEvent: PGEvent, routable: Boolean, forceCallback: Boolean) = Unit
        override fun setConfig(moduleName: String, eventName: String, config: Any?) = Unit
        override fun loadLazyModules(userId: String, activity: Activity?) = Unit
    }

    @After
    fun tearDown() = PGEventBus().unregisterAllModules()

    @Test
    fun aLoadedNativeLibraryIsRecordedAndReportedToRN() {
        KrakenTestSupport.start()
        KrakenApplication.eventBus.register(rn)
        assertFalse(DynamicAssetUtility.isSODownloaded())
        assertTrue(DynamicAssetUtility.isSODownloadRequired())

        // pgdownloader's reply to the "load" of libunity, as the RN complex layer hands it to its router.
        LoadSoComplexEventRouter().route(complexLayer, PGEvent(EventInfo("LOAD_SO_LOADED", "rn_native_callback"),
            """{"isSuccess":true}""", EventInfo("na", "rn")))

        assertTrue(DynamicAssetUtility.isSODownloaded())
        // Without dynamic assets in this build, the native library alone completes the Unity download.
        assertTrue(DynamicAssetUtility.getDownloadStatusSharedPrefs())
        val keys = rn.replies.map { JSONObject(JSONObject(JSONObject(it.payloadInfo).getString("payload")).getString("message")).getString("key") }
        assertEquals(listOf("DOWNLOAD_STATUS_UNITY_SO", "SO_FILE_LOADER", "PC_UNITY_ASSETS_DOWNLOAD"), keys)
    }
}
