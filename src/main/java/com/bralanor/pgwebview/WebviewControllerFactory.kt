package com.bralanor.pgwebview

import android.app.Activity
import android.content.Context
import com.bralanor.pgwebview.controller.FullscreenWebviewController
import com.bralanor.pgwebview.controller.MinMaxWindowWebviewController
import com.bralanor.pgwebview.controller.PopupWebviewController
import com.bralanor.pgwebview.controller.WebviewController
import com.bralanor.pgwebview.controller.WindowWebviewController
import com.bralanor.pgwebview.enums.WebviewType

/**
 * Builds the controller for the window a CREATE request asks for. The min-max and window webviews
 * sit over an activity, so they need one as the context.
 */
object WebviewControllerFactory {

    fun create(webviewType: WebviewType?, ctx: Context, metaData: String, callbacks: WebviewManagerCallbacks): WebviewController {
        return when (webviewType) {
            WebviewType.FULLSCREEN -> FullscreenWebviewController(ctx, callbacks)
            WebviewType.POPUP -> PopupWebviewController(ctx, callbacks)
            WebviewType.MIN_MAX_POPUP -> MinMaxWindowWebviewController(activityOf(ctx), callbacks)
            WebviewType.WINDOW -> WindowWebviewController(activityOf(ctx), callbacks)
            else -> throw Exception("PGWebview Exception - Incorrect webviewType option provided.")
        }
    }

    private fun activityOf(ctx: Context): Activity =
        ctx as? Activity ?: throw Exception("PGWebview Exception - Activity context required.")
}
