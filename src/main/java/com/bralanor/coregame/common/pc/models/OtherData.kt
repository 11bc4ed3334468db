/*
 * Holds device, operating-system, app-version and location details as mutable strings, with
 * latitude and longitude stored as text rather than numbers.
 */
package com.bralanor.coregame.common.pc.models

/**
 * Every property has a default, so an instance can be built with no arguments and filled in
 * afterwards.
 */
data class OtherData(
    var appversion: String = "",
    var city: String = "",
    var deviceModel: String = "",
    var deviceVendor: String = "",
    var displayppi: String = "",
    var geoState: String = "",
    var hardwareid: String = "",
    var ismobilephone: String = "",
    var istablet: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var osVersion: String = "",
    var osname: String = "",
    var useragent: String = ""
)
