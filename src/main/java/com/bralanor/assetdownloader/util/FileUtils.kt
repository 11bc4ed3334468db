/*
 * Checks for and deletes files under the app's internal files directory, resolving most relative
 * paths against Context.filesDir. deleteFilesOverTTL prunes files whose last-modified time is
 * older than a millisecond threshold. deleteFolders removes named folders and then sweeps empty
 * directories under a root. These bulk operations lock on this instance, so concurrent calls on
 * one instance run one at a time. Failures are printed rather than thrown.
 */
package com.bralanor.assetdownloader.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException

class FileUtils(val context: Context) {

    companion object {
        const val TAG = "FileUtils"
    }

    fun checkIfFileExists(filePath: String): Boolean {
        val file = File(getBaseFileDirectory(), filePath)
        return file.exists()
    }

    fun checkIfFileExists(folderPath: String, filePath: String): Boolean {
        val baseFileDirectory = File(getBaseFileDirectory(), folderPath)
        val file = File(baseFileDirectory, filePath)
        return file.exists()
    }

    /**
     * Unlike the other methods, this uses the path as given rather than resolving it against
     * filesDir.
     */
    fun deleteFile(filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            safeDelete(file)
        }
    }

    fun deleteFilesOverTTL(rootPath: String, ttlThreshold: Long) {
        synchronized(this) {
            try {
                val root = File(getBaseFileDirectory(), rootPath)
                if (!root.exists()) return
                // Bottom-up order visits children before their parent, so a directory emptied of
                // expired files earlier in this same walk can also be removed.
                root.walkBottomUp().forEach { file ->
                    if (file.isDirectory) {
                        // File.delete succeeds on a directory only when it is empty, so
                        // directories that still hold files stay in place.
                        safeDelete(file)
                        return@forEach
                    }

                    val createdAt = file.lastModified()

                    val currentTime = System.currentTimeMillis()
                    Log.d(TAG, file.path + ": Current time:" + currentTime + " created at: " + createdAt)
                    // File.lastModified returns 0 when the time cannot be read, and such files are
                    // kept rather than treated as ancient.
                    if (createdAt == 0L) {
                        return@forEach
                    }
                    // With a threshold of 86400000 and a file modified 90000000 ms ago, 90000000 >
                    // 86400000, so the file is deleted.
                    val timeSinceCreation = currentTime - createdAt
                    if (timeSinceCreation > ttlThreshold) {
                        Log.d(TAG, "TTL exceeded, deleting: " + file.path)
                        safeDelete(file)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteFolder(folderPath: String) {
        try {
            val baseDirectory = getBaseFileDirectory()
            val folderToBeDeleted = File(baseDirectory, folderPath)
            folderToBeDeleted.deleteRecursively()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    fun deleteFolders(rootPath: String, paths: List<String>) {
        synchronized(this) {
            paths.forEach {
                Log.d(TAG, "Deleting folder $it")
                // deleteFolder also locks on this instance; JVM monitors are reentrant, so taking
                // the lock again here does not deadlock.
                deleteFolder(it)
            }

            // Clears directories left empty under rootPath, including rootPath itself if nothing
            // remains.
            deleteEmptyFolder(rootPath)
        }
    }

    private fun deleteEmptyFolder(folderPath: String) {
        synchronized(this) {
            try {
                val root = File(getBaseFileDirectory(), folderPath)
                if (!root.exists()) return
                // Only directories are attempted, and non-empty ones survive because their delete
                // fails, so files are never removed here.
                root.walkBottomUp().forEach { file ->
                    if (file.isDirectory) {
                        val isDeleted = safeDelete(file)
                        if (isDeleted) {
                            Log.d(TAG, "Deleted directory ${file.path} successfully")
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    private fun getBaseFileDirectory(): File {
        return context.filesDir
    }

    /**
     * Returns false instead of throwing when deletion fails or is refused.
     */
    private fun safeDelete(file: File): Boolean {
        var isDeleted = false
        try {
            isDeleted = file.delete()
        } catch (exception: IOException) {
            exception.printStackTrace()
        } catch (exception: SecurityException) {
            exception.printStackTrace()
        }
        return isDeleted
    }


}
