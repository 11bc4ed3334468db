/*
 * Reads a bundled JSON manifest of addressable assets and keeps it in memory. From it, the class
 * works out which bundles still need downloading, builds their download URLs and deletes stale
 * bundle files. loadJson must succeed first: while addressableContentInfo is null, the public
 * methods return an empty list, an empty map, null or do nothing. getAssetsForDownload fills
 * assetFolders, which getDownloadUrlMap then turns into URLs, so URLs exist only for folders
 * recorded by an earlier scan. Stored status from PreferenceManager decides whether an existing
 * file counts as current.
 */
package com.bralanor.coregame.common.dynamicasset

import android.app.Activity
import android.content.Context
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.dynamicasset.config.AddressableContentInfo
import com.bralanor.coregame.common.dynamicasset.config.AddressableInfo
import com.bralanor.coregame.common.pc.downloadAssets.DownloadUtility
import com.bralanor.coregame.common.utility.log.Logger
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream

class DynamicAssetManager(val applicationContext: Context) {
    private val TAG : String = "DynamicAssetManager"
    /**
     * Filled by getAssetsForDownload and never cleared, so repeated scans keep adding to the same
     * set.
     */
    val assetFolders: HashSet<String> = HashSet()
    /**
     * Assigned only when loadJson parses successfully; a failed parse leaves any earlier value in
     * place.
     */
    var addressableContentInfo: AddressableContentInfo? = null

    fun getAssetsForDownload(): ArrayList<AddressableInfo> {
        val assetsPendingDownload = ArrayList<AddressableInfo>()
        val dynamicAssetStatusMap: HashMap<String, String> = PreferenceManager.getInstance().dymaicAssetStatusMap
        addressableContentInfo?.addressableInfo?.let { it ->
            it.forEachIndexed { index, addressableInfo ->
                if(addressableInfo.path.isNullOrEmpty() || addressableInfo.name.isNullOrEmpty()){
                    Logger.e(TAG, "getAssetsForDownload: asset path or name empty at position $index")
                    // Entries lacking a path or name are skipped, so they are neither pending nor
                    // recorded in assetFolders.
                    return@forEachIndexed
                }
                val path = addressableInfo.path ?: ""
                val name = addressableInfo.name ?: ""
                val isAssetAvailable = DownloadUtility.checkIfAssetExists(path, name)
                // The folder is recorded even when the asset is current, so getDownloadUrlMap
                // covers the folder of every valid entry.
                assetFolders.add(path)
                // An asset is pending when its file is missing or when its md5 is not among the
                // stored status values.
                if(!isAssetAvailable || !isMd5matched(addressableInfo, dynamicAssetStatusMap)) {
                    assetsPendingDownload.add(addressableInfo)
                    Logger.d(TAG, "getAssetsForDownload: asset doesn't exists - $name")
                } else {
                    Logger.d(TAG, "getAssetsForDownload: asset exists - $name")
                }
            }
        }
        return assetsPendingDownload
    }

    private fun isMd5matched(
        addressableInfo: AddressableInfo,
        dynamicAssetStatusMap: HashMap<String, String>
    ): Boolean {
        // Searches values, not keys, so the md5 matches if any stored entry holds it, whichever
        // asset that entry belongs to.
        return dynamicAssetStatusMap.containsValue(addressableInfo.md5)
    }

    fun loadJson(): AddressableContentInfo? {
        return parseJSON()?.also {
            addressableContentInfo = it
        } ?:kotlin.run {
            Logger.e(TAG, "ERROR parsing json from JSON")
            null
        }
    }

    private fun parseJSON(): AddressableContentInfo? {
        readJSONFromAsset()?.let {
            // The TypeToken supplies the target type to Gson; malformed JSON makes Gson throw, and
            // that exception is not caught here.
            return Gson().fromJson<AddressableContentInfo?>(it, object : TypeToken<AddressableContentInfo?>() {}.type)
        } ?:kotlin.run {
            Logger.e(TAG, "Read from AddressableContentInfo.json failed")
        }
        return null
    }

    private fun readJSONFromAsset(): String? {
        val json: String? = try {
            val inputStream: InputStream = applicationContext.assets.open("AddressableContentInfo.json")
            inputStream.bufferedReader().use { it.readText() }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure to open or read the asset returns null from the whole function, so
            // callers see null instead of an exception.
            return null
        }
        return json
    }

    private fun iterateFolderAndDeleteDeprecatedFiles(
        newestAssetFolders: HashSet<String>,
        newestAssetNames: HashSet<String>
    ) {
        newestAssetFolders.forEach { folderName ->
            val assetFolder = DownloadUtility.getRequiredFolder(folderName)
            // Folders that resolve to null or cannot be listed are skipped. Only plain .bundle
            // files whose names are absent from the manifest are deleted, and their preference
            // entry is removed under the file name before deletion.
            assetFolder?.listFiles()?.forEach { file ->
                if (file.isFile && file.extension == "bundle"
                    && !newestAssetNames.contains(file.name)) {
                    PreferenceManager.getInstance().removeDynamicAssetFromMap(file.name)
                    file.delete()
                }
            }
        }
    }

    fun cleanupDeprecatedAssets() {
        val newestAssetFolders = HashSet<String>()
        val newestAssetNames = HashSet<String>()

        // With no manifest loaded, both sets stay empty, so no folder is scanned and nothing is
        // deleted.
        addressableContentInfo?.addressableInfo?.forEach{ addressableAsset ->
            // An entry without a path or name aborts the whole cleanup
            if(addressableAsset.path.isNullOrEmpty() || addressableAsset.name.isNullOrEmpty()){
                return
            }
            val path = addressableAsset.path ?: ""
            val name = addressableAsset.name ?: ""
            newestAssetFolders.add(path)
            newestAssetNames.add(name)
        }
        Logger.e(TAG, "cleanupDeprecatedAssets: asset names - ${Gson().toJson(newestAssetNames, HashSet::class.java)}")
        iterateFolderAndDeleteDeprecatedFiles(newestAssetFolders, newestAssetNames)
    }

    fun getDownloadUrlMap(): HashMap<String, String> {
        val downloadUrlMap: HashMap<String, String> = HashMap()
            // Each URL is baseURL/buildNo/folder/Android/; for example, base B, build 12 and
            // folder ui give B/12/ui/Android/. With no manifest, the templates render the missing
            // parts as the text null.
            assetFolders.forEach { it ->
                downloadUrlMap[it] = "${getBaseUrl()}/${getBuildNo()}/$it/Android/"
            }
        return downloadUrlMap
    }

    /**
     * Counts every manifest entry, including those without a path or name that
     * getAssetsForDownload skips.
     */
    fun getRequiredAssetCount() : Int? {
        addressableContentInfo?.addressableInfo?.let {
            return it.size
        } ?:kotlin.run {
            return null
        }
    }

    @JvmName("getBaseUrl")
    fun getBaseUrl(): String? {
        addressableContentInfo?.let {
            return it.baseURL
        } ?:kotlin.run {
            return null
        }
    }

    @JvmName("getBuildNo")
    fun getBuildNo() : Int? {
        addressableContentInfo?.let {
            return it.buildNo
        } ?:kotlin.run {
            return null
        }
    }

    fun getSOmd5() : String? {
        addressableContentInfo?.let {
            return it.soFileMd5
        } ?: kotlin.run {
            return null
        }
    }

    /**
     * Returns the download status unchanged. When assets are incomplete and an activity with a
     * root view is given, it shows an indefinite snackbar whose OK action finishes that activity.
     */
    private fun checkAssetAndShowSnackBar(activity: Activity?) : Boolean {
        val status = DynamicAssetUtility.isDynamicAssetAndSODownloaded()
        if(!status) {
            activity?.window?.decorView?.rootView?.let {
                val errorSnackBarMessage = "Asset download pending, aborting"
                val snackbar = Snackbar.make(it, errorSnackBarMessage, Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction("OK") {
                    activity.finish()
                }
                snackbar.show()

            }
        }
        return status
    }
}
