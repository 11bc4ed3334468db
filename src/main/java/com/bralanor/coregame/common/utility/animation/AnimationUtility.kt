/*
 * Shares the slide-up view animation that the dialogs start on their views.
 */
package com.bralanor.coregame.common.utility.animation

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import com.bralanor.coregame.R

/** View animations the dialogs share. */
object AnimationUtility {
    fun slideUp(view: View, context: Context?) {
        // Without a context the animation resource cannot be loaded, so the view is left
        // unanimated.
        context ?: return
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up))
    }
}
