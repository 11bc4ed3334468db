/*
 * Pairs an item id with a promo code in a plain value holder.
 */
package com.bralanor.coregame.common.model.webview

data class RewardStoreModel(
    var itemId: String,
    var promoCode: String,
)
