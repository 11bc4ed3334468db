// Stand-in for AppsFlyer's deep-link callback (SDK not served here).
package com.appsflyer.deeplink

fun interface DeepLinkListener {
    fun onDeepLinking(result: DeepLinkResult)
}
