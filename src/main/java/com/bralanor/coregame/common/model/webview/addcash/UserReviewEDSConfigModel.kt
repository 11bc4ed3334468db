/*
 * Holds one mutable flag, false by default, for showing user reviews.
 */
package com.bralanor.coregame.common.model.webview.addcash

data class UserReviewEDSConfigModel (
        var showUserReview: Boolean = false
)
