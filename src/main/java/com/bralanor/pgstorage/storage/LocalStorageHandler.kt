/*
 * Serves file read and write requests through one shared handler. handleRequest resolves the
 * folder and file, runs the action and turns each outcome, including an IOException or
 * SecurityException, into a StorageResponsePayload. getInstance builds the handler once around the
 * application context.
 */
package com.bralanor.pgstorage.storage

import android.content.Context
import com.bralanor.pgstorage.communication.events.LocalStoragePayload
import com.bralanor.pgstorage.communication.events.StorageResponsePayload
import com.bralanor.pgstorage.utils.StorageActionType
import com.bralanor.pgstorage.utils.StorageErrorCode
import com.bralanor.pgstorage.utils.StorageErrorMsg
import com.bralanor.pgstorage.utils.StorageResult
import com.bralanor.pgstorage.utils.StorageUtil
import java.io.File
import java.io.IOException

/**
 * Reads and writes text files for the "lsevent" requests. filePath names the folder: an absolute
 * path is used as given, a relative or empty one lies under the app's files folder.
 */
internal class LocalStorageHandler private constructor(private val context: Context) {

    fun handleRequest(payload: LocalStoragePayload): StorageResponsePayload {
        return try {
            if (payload.fileName.isNullOrBlank()) {
                return failure(StorageErrorCode.STORAGE_FILENAME_ERROR_CODE, StorageErrorMsg.STORAGE_FILENAME_ERROR)
            }
            // Example: filePath "logs" resolves to filesDir/logs and an absolute path stays as
            // given. Null becomes "", which is relative, so it resolves to filesDir itself.
            val folder = File(payload.filePath ?: "").let { if (it.isAbsolute) it else File(context.filesDir, it.path) }
            val file = File(folder, payload.fileName)
            when (payload.action) {
                StorageActionType.ACTION_WRITE -> {
                    val content = payload.content
                    // An empty string is refused like null, so a write never leaves an empty file.
                    if (content.isNullOrEmpty()) {
                        failure(StorageErrorCode.STORAGE_NULLCONTENT_ERROR_CODE, StorageErrorMsg.STORAGE_NULLCONTENT_ERROR)
                    } else {
                        // writeText does not create missing folders, and a folder that still
                        // cannot be made shows up as the IOException from writeText.
                        folder.mkdirs()
                        file.writeText(content)
                        StorageUtil.getResponseObject(true, StorageResult.SUCCESS)
                    }
                }
                StorageActionType.ACTION_READ -> {
                    // isFile is false both for a missing path and for a folder, and both report
                    // file-not-exists.
                    if (file.isFile) {
                        StorageUtil.getResponseObject(true, file.readText())
                    } else {
                        failure(StorageErrorCode.STORAGE_FILENOTEXISTS_ERROR_CODE, StorageErrorMsg.STORAGE_FILENOTEXISTS_ERROR)
                    }
                }
                else -> failure(StorageErrorCode.STORAGE_INVALIDACTION_ERROR_CODE, StorageErrorMsg.STORAGE_INVALIDACTION_ERROR)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            failure(StorageErrorCode.STORAGE_IOEXCEPTION_ERROR_CODE, e.message)
        } catch (e: SecurityException) {
            e.printStackTrace()
            failure(StorageErrorCode.STORAGE_SECURITY_ERROR_CODE, e.message)
        }
    }

    private fun failure(code: String, message: String?): StorageResponsePayload =
        StorageUtil.getResponseObject(false, StorageResult.FAILED, code, message)

    companion object {
        @Volatile
        private var INSTANCE: LocalStorageHandler? = null

        fun getInstance(context: Context): LocalStorageHandler {
            // This is double-checked locking: @Volatile publishes the instance to other threads,
            // and the second check inside the lock stops two threads from building two handlers.
            return INSTANCE ?: synchronized(this) {
                // Holding the applicationContext keeps an activity out of the singleton.
                INSTANCE ?: LocalStorageHandler(context.applicationContext ?: context).also { INSTANCE = it }
            }
        }
    }
}
