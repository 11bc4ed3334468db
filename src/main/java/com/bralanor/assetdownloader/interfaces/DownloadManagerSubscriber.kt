package com.bralanor.assetdownloader.interfaces

/**
 * Told the result (SUCCEEDED or FAILED, as JSON) of each request the priority queue finishes.
 */
interface DownloadManagerSubscriber {
    fun onResponseRecieved(response: String)
}
