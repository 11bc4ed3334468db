/*
 * On each global layout of the content frame's first child, the window's visible frame is read,
 * and only when its bottom edge has moved does the child get a new height and a layout request.
 * assistActivity just builds an instance, and the registered listener refers to it after that.
 */
package com.bralanor.pgwebview.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * A full-screen window is not resized for the soft keyboard (Android issue 5497): this shrinks the
 * activity's content to the part of the window that the keyboard leaves visible.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

    private val childOfContent: View = activity.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0)
    private val frameLayoutParams = childOfContent.layoutParams
    /**
     * Captured once at construction; it may be a layout constant such as MATCH_PARENT rather than
     * pixels, and it is restored whenever no keyboard is judged present.
     */
    private val heightWithoutKeyboard = frameLayoutParams.height
    private var usableHeightPrevious = 0

    init {
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val visible = Rect()
        childOfContent.getWindowVisibleDisplayFrame(visible)
        val usableHeightNow = visible.bottom
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = childOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // usableHeightSansKeyboard minus heightDifference equals usableHeightNow: with a 2000
            // px root and bottom 1200, 800 > 500 gives 1200; with bottom 1950, 50 ≤ 500 restores
            // the original height.
            frameLayoutParams.height = if (heightDifference > usableHeightSansKeyboard / 4) {
                usableHeightSansKeyboard - heightDifference
            } else {
                heightWithoutKeyboard
            }
            childOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
