/*
 * Holds storage action names as lowercase string constants, inlined at each use and visible only
 * within this module.
 */
package com.bralanor.pgstorage.utils

internal object StorageActionType{
    const val ACTION_CREATE       =   "create"
    const val ACTION_INSERT       =   "insert"
    const val ACTION_GET          =   "get"
    const val ACTION_READ         =   "read"
    const val ACTION_DELETE       =   "delete"
    const val ACTION_CLEAR        =   "clear"
    const val ACTION_PICK         =   "pick"
    const val ACTION_SET          =   "set"
    const val ACTION_WRITE        =   "write"
    const val ACTION_UPDATE       =   "update"
    /**
     * Multi-word actions are joined with no separator, so this value is deletedb.
     */
    const val ACTION_DELETE_DB    =   "deletedb"
    const val ACTION_DELETE_TABLE =   "deletetable"
}
