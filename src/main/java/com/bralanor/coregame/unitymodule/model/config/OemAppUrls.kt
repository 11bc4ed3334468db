/*
 * Holds optional app store URLs, one per device manufacturer; every field is mutable and defaults
 * to null.
 */
package com.bralanor.coregame.unitymodule.model.config

data class OemAppUrls(
    var OppoStoreUrl: String? = null,
    var VivoStoreUrl: String? = null,
    var XiaomiStoreUrl: String? = null,
    var SamsungStoreUrl: String? = null,
    var KarobonStoreUrl: String? = null,
    var MicromaxStoreUrl: String? = null,
    var GioneeStoreUrl: String? = null,
    var HuaweiStoreUrl: String? = null
)
