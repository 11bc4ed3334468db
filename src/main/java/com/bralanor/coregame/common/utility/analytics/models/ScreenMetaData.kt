package com.bralanor.coregame.common.utility.analytics.models

/** Metadata of the loading-screen timing events. */
class LoadScreenMetaData {
    var deviceId: String? = null
    var username: String? = null
    var userId: String? = null
    var timeDiff: String? = null
}

/** Metadata of the tutorial-load events. */
class LoadTutorialAnalyticsMetaData {
    var deviceId: String? = null
    var sourceScreen: String? = null
    var failureReason: String? = null
    var username: String? = null
    var userId: String? = null
    var timeDiff: String? = null
}

/** Metadata of the EDS tutorial-message timing event. */
class EDSTutorialMessageAnalyticsMetaData {
    var type: Int = 0
    var deviceId: String? = null
    var username: String? = null
    var userId: String? = null
    var timeDiff: String? = null
}

/** Metadata of the royal-entry (tournament ticket) purchase events. */
class RoyalEntryAnalyticsMetaData {
    var deviceId: String? = null
    var username: String? = null
    var userId: String? = null
    var ticketId: Long? = null
    var installment: Boolean = false
    var amount: String? = null
    var installmentNumber: Int? = null
    var tournamentCount: Int? = null
    var errorCode: Int? = null
    var failureReason: String? = null
}

/** Metadata of the profile and PLO events. */
class ProfilePLOAnalyticsMetadata : AnalyticsMetadata() {
    var batteryPercentage: String? = null
    var campaignInfo: String? = null
    /** When the profile page last started and finished loading (ms), set by its webview. */
    private var onPageStartedTS: Long? = null
    private var onPageFinishedTS: Long? = null

    fun setOnPageStartedTS(timeStamp: Long) {
        onPageStartedTS = timeStamp
    }

    fun setOnPageFinishedTS(timeStamp: Long) {
        onPageFinishedTS = timeStamp
    }
}

/** Metadata of the poker game's events. */
class PokerAnalyticsMetadata {
    var userId: String? = null
    var channelId: Int = 0
    var ip: String? = null
    var geoLocState: String? = null
    var appsessionId: String? = null
}

/** Metadata of the ludo game's events. */
class LudoAnalyticsMetadata {
    var userId: String? = null
    var channelId: Int = 0
    var ip: String? = null
    var geoLocState: String? = null
    var appsessionId: String? = null
}
