/*
 * Serves the logged-in user's session to other apps as a read-only cursor behind one content URI.
 * query matches the URI with MATCHER, then getLoggedInData asks isValidityExpired whether the
 * calling package may still see the session, and only after that reads name, id and challenge from
 * PreferenceManager. Packages passing isSameAppQuerying are judged by a per-app enable flag; all
 * others by the age of the stored switch click. Unmatched URIs, expiry or a read failure give a
 * null cursor.
 */
package com.bralanor.coregame.common.sharedlogin.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.coregame.common.utility.log.Logger

class LoginContentProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    /**
     * callingPackage is the package making this query and may be null; it is passed on so expiry
     * is judged per caller.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val code = MATCHER.match(uri)
        Logger.d(TAG, "query:: $code $uri")
        return when (code) {
            CODE_SESSION -> {
                Logger.d(TAG, "query:: startFetch")
                getLoggedInData(callingPackage)
            }
            else -> {
                Logger.d(TAG, "query:: return null")
                null
            }
        }
    }

    /**
     * For the session URI the type is the directory prefix, then AUTHORITY, then ".session"; any
     * other URI gives null.
     */
    override fun getType(uri: Uri): String? {
        Logger.d(TAG, "getType:: " + uri + " and mime = " + MIME_TYPE_PREFIX + AUTHORITY + "." + PATH_SESSION)
        return when (MATCHER.match(uri)) {
            CODE_SESSION -> MIME_TYPE_PREFIX + AUTHORITY + "." + PATH_SESSION
            else -> {
                Logger.d(TAG, "getType:: return null")
                null
            }
        }
    }

    /**
     * Writes are not stored: insert answers Uri.EMPTY, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = Uri.EMPTY

    override fun delete(uri: Uri, selection: String?,
                        selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?,
                        selection: String?, selectionArgs: Array<String>?): Int = 0

    /**
     * Returns a Cursor for the session of the currently logged in user,
     * or null when there is no context, the shared login is no longer valid
     * for the querying app, or reading the session fails.
     */
    private fun getLoggedInData(packageName: String?): Cursor? {
        try {
            Logger.d(TAG, "getLoggedInData start")
            val context = context
            if (context != null) {
                // Expiry is checked before any preference is read, so an expired caller gets null
                // rather than an empty cursor.
                if (isValidityExpired(context, packageName)) {
                    Logger.d(TAG, "ValidityExpired return null")
                    return null
                }
                val username = PreferenceManager.getInstance(context).userName
                val userId = PreferenceManager.getInstance(context).userId
                val challenge = PreferenceManager.getInstance(context).getString(context, "sprefLoggedInOnce", "loginChallenge", "")
                // Columns match the COLUMN_ constants; each row names a value, the preference file
                // it came from and its type as DT_STRING or DT_LONG, so the reader can restore it.
                val cursor = MatrixCursor(arrayOf("key", "value", "spname", "datatype"))
                cursor.addRow(arrayOf<Any?>("username", username, "sprefLoggedInOnce", "string"))
                cursor.addRow(arrayOf<Any?>("user_id", userId, "sprefLoggedInOnce", "long"))
                cursor.addRow(arrayOf<Any?>("loginChallenge", challenge, "sprefLoggedInOnce", "string"))
                Logger.d(TAG, "username = $username userId = $userId")
                return cursor
            } else {
                Logger.d(TAG, "getLoggedInData context is null")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // "com.pokercircle.android" is the id of the host application
    private fun isSameAppQuerying(packageName: String): Boolean {
        // True only when the caller's package and the fixed host id both contain the same one of
        // the three name constants.
        return packageName.contains(MY11CIRCLE_NAME, ignoreCase = false) && "com.pokercircle.android".contains(MY11CIRCLE_NAME, ignoreCase = false) ||
                packageName.contains(MEC_LUDO_NAME, ignoreCase = false) && "com.pokercircle.android".contains(MEC_LUDO_NAME, ignoreCase = false) ||
                packageName.contains(RUMMYCIRCLE_NAME, ignoreCase = false) && "com.pokercircle.android".contains(RUMMYCIRCLE_NAME, ignoreCase = false)
    }

    private fun isValidityExpired(context: Context, packageName: String?): Boolean {
        val expired: Boolean
        // A null package skips the per-app check and falls to the time window.
        if (packageName != null && isSameAppQuerying(packageName)) {
            expired = !sharedLoginEnabledForApp(packageName, context)
        } else {
            val currentTime = System.currentTimeMillis()
            // The caller is within validity while the time since the switch click is at most the
            // window PreferenceManager returns when given 86400000 (24 hours in ms); with a
            // 24-hour window, a click 3 hours ago keeps the session readable and one 25 hours ago
            // expires it.
            val validity = currentTime - PreferenceManager.getInstance(context).getSwitchClickTime() <= PreferenceManager.getInstance(context).getSwitchClickValidityForSharedLogin(86400000L)
            expired = !validity
        }
        return expired
    }

    private fun sharedLoginEnabledForApp(packageName: String, context: Context): Boolean {
        // Branches are tried in order, so a package containing several constants uses the first
        // match; packages matching none count as disabled, hence expired.
        return when {
            packageName.contains(MY11CIRCLE_NAME, ignoreCase = false) -> PreferenceManager.getInstance(context).getSharedLoginEnableForMEC(true)
            packageName.contains(RUMMYCIRCLE_NAME, ignoreCase = false) -> PreferenceManager.getInstance(context).getSharedLoginEnableForRC(true)
            packageName.contains(MEC_LUDO_NAME, ignoreCase = false) -> PreferenceManager.getInstance(context).getSharedLoginEnableForMECLudo(true)
            else -> false
        }
    }

    companion object {
        const val TAG = "LoginContentProvider"

        const val AUTHORITY = "com.pokercircle.android.loginprovider"
        const val DT_STRING = "string"
        const val DT_LONG = "long"

        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        private const val PATH_SESSION = "session"
        private const val CODE_SESSION = 1001

        const val MIME_TYPE_PREFIX = "vnd.android.cursor.dir/"

        const val COLUMN_KEY = "key"
        const val COLUMN_VALUE = "value"

        const val COLUMN_SPNAME = "spname"
        const val COLUMN_DATATYPE = "datatype"

        const val MY11CIRCLE_NAME = "my11circle"
        const val MEC_LUDO_NAME = "ludoremix"
        const val RUMMYCIRCLE_NAME = "rummycircle"

        init {
            MATCHER.addURI(AUTHORITY, PATH_SESSION, CODE_SESSION)
        }
    }
}
