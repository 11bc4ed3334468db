package com.bralanor.coregame.common.deeplink.repository

/** The ZK deep-link configuration: per product ("rc"), the routes by URL path. */
class DeepLinkConfiguration {
    var config: Map<String, Map<String, DeepLinkRoute>>? = null
}

class DeepLinkRoute {
    var type: DeepLinkRouteType? = null
    var url: String? = null
    var spaUrl: String? = null
    var isPortrait: Boolean = false
}
