package com.bralanor.pgwebview.custom

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells its listeners when the soft keyboard opens or closes over the window of the watched view,
 * judged from how much of the window's height stays visible.
 */
class SoftKeyboardStateWatcher(private val activityRootView: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    private val listeners = mutableListOf<SoftKeyboardStateListener>()
    private var isSoftKeyboardOpened = false

    init {
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun addSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.add(listener)
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        activityRootView.getWindowVisibleDisplayFrame(visible)
        val windowHeight = activityRootView.rootView.height
        val heightDiff = windowHeight - (visible.bottom - visible.top)
        // A keyboard takes more than a quarter of the window; status and navigation bars less.
        if (!isSoftKeyboardOpened && heightDiff > windowHeight / 4) {
            isSoftKeyboardOpened = true
            listeners.forEach { it.onSoftKeyboardOpened(heightDiff) }
        } else if (isSoftKeyboardOpened && heightDiff <= windowHeight / 4) {
            isSoftKeyboardOpened = false
            listeners.forEach { it.onSoftKeyboardClosed() }
        }
    }
}
