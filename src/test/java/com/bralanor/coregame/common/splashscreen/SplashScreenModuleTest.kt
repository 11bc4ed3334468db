package com.bralanor.coregame.common.splashscreen

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.bralanor.coregame.KrakenTestSupport
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.facebook.react.bridge.ReactApplicationContext
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashScreenModuleTest {
    init { KrakenTestSupport.start() }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val module = SplashScreenModule(ReactApplicationContext(activity.application).apply { onHostResume(activity) })

    @Test
    fun showPutsUpTheSplashWithTheFallbackAndHideTakesItDown() {
        module.show()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.fallback)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.background)!!.visibility)

        module.hide()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aStoredPokerSplashImageReplacesTheFallback() {
        val image = File(activity.filesDir, "splash.png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PreferenceManager.getInstance().savePokerSplashPath(image.path)

        module.show()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.background)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.fallback)!!.visibility)
        module.hide()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
