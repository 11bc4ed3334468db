package com.bralanor.pgdownloader.util

/**
 * Error messages returned by the downloader.
 *
 * @property DOWNLOAD_STATUSQUERY_ERROR error to indicate download status query failed
 * @property DOWNLOAD_DOWNLOADID_ERROR error to indicate downloadId is invalid
 * @property DOWNLOAD_CONTROLLER_ERROR error to indicate the download controller is not set
 */
object DownloadErrorMsg {
    /**
     * Each message is named like its code in DownloadErrorCode, without the _CODE suffix.
     */
    const val DOWNLOAD_CONTROLLER_ERROR="Null Download Controller"
    const val DOWNLOAD_DOWNLOADID_ERROR="Download Task Not Found"
    const val DOWNLOAD_STATUSQUERY_ERROR="Unable to fetch download status"
}
