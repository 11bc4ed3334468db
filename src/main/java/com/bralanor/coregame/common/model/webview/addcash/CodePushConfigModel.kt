/*
 * Carries one flag, codePushEnabled, which is false unless explicitly set.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class CodePushConfigModel(
    var codePushEnabled: Boolean = false
)
