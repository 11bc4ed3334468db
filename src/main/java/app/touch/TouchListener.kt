package app.touch

import android.view.MotionEvent

/**
 * The callback returns nothing, so a listener cannot mark an event as consumed.
 */
interface TouchListener {
    /**
     * @param event The motion event.
     */
    fun onTouchEvent(event: MotionEvent)
}
