/*
 * Holds the add-cash webview configuration as mutable fields that stay null or zero until a caller
 * fills them. Nothing here reads or checks them, so the sender decides which ones are set.
 */
package com.bralanor.coregame.common.model.webview

import com.bralanor.coregame.common.model.webview.addcash.AddCashZkData

/** The configuration the add-cash webview receives (WebViewHelper.retrieveConfigurationData). */
class ConfigDataModel {
    var geo: LocationDataModel? = null
    var diagonalscreensize: String? = null
    var ssid: String? = null
    var useragent: String? = null
    var zkData: AddCashZkData? = null
    var userParams: AddCashUserParams? = null
    var source: String? = null
    var gatewayCapabilities: ArrayList<String>? = null
    /**
     * testPath, deviceHeight and deviceWidth default to 0 rather than null, so an unset value
     * looks the same as a real zero.
     */
    var testPath: Int = 0
    var deviceHeight: Int = 0
    var deviceWidth: Int = 0
    var capabilities: CapabilitiesModel? = null
    var royalEntry: RoyalEntryDataModel? = null
    var reward: RewardStoreModel? = null
}
