/*
 * Manages per-game asset folders under the app's internal files directory and reads the version
 * numbers bundled with the app. Folder helpers resolve a name against that base directory, then
 * optionally empty it, create it, locate it, or check or delete a file inside it.
 * getCurrentCodeVersion returns a fixed 1 for four game types and otherwise parses a bundled JSON
 * asset.
 */
package com.bralanor.coregame.common.pc.downloadAssets

import android.content.Context
import android.text.TextUtils


import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.pc.downloadAssets.enums.GameTypeEnum
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.InputStream

import org.json.JSONObject

object DownloadUtility {

    private const val FILE_NAME = "Version.json"

    /**
     * Every path in this object is resolved relative to the application's internal files
     * directory.
     */
    private fun getBaseAssetsPathDirectory(): File {
        return KrakenApplication.getApplicationContext().filesDir
    }

    fun getFilePathForSavingAssetBundle(
        snlGameId: Int,
        shouldCleanFolder: Boolean
    ): File {
        // The folder name comes from the game id via GameTypeEnum, and the returned File is not
        // created here.
        val folderName = GameTypeEnum.getGameLookupNameBasedOnGameId(snlGameId)
        val newFile = File(
            getBaseAssetsPathDirectory(),
            folderName
        )
        if (newFile.exists()) {
            val files = newFile.listFiles()
            if (files.isNotEmpty()) {
                // Only the folder's children are deleted, so the folder itself remains for later
                // writes.
                if (shouldCleanFolder) {
                    newFile.listFiles()?.forEach { it.deleteRecursively() }
                }
            }
        }
        return newFile
    }

    /**
     * Returns the text after the last slash, or the whole string when there is none, because
     * lastIndexOf gives -1; for example, "a/b/c.zip" gives "c.zip".
     */
    fun getFileNameFromPath(pathName: String): String {
        val index: Int = pathName.lastIndexOf('/')
        return pathName.substring(index + 1)
    }

    fun createAssetDirectoryIfNotExist(folderName: String, forceClean: Boolean) {
        val newFile = File(
            getBaseAssetsPathDirectory(),
            folderName
        )
        if (newFile.exists()) {
            val files = newFile.listFiles()
            if (files.isNotEmpty()) {
                if (forceClean) {
                    newFile.listFiles()?.forEach { it.deleteRecursively() }
                }
            }
        }
        // mkdirs runs whether or not cleaning happened, so the folder exists afterwards.
        newFile.mkdirs()
    }

    fun getRequiredFolder(folderName: String): File? {
        val newFile = File(
            getBaseAssetsPathDirectory(),
            folderName
        )
        if (newFile.exists()) {
            if (newFile.isDirectory) {
                return newFile
            }
        }
        return null
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file gives false.
     */
    fun deleteIfAssetExists(folderName: String, fileName: String): Boolean {
        val newFile = File(
            getBaseAssetsPathDirectory(),
            "$folderName/$fileName"
        )
        return if (newFile.exists()) {
            newFile.delete()
        } else false
    }

    fun checkIfAssetExists(folderName: String, fileName: String): Boolean {
        val newFile = File(
            getBaseAssetsPathDirectory(),
            "$folderName/$fileName"
        )
        return newFile.exists()
    }

    /**
     * Only the primary flavor checks the stored "unity_lib" status, and an empty or null value
     * means not downloaded; any other flavor always reports true.
     */
    fun getSODownloadStatus(): Boolean {
        var isDownloadedStatus = true
        if (FlavorManager.isReveriePrimaryFlavor()) {
            val status = PreferenceManager.getInstance(KrakenApplication.mAppContext!!)
            if (TextUtils.isEmpty(status.getAssetStatus("unity_lib"))) {
                isDownloadedStatus = false
            }
        }
        return isDownloadedStatus
    }

    fun getCurrentCodeVersion(context: Context, gameType: GameTypeEnum): Int {
        if (gameType == GameTypeEnum.POKER) {
            return 1
        }
        if (gameType == GameTypeEnum.POKER_STANDALONE) {
            return 1
        }
        if (gameType == GameTypeEnum.POKER_STANDALONE_SPLASH) {
            return 1
        }
        if (gameType == GameTypeEnum.LUDO) {
            return 1
        }
        // Other types read the integer stored under nameInAarFile; a missing asset, bad JSON or
        // missing key is recorded in Crashlytics and yields 0.
        return try {
            val json = parseLocalJsonFile(context, gameType)
            val jsonObj = JSONObject(json)
            jsonObj.getInt(gameType.nameInAarFile)
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e);
            0
        }
    }

    private fun parseLocalJsonFile(context: Context, gte: GameTypeEnum): String {
        // The path is "versions/" plus the lookup name plus "Version.json", so a lookup name "abc"
        // opens versions/abcVersion.json.
        val inputStream: InputStream = context.assets.open("${"versions/"}${gte.lookupName + FILE_NAME}")
        return inputStream.use {
            // The asset is read into one buffer sized by available() and decoded with the default
            // charset.
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer, 0, size)
            String(buffer)
        }
    }
}
