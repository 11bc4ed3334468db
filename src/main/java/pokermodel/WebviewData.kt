package pokermodel

/** A webview journey that the poker app asks its host to open. */
data class WebviewData(val journey: String, val channelId: String)
