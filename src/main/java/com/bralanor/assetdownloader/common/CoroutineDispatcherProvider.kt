package com.bralanor.assetdownloader.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Dispatchers of the asset downloader: IO for file work, default for the queue.
 */
object CoroutineDispatcherProvider {
    val IO: CoroutineDispatcher = Dispatchers.IO
    val default: CoroutineDispatcher = Dispatchers.Default
}
