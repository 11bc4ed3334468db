/*
 * Holds add-cash configuration sections; every property is nullable and defaults to null, so any
 * section may be absent.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class AddCashConfigModel(
    var paymentOptionConfig: List<PaymentOptionConfigModel>? = null,
    var userReviewEDSConfig: UserReviewEDSConfigModel? = null,
    var codePushConfig: CodePushConfigModel? = null,
    var upiIntentConfig: UpiIntentConfig? = null,
    var blockedStateStr: String? = null
)
