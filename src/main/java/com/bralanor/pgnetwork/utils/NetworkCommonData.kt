/*
 * A process-wide singleton holding shared network settings: the two mutable configs plus constant
 * preference names, keys, a header name and controller type tags.
 */
package com.bralanor.pgnetwork.utils

object NetworkCommonData {
    /**
     * Both configs start as default instances and, being var, can be swapped at runtime.
     */
    var commonConfig: CommonConfig = CommonConfig()
    var cookieConfig:CookieConfig = CookieConfig()
    const val cookies_SP_Name = "com.rummycircle.network.cookies"
    const val cookies_SP_KEY = "cookie_list"

    const val rememberMe_SP_Name = "sprefLoggedInOnce"
    const val rememberMe_SP_KEY = "rememberMe"

    const val SET_COOKIE = "Set-Cookie"

    const val RETROFIT_CONTROLLER_TYPE = "retrofit"
    const val LEGACY_CONTROLLER_TYPE = "legacy"
}
