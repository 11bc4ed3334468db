/*
 * Runs SQLite requests described by a DBPayload against an app-private database and wraps each
 * outcome in a StorageResponsePayload built by StorageUtil. handleRequest opens or creates the
 * named database, picks a worker method by the payload's action string and closes the database in
 * its finally block. The worker methods catch their own expected exceptions and turn them into
 * failure responses carrying an error code. handleRequest catches anything left over. One shared
 * instance is handed out by getInstance.
 */
package com.bralanor.pgstorage.db

import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.bralanor.pgstorage.communication.events.DBPayload
import com.bralanor.pgstorage.communication.events.StorageResponsePayload
import com.bralanor.pgstorage.utils.StorageUtil

/**
 * The constructor is private, so instances come only from getInstance, which passes the
 * application context when there is one.
 */
internal class PGDBHandler private constructor(val context: Context) {
    fun handleRequest(payload: DBPayload): StorageResponsePayload {
        var database: SQLiteDatabase? = null

        return try {
            val dbName = payload.dbName
            val action = payload.action
            val query = payload.query
            // The database is opened before the action is checked, so even an invalid action or an
            // empty query creates the file if it does not exist.
            database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)

            // A blank query is only allowed for "deletetable" and "deletedb", which take none
            if (!query.isNullOrBlank() || action == "deletetable" || action == "deletedb") {
                when (action) {
                    "write", "create", "insert", "update", "delete" -> {
                        // The non-null assertions on query hold because the guard above lets a
                        // blank or null query through only for the two delete actions.
                        executeWrite(database!!, query!!)
                    }

                    "read" -> {
                        executeRead(database!!, query!!)
                    }

                    "deletetable" -> {
                        // A null tableName becomes the literal text "null" inside deleteRows.
                        deleteRows(database, payload.tableName)
                    }

                    "deletedb" -> deleteDatabase(dbName)

                    else -> {
                        // Return response with error code and message
                        StorageUtil.getResponseObject(
                            isSuccessful = false,
                            msg = "FAILED",
                            code = "STORAGE_INVALIDACTION_ERROR",
                            message = "Invalid Action"
                        )
                    }
                }
            } else {
                StorageUtil.getResponseObject(
                    isSuccessful = false,
                    msg = "FAILED",
                    code = "STORAGE_EMPTYQUERY_ERROR",
                    message = "Empty Query"
                )
            }
        } catch (e: SQLException) {
            // SQLiteException is a subclass of SQLException, so SQLite errors that the worker
            // methods do not catch end here and never reach the generic catch below.
            e.printStackTrace()
            StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "STORAGE_SQL_ERROR",
                message = e.message
            )
        } catch (e: Exception) {
            e.printStackTrace()
            StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "UNKNOWN_ERROR",
                message = e.message
            )
        } finally {
            database?.close()
        }
    }

    /**
     * execSQL takes one statement and returns no rows. Any statement other than a query can go
     * through this path, whatever action name routed it here.
     */
    fun executeWrite(database: SQLiteDatabase, query: String): StorageResponsePayload {
        return try {
            database.execSQL(query)
            StorageUtil.getResponseObject(isSuccessful = true, msg = "SUCCESS")
        } catch (e: SQLException) {
            e.printStackTrace()
            StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "STORAGE_SQL_ERROR",
                message = e.message
            )
        }
    }

    /**
     * Each row becomes one string. For a row (1, "x"), the loop builds "{ " then "1", ", ", "x"
     * and finally "}", giving "{ 1, x}". A SQL NULL column is appended as the text "null".
     */
    fun executeRead(database: SQLiteDatabase, query: String): StorageResponsePayload {
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(query, null)
            return if (cursor != null) {
                val list = ArrayList<String>()
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop does not run and an empty list is returned.
                cursor.moveToFirst()
                val count1 = cursor.columnCount

                while (!cursor.isAfterLast) {
                    var x = "{ "
                    for (i in 0 until count1) {
                        x += cursor.getString(i)
                        x += if (i != count1 - 1) ", " else ""
                    }
                    x += "}"
                    list.add(x)
                    cursor.moveToNext()
                }

                StorageUtil.getResponseObject(isSuccessful = true, msg = list)
            } else {
                StorageUtil.getResponseObject(
                    isSuccessful = false,
                    msg = "FAILED",
                    code = "STORAGE_NULLCURSOR_ERROR",
                    message = "Null Cursor for DB"
                )
            }
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
            return StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "STORAGE_UNSUPPORTEDOPERATION_ERROR",
                message = e.message
            )
        } catch (e: ClassCastException) {
            e.printStackTrace()
            return StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "STORAGE_CLASSCAST_ERROR",
                message = e.message
            )
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "STORAGE_NULLPOINTER_ERROR",
                message = e.message
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            return StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "STORAGE_ILLEGALARGUMENT_ERROR",
                message = e.message
            )
        } finally {
            // The cursor is closed here on every path, including the early returns from the catch
            // blocks.
            cursor?.close()
        }
    }

    fun deleteRows(
        sqliteDatabase: SQLiteDatabase?,
        tableName: String?
    ): StorageResponsePayload {
        return try {
            // Passing a null where clause deletes every row but keeps the table. The returned
            // count is sent back as text in msg.
            val rowsDeleted = sqliteDatabase?.delete(tableName.toString(), null, null)
            StorageUtil.getResponseObject(isSuccessful = true, msg = rowsDeleted.toString())
        } catch (e: SQLiteException) {
            StorageUtil.getResponseObject(
                isSuccessful = false,
                msg = "FAILED",
                code = "STORAGE_SQLITE_ERROR",
                message = e.message
            )
        }
    }


    /**
     * The response is marked successful even when nothing was deleted. The result of
     * context.deleteDatabase is reported only as "true" or "false" in msg.
     */
    fun deleteDatabase(dbName: String): StorageResponsePayload {
        val isDeleted = context.deleteDatabase(dbName)
        return StorageUtil.getResponseObject(isSuccessful = true, msg = "$isDeleted")
    }

    companion object {
        @Volatile
        private var INSTANCE: PGDBHandler? = null

        /**
         * Double-checked locking: the volatile field allows a lock-free fast path, and the second
         * null check inside synchronized stops two threads from both creating an instance. The
         * context passed on later calls is ignored.
         */
        fun getInstance(context: Context): PGDBHandler {
            return INSTANCE ?: kotlin.run {
                synchronized(this) {
                    INSTANCE ?: PGDBHandler(context.applicationContext ?: context).also { INSTANCE = it }
                }
            }
        }
    }
}
