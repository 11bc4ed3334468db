/*
 * Each test starts the app through RNHost, idles the main looper so the splash dialog that
 * RNActivity posts gets shown, then reads that dialog's fallback and background views. The first
 * test then calls the SplashScreen native module's hide and idles again before checking the
 * dialog. The second test writes a PNG and saves its path before launch, so that stored path is in
 * place when the lobby builds its splash.
 */
package com.bralanor.coregame.common.splashscreen

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.dynamic_rn.RNHost
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The poker lobby's RNActivity puts up the splash, and JavaScript takes it down through the SplashScreen module. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KrakenApplication::class)
class SplashScreenModuleTest {
    /**
     * Clears static singletons, bus subscribers and emitted events, so neither test sees the
     * other's stored splash path.
     */
    @After
    fun tearDown() = RNHost.tearDown()

    @Test
    fun theLobbyPutsUpTheSplashWithTheFallbackAndJSTakesItDown() {
        val rn = RNHost.launch().get()
        // Work posted to the main thread runs only when the looper is idled, so the dialog is
        // looked up after this.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.fallback)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.background)!!.visibility)

        // Goes straight to the module in the live React context, as a JS call through the bridge
        // would.
        rn.getReactRootView()!!.getReactInstanceManager().currentReactContext.getNativeModule(SplashScreenModule::class.java)!!.hide()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aStoredPokerSplashImageReplacesTheFallback() {
        val image = File(RNHost.application().filesDir, "splash.png")
        // A decodable 4×4 PNG, so the saved path points to a real image file.
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PreferenceManager.getInstance().savePokerSplashPath(image.path)

        RNHost.launch()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.background)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.fallback)!!.visibility)
    }
}
