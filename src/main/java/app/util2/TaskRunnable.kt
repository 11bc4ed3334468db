/*
 * Runs one of three actions on the target, chosen by opcode. Opcode 0 invalidates an activity's
 * options menu, and 1 passes the target to AFi1hSDK.a. Any other value makes a view measure and
 * lay out again at its current size and position.
 */
package app.util2

import android.view.View

import androidx.activity.ComponentActivity

import com.appsflyer.internal.AFi1hSDK

class TaskRunnable(
    @JvmField val target: Any,
    @JvmField val opcode: Int
) :
    Runnable {
    override fun run() {
        when (opcode) {
            0 -> {
                val target = target as ComponentActivity
                target.invalidateMenu()
            }
            1 -> {
                val target = target as AFi1hSDK
                AFi1hSDK.a(target)
            }
            else -> {
                val layout = target as View
                // EXACTLY specs built from the current width and height keep the size fixed, so a
                // 300x120 view is measured as exactly 300x120.
                layout.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        layout.width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        layout.height,
                        View.MeasureSpec.EXACTLY
                    )
                )
                layout.layout(layout.left, layout.top, layout.right, layout.bottom)
            }
        }
    }
}
