/*
 * Runs one small task chosen by kind, casting target to whatever type that branch needs, so a
 * target of the wrong type fails with ClassCastException. Kind 0 throws, and kinds 1 to 3 hand
 * target straight to a single call. Any other kind treats target as a ScreenshotHost and, if a
 * recorder exists, does one of three things: it logs and skips, it starts a new capture, or it
 * repeats the last frame. A new capture allocates a bitmap here and posts a CaptureRunnable to the
 * recorder's UI handler, so the drawing happens later on that handler's thread.
 */
package app.database.wrapper

import android.graphics.Bitmap
import android.view.View
import capture.CaptureRunnable
import com.appsflyer.internal.AFb1vSDK
import com.appsflyer.internal.AFd1nSDK
import com.google.android.exoplayer2.source.l_2
import com.swmansion.reanimated.keyboardObserver.ReanimatedKeyboardEventListener
import replay.ScreenshotHost
import replay.WindowFinder

/**
 * Runs one of several small tasks on [target], selected by [kind].
 */
class ActionRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 0 always throws NullPointerException and never touches target.
            0 -> throw NullPointerException()
            1 -> AFb1vSDK.e(target as AFd1nSDK)
            2 ->
                (target as l_2).run {
                    // Calls q.i(this) only when Y is false; when Y is true this branch does
                    // nothing.
                    if (!Y) q.i(this)
                }

            3 -> ReanimatedKeyboardEventListener.a(target as ReanimatedKeyboardEventListener)
            else -> {
                // This cast also acts as a smart cast, so the lines below can use ScreenshotHost
                // members such as recorder.
                target as ScreenshotHost

                // If we don't have a recorder we don't or can't do anything
                target.recorder?.apply {
                    // Check if we're still recording and the last frame hasn't been recycled
                    when {
                        // The paused check comes first, so a paused recorder only logs, even when
                        // content has changed or an old frame is available.
                        !recording.get() -> options.getLogger().c(
                            io.sentry.t_2.DEBUG,
                            "ScreenshotRecorder is paused, not capturing screenshot"
                        )

                        // A fresh capture is needed when content changed or when there is no
                        // usable previous frame to repeat, either because it is null or because it
                        // has been recycled.
                        contentChanged.get() || lastBitmap == null || lastBitmap!!.isRecycled -> {
                            // A missing viewRef and a cleared reference both leave v as null,
                            // which the next check treats as invalid.
                            val v = viewRef?.get() as View?

                            // Lifecycle check: ensure view is still laid out and visible
                            when {
                                // A detached, zero-sized or hidden root view is only logged;
                                // nothing is captured, and a later run tries again.
                                v == null || v.width <= 0 || v.height <= 0 || !v.isShown -> {
                                    options.getLogger().c(
                                        io.sentry.t_2.DEBUG,
                                        "Root view is invalid, not capturing screenshot"
                                    )
                                }

                                else -> {
                                    // A view with no window found is also only logged and skipped.
                                    val window = WindowFinder.findWindow(v)
                                    if (null == window) {
                                        options.getLogger().c(
                                            io.sentry.t_2.DEBUG,
                                            "Window is invalid, not capturing screenshot"
                                        )
                                    } else {
                                        // Width is size.a and height is size.b, following the
                                        // createBitmap(width, height, config) order. ARGB_8888
                                        // uses 4 bytes per pixel, so 1080×1920 needs about 8.3 MB
                                        // for each capture.
                                        val bitmap = Bitmap.createBitmap(size.a, size.b, Bitmap.Config.ARGB_8888)
                                        val outputBitmap = bitmap

                                        // Capture on UI thread for view/window access
                                        uiHandler.handler.post(CaptureRunnable(this, window, outputBitmap, v, 1))
                                    }
                                }
                            }
                        }


                        // This branch is reached only while recording, with content unchanged and
                        // a lastBitmap that is not recycled.
                        null != lastBitmap -> {
                            options.getLogger().c(
                                io.sentry.t_2.DEBUG,
                                "Content hasn't changed, repeating last known frame"
                            )
                            // The callback gets an immutable copy, so it cannot alter or recycle
                            // the recorder's own lastBitmap. If callback is null, nothing is sent.
                            lastBitmap?.also { bitmap ->
                                callback?.onScreenshot(bitmap.copy(Bitmap.Config.ARGB_8888, false))
                            }
                        }
                    }
                }
            }
        }
    }
}
