package com.bralanor.coregame.common.pc.downloadAssets.enums

/** State of a game's asset download, with the number sent to React Native and saved in prefs. */
enum class DownloadStatusEnum(val downloadStatus: Int) {
    DOWNLOAD_IN_PROGRESS(0), DOWNLOAD_SUCCESS(1), DOWNLOAD_FAILED(2);

    companion object {
        fun getDownloadingAssetsStatus(status: DownloadStatusEnum): Int = status.downloadStatus
    }
}
