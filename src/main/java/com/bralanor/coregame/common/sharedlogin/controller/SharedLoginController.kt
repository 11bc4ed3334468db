/*
 * Decides at startup whether this install may copy a login session from a related app, and if so
 * copies it into local preferences. The public init call first runs the eligibility check. It then
 * picks a ranked list of package names by server environment and build flavor, and queries each
 * package's content provider in turn until one yields a usable session. Each provider row names a
 * preference file, key, data type and value, and is written through PreferenceManager. Success is
 * judged afterwards by reading the stored user name, user id and login challenge back, and is
 * marked with a runtime flag on KrakenApplication.
 */
package com.bralanor.coregame.common.sharedlogin.controller

import android.content.Intent
import android.net.Uri
import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.R
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.flavor.FlavorManager
import com.bralanor.coregame.common.utility.log.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The intent is read only for its IS_REDIRECTED extra; everything else comes from application-wide
 * singletons, and init is the only call a user of this class makes.
 */
class SharedLoginController(private val intent: Intent) {

    /**
     * Eligible only while the install still looks fresh and no user is logged in. Within that, a
     * device that has logged in before is refused unless the intent says it was redirected from
     * sign-up: redirected=false with loggedInOnce=true gives false, while redirected=true gives
     * true whatever loggedInOnce holds.
     */
    private fun eligibleForSharedLogin(): Boolean {
        if (isFreshInstall() && !PreferenceManager.getInstance().isLoggedInStatus) {
            // A missing extras bundle counts as not redirected.
            val isRedirectedFromSignUp = if (intent.extras != null) intent.extras!!.getBoolean("IS_REDIRECTED", false) else false
            // The flag is stored as text, so only the exact string "true" counts; a missing entry
            // falls back to "false".
            val isLoggedInOnce = PreferenceManager.getInstance().getString(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "spref_key_LoggedInOnce", "false") == "true"
            Logger.d(TAG, "eligibleForSharedLogin isRedirected = $isRedirectedFromSignUp & loggedInOnce = $isLoggedInOnce")
            //Not eligible if already logged in once without being redirected
            if (!isRedirectedFromSignUp && isLoggedInOnce) {
                return false
            }
            Logger.d(TAG, "eligibleForSharedLogin = true")
            return true
        }
        Logger.d(TAG, "not eligible for shared login")
        return false
    }

    /**
     * The environment comes from the server_setup string resource; only the exact value "stage"
     * selects the staging packages, and any other value, including a null from the resources
     * lookup, selects production.
     */
    private fun getPackageNameListBasedOnPriority(): List<String> {
        val serverEnv = KrakenApplication.getApplicationContext().resources?.getString(R.string.server_setup)
        Logger.d(TAG, "getPackageNameListBasedOnPriority env = $serverEnv")
        return if (serverEnv == ENV_STAGE) {
            getStagePackageList()
        } else {
            getProdPackageList()
        }
    }

    /**
     * Each list is in priority order and its first entry is tried first; a flavor not matched by
     * any branch gets an empty list, so no provider is queried at all.
     */
    private fun getStagePackageList(): List<String> {
        return when {
            FlavorManager.isRCPrimaryFlavor() -> {
                Logger.d(TAG, "getStagePackageList isRCPrimaryFlavor")
                val packageRankOrdered = listOf("com.bralanor.rummycircle.rummy.stage", "com.bralanor.my11circle.fantasycricket.stage", "com.my11circle.android.stage");
                packageRankOrdered
            }
            FlavorManager.isRCPlaystoreFlavor() -> {
                Logger.d(TAG, "getStagePackageList isRCPlaystoreFlavor")
                val packageRankOrdered = listOf("apps.rummycircle.com.mobilerummy.stage", "com.bralanor.my11circle.fantasycricket.stage", "com.my11circle.android.stage");
                packageRankOrdered
            }
            FlavorManager.isReveriePrimaryFlavor() -> {
                Logger.d(TAG, "getStagePackageList isReveriePrimaryFlavor")
                val packageRankOrdered = listOf("com.bralanor.my11circle.fantasycricket.stage", "com.bralanor.rummycircle.rummy.stage", "apps.rummycircle.com.mobilerummy.stage");
                packageRankOrdered
            }

            FlavorManager.isReveriePlaystoreFlavor() -> {
                Logger.d(TAG, "getStagePackageList isReveriePlaystoreFlavor")
                val packageRankOrdered = listOf("com.my11circle.android.stage", "com.bralanor.rummycircle.rummy.stage", "apps.rummycircle.com.mobilerummy.stage");
                packageRankOrdered
            }

            else -> emptyList()
        }
    }

    /**
     * Same flavor branches as the staging list, with the stage suffix dropped from every package
     * name.
     */
    private fun getProdPackageList(): List<String> {
        Logger.d(TAG, "getProdPackageList")
        return when {
            FlavorManager.isRCPrimaryFlavor() -> {
                Logger.d(TAG, "getProdPackageList isRCPrimaryFlavor")
                val packageRankOrdered = listOf("com.bralanor.rummycircle.rummy", "com.bralanor.my11circle.fantasycricket", "com.my11circle.android");
                packageRankOrdered
            }

            FlavorManager.isRCPlaystoreFlavor() -> {
                Logger.d(TAG, "getProdPackageList isRCPlaystoreFlavor")
                val packageRankOrdered = listOf("apps.rummycircle.com.mobilerummy", "com.bralanor.my11circle.fantasycricket", "com.my11circle.android");
                packageRankOrdered
            }

            FlavorManager.isReveriePrimaryFlavor() -> {
                Logger.d(TAG, "getStagePackageList isReveriePrimaryFlavor")
                val packageRankOrdered = listOf("com.bralanor.my11circle.fantasycricket", "com.bralanor.rummycircle.rummy", "apps.rummycircle.com.mobilerummy");
                packageRankOrdered
            }

            FlavorManager.isReveriePlaystoreFlavor() -> {
                Logger.d(TAG, "getStagePackageList isReveriePlaystoreFlavor")
                val packageRankOrdered = listOf("com.my11circle.android", "com.bralanor.rummycircle.rummy", "apps.rummycircle.com.mobilerummy");
                packageRankOrdered
            }

            else -> emptyList()
        }
    }

    /**
     * Defaults to true when nothing is stored, and a null result is also treated as fresh, so an
     * install that never wrote the flag counts as fresh.
     */
    private fun isFreshInstall(): Boolean {
        val isFirstLaunch: Boolean? = PreferenceManager.getInstance().getBoolean(KrakenApplication.getApplicationContext(), "sprefLoggedInOnce", "IS_FIRST_LAUNCH", true)
        return isFirstLaunch ?: true
    }

    /**
     * Stops at the first package for which isLoginDataFetched returns true. Because success is
     * judged from the stored preferences, values written by an earlier, incomplete package stay in
     * place and can combine with a later package's values to pass the check.
     */
    private fun queryAndSaveLoginData() {
        Logger.d(TAG, "queryAndSaveLoginData")
        val packageList = getPackageNameListBasedOnPriority()
        for (packname in packageList) {
            Logger.d(TAG, "querying package $packname")
            if (isLoginDataFetched(packname)) {
                Logger.d(TAG, "login data fetched successfully")
                // Set only on success; nothing here sets it to false when every package fails.
                KrakenApplication.updateRuntimeVar("IS_SHARED_LOGIN_SUCCESS", true)
                break
            }
        }
    }

    private fun isLoginDataFetched(packageName: String): Boolean {
        Logger.d(TAG, "isLoginDataFetched")
        try {
            val uri = Uri.parse("${URI_PREFIX}$packageName${URI_SUFFIX}")
            Logger.d(TAG, "isLoginDataFetched uri = $uri")

            val authority = uri.authority
            // The provider registered under that authority must belong to the same package being
            // queried; a provider declared by another package, or none at all, makes this package
            // count as failed.
            if (authority == null || !isProviderOwnedBy(authority, packageName)) {
                Logger.d(TAG, "isLoginDataFetched provider for $authority does not belong to $packageName")
                return false
            }

            // A fixed string is passed as the selection; projection, selection arguments and sort
            // order are left null.
            val cursor = KrakenApplication.getApplicationContext().contentResolver.query(uri, null, "com.pokercircle.android", null, null)

            // A null cursor, or one with no rows, counts as failure without touching preferences.
            if (cursor == null || !cursor.moveToFirst()) {
                cursor?.close()
                return false
            }

            cursor.apply {
                // getColumnIndex returns -1 for an absent column. The reads below turn that into
                // an empty string, which the blank checks then reject, so a provider lacking a
                // column produces no writes that depend on it.
                val colIndexSpName = getColumnIndex(COLUMN_SPNAME)
                val colIndexKey = getColumnIndex(COLUMN_KEY)
                val colIndexVal = getColumnIndex(COLUMN_VALUE)
                val colIndexDataType = getColumnIndex(COLUMN_DATATYPE)

                Logger.d(TAG, "colIndexKey = $colIndexKey and colIndexVal = $colIndexVal and colIndexSpName = $colIndexSpName and colIndexDataType = $colIndexDataType")
                // Each row is copied into the shared preference it names; a failing row is reported and skipped
                while (!isAfterLast) {
                    try {
                        // Each field is therefore empty when its column is absent, null when the
                        // cell is SQL NULL, and the stored text otherwise.
                        val spName = if (colIndexSpName < 0) "" else if (isNull(colIndexSpName)) null else getString(colIndexSpName)
                        val key = if (colIndexKey < 0) "" else if (isNull(colIndexKey)) null else getString(colIndexKey)
                        val dataType = if (colIndexDataType < 0) "" else if (isNull(colIndexDataType)) null else getString(colIndexDataType)

                        Logger.d(TAG, "spName = $spName and key = $key and dataType = $dataType")

                        // Rows missing a key, preference name or type are skipped silently, unlike
                        // rows with a bad value or type, which are reported.
                        if (!key.isNullOrBlank() && !spName.isNullOrBlank() && !dataType.isNullOrBlank()) {
                            when (dataType) {
                                DT_STRING -> {
                                    val str_value = if (colIndexVal < 0) "" else if (isNull(colIndexVal)) null else getString(colIndexVal)
                                    Logger.d(TAG, "key = $key and str_value = $str_value and spName=$spName")
                                    if (!str_value.isNullOrBlank()) {
                                        PreferenceManager.getInstance().setString(KrakenApplication.getApplicationContext(), spName, key, str_value)
                                    } else {
                                        Logger.d(TAG, "SharedLoginException NullOrEmptyValue for key = $key and dataType = $dataType and string_value = $str_value and spName = $spName and uri = $uri")
                                        FirebaseCrashlytics.getInstance().recordException(Throwable("SharedLoginException NullOrEmptyValue for key = $key and dataType = $dataType and string_value = $str_value and spName = $spName and uri = $uri"))
                                    }
                                }
                                DT_INT -> {
                                    // For numeric types an absent column and a NULL cell both give
                                    // null, so only those two cases are reported; getInt and
                                    // getLong apply the cursor's own conversion to whatever the
                                    // provider stored.
                                    val int_value = if (colIndexVal < 0 || isNull(colIndexVal)) null else getInt(colIndexVal)
                                    Logger.d(TAG, "key = $key and int_value = $int_value and spName=$spName")
                                    if (int_value != null) {
                                        PreferenceManager.getInstance().setInt(KrakenApplication.getApplicationContext(), spName, key, int_value)
                                    } else {
                                        Logger.d(TAG, "SharedLoginException NullOrEmptyValue for key = $key and dataType = $dataType and int_value = $int_value and spName = $spName and uri = $uri")
                                        FirebaseCrashlytics.getInstance().recordException(Throwable("SharedLoginException NullOrEmptyValue for key = $key and dataType = $dataType and int_value = $int_value and spName = $spName and uri = $uri"))
                                    }
                                }

                                DT_LONG -> {
                                    val long_value = if (colIndexVal < 0 || isNull(colIndexVal)) null else getLong(colIndexVal)
                                    Logger.d(TAG, "key = $key and long_value = $long_value and spName=$spName")
                                    if (long_value != null) {
                                        PreferenceManager.getInstance().setLong(KrakenApplication.getApplicationContext(), spName, key, long_value)
                                    } else {
                                        Logger.d(TAG, "SharedLoginException NullOrEmptyValue for key = $key and dataType = $dataType and long_value = $long_value and spName = $spName and uri = $uri")
                                        FirebaseCrashlytics.getInstance().recordException(Throwable("SharedLoginException NullOrEmptyValue for key = $key and dataType = $dataType and long_value = $long_value and spName = $spName and uri = $uri"))
                                    }
                                }

                                else -> {
                                    Logger.d(TAG, "SharedLoginException Unsupported DataType for key = $key and dataType = $dataType and spName = $spName and uri = $uri")
                                    FirebaseCrashlytics.getInstance().recordException(Throwable("SharedLoginException Unsupported DataType for key = $key and dataType = $dataType and spName = $spName and uri = $uri"))
                                }
                            }
                        }

                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                    }

                    // Advanced outside the per-row try, so a row that throws still moves the
                    // cursor on and cannot stall the loop.
                    moveToNext()
                }
                cursor.close()
            }

            // The result depends on the stored preferences as a whole, not on how many rows this
            // provider supplied.
            return isLoginDataSavedSuccessfully()
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            return false
        }
    }

    /**
     * Flag 0 asks for no extra provider details; a null result means no provider is registered
     * under the authority.
     */
    private fun isProviderOwnedBy(authority: String, packageName: String): Boolean {
        val providerInfo = KrakenApplication.getApplicationContext().packageManager.resolveContentProvider(authority, 0)
        return providerInfo != null && providerInfo.packageName == packageName
    }

    /**
     * A session counts as complete only when the user name and login challenge are non-blank and
     * the user id is positive; for example, an id of 0 fails even with both strings present.
     */
    private fun isLoginDataSavedSuccessfully(): Boolean {
        val username = PreferenceManager.getInstance().userName
        val loginSessionId = PreferenceManager.getInstance().userId
        val loginChallenge = PreferenceManager.getInstance().loginChallenge
        return !username.isNullOrBlank() && !loginChallenge.isNullOrBlank() && loginSessionId > 0
    }

    /**
     * Entry point; does nothing beyond logging when the install is not eligible.
     */
    fun init() {
        Logger.d(TAG, "init")
        if (eligibleForSharedLogin())
            queryAndSaveLoginData()
        else
            Logger.d(TAG, "not eligible for shared login")
    }

    /**
     * The column names and data type values define the row format a provider must use; a datatype
     * other than string, int or long is reported as unsupported and its row is not written.
     */
    companion object {
        const val TAG = "SharedLoginController"
        const val URI_PREFIX = "content://"
        const val URI_SUFFIX = ".loginprovider/session"
        const val COLUMN_SPNAME = "spname"
        const val COLUMN_KEY = "key"
        const val COLUMN_VALUE = "value"
        const val COLUMN_DATATYPE = "datatype"

        const val DT_STRING = "string"
        const val DT_INT = "int"
        const val DT_LONG = "long"
        const val ENV_STAGE = "stage"
    }

}
