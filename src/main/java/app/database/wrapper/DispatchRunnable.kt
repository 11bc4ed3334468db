/*
 * Runs one small task chosen by kind: 0 always throws, 1 works on a GestureOwner's handler, and
 * any other kind passes target, as a BreadcrumbHolder, to a().
 */
package app.database.wrapper

import gestures.GestureOwner
import kotlinx.coroutines.rx2.a
import refs.BreadcrumbHolder

/**
 * Runs one of several small tasks on [target], selected by [kind].
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> throw NullPointerException()
            1 -> {
                target as GestureOwner
                // When handler is null nothing happens. Otherwise a(false) runs and then j(), in
                // that order, but only when f equals 2.
                target.handler?.apply {
                    if (f == 2) {
                        a(false)
                        j()
                    }
                }
            }

            else -> a(target as BreadcrumbHolder)
        }
    }
}
