package com.bralanor.pgwebview.custom

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

/**
 * Keyboard handling of a PGWebView whose configuration asks for it: a tap focuses the webview and
 * opens the keyboard, and while the keyboard is open the webview's layout keeps its content above it.
 */
class PGSoftKeyboardStateHandler(private val webView: PGWebView, private val webViewLayout: ViewGroup) :
    View.OnTouchListener, SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            webView.requestFocus()
            val imm = webView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT)
        }
        return false
    }

    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        webViewLayout.setPadding(0, 0, 0, keyboardHeightInPx)
    }

    override fun onSoftKeyboardClosed() {
        webViewLayout.setPadding(0, 0, 0, 0)
    }
}
