/*
 * Shows and hides a splash dialog over an activity, keeping the single dialog in mSplashDialog so
 * show and hide calls from anywhere act on the same one. show builds it from launch_screen on the
 * activity's UI thread, fills its image through setImageIfPoker and, in full-screen mode, lets it
 * reach into the display cutout. hide dismisses it and clears the reference so the next show
 * builds a new dialog.
 */
package com.bralanor.coregame.common.splashscreen

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.annotation.UiThread

import com.bumptech.glide.Glide
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.PreferenceManager

import java.io.File
import java.io.IOException

import pl.droidsonroids.gif.GifDrawable

object SplashScreen {
    private var mSplashDialog: Dialog? = null

    /**
     * Only on API 28 and later: the window may draw outside its limits and into short-edge
     * cutouts; the attributes are assigned back so the window applies the new mode.
     */
    private fun setActivityAndroidP(dialog: Dialog?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog?.let {
                if (dialog.window != null) {
                    dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                    val lp = dialog.window?.attributes
                    lp?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    dialog.window?.attributes = lp
                }
            }
        }
    }

    /**
     * Shows the file at the stored splash path in the background view if it exists, else the
     * fallback view; a gif is played as a GifDrawable and falls back if it cannot be read, other
     * files load center-cropped with Glide.
     */
    private fun setImageIfPoker(activity: Activity) {
        val splashImagePath = PreferenceManager.getInstance().pokerSplashPath
        val file = File(splashImagePath.toString())
        val ivRC: ImageView? = mSplashDialog?.findViewById<ImageView>(R.id.background)
        val ivDef: ImageView? = mSplashDialog?.findViewById<ImageView>(R.id.fallback)
        if (file.exists()) {
            ivRC?.visibility = View.VISIBLE
            ivDef?.visibility = View.GONE
            if (file.extension.contains("gif")) {
                try {
                    val animation: GifDrawable = GifDrawable(file)
                    ivRC?.setImageDrawable(animation)
                } catch (e: IOException) {
                    ivRC?.visibility = View.GONE
                    ivDef?.visibility = View.VISIBLE
                }
            } else ivRC?.let { Glide.with(activity).load(file).centerCrop().into(it) }
        } else {
            ivRC?.visibility = View.GONE
            ivDef?.visibility = View.VISIBLE
        }
    }

    @UiThread
    fun show(activity: Activity?, fullScreen: Boolean = false) {
        show(activity, if (fullScreen) R.style.SplashScreen_Fullscreen else R.style.SplashScreen_SplashTheme, fullScreen)
    }

    /**
     * Shows the splash dialog with the given theme on the UI thread of [activity],
     * unless it is already showing.
     */
    @UiThread
    fun show(activity: Activity?, themeResId: Int, fullScreen: Boolean) {

        if (activity == null) return

        // Early exit on the caller's thread; the check is repeated inside the posted block because
        // another show may create the dialog before it runs.
        if (mSplashDialog != null && mSplashDialog!!.isShowing) return

        activity.runOnUiThread {
            if (!activity.isFinishing && mSplashDialog?.isShowing != true) {
                mSplashDialog = Dialog(activity, themeResId)
                mSplashDialog?.setContentView(R.layout.launch_screen)
                setImageIfPoker(activity)
                // Back press cannot close it; only hide removes it.
                mSplashDialog?.setCancelable(false)
                if (fullScreen) setActivityAndroidP(mSplashDialog)

                mSplashDialog?.let { if (!it.isShowing) it.show() }
            }
        }
    }

    /**
     * Dismisses the splash dialog on the UI thread of [activity] if it is showing.
     */
    @UiThread
    fun hide(activity: Activity?) {
        if (activity == null) return
        activity.runOnUiThread {
            mSplashDialog?.let {
                if (it.isShowing) {
                    // Dismiss is skipped on a finishing or destroyed activity, but the reference
                    // is still cleared so a later show starts fresh; a dialog that is not showing
                    // keeps its reference.
                    val dest = activity.isDestroyed
                    if (!activity.isFinishing && !dest) {
                        mSplashDialog?.dismiss()
                    }
                    mSplashDialog = null
                }
            }
        }
    }

}
