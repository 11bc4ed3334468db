package com.bralanor.coregame.common.model.webview

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The small floating head a minimised webview leaves over the activity: an icon at the right
 * edge, and a tap on it tells the listener (which maximises the webview again).
 */
class MinMaxActionHead(private val activity: Activity, private val iconResource: Int) {

    interface EventListener {
        fun onChatHeadClicked(actionHead: MinMaxActionHead)
    }

    private var headView: ImageView? = null

    fun show(listener: EventListener) {
        activity.runOnUiThread {
            if (headView != null) return@runOnUiThread
            val size = (56 * activity.resources.displayMetrics.density).toInt()
            headView = ImageView(activity).apply {
                setImageResource(iconResource)
                setOnClickListener { listener.onChatHeadClicked(this@MinMaxActionHead) }
            }
            (activity.window.decorView as ViewGroup).addView(
                headView, FrameLayout.LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL)
            )
        }
    }

    fun dismiss() {
        headView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        headView = null
    }
}
