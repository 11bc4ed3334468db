/*
 * Forwards every dispatch call unchanged to its own BatchDispatchController, created with the same
 * context.
 */
package com.bralanor.pganalytics.controller

import android.content.Context

internal class DefaultDispatchController(context: Context) : DispatchController {

    private val batchController = BatchDispatchController(context)

    override fun dispatch(shouldDispatch: Boolean) {
        batchController.dispatch(shouldDispatch)
    }
}
