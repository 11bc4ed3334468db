/*
 * Holds nine module-internal string constants giving human-readable texts for storage failures,
 * from empty queries and missing names to null cursors and absent files.
 */
package com.bralanor.pgstorage.utils

internal object StorageErrorMsg {
    const val  STORAGE_EMPTYQUERY_ERROR      = "Empty Query"
    const val  STORAGE_SPNAME_ERROR          = "SharedPreference Name Not Provided/Invalid"
    const val  STORAGE_NULLDEFAULTVALUE_ERROR     = "STORAGE_NULLDEFAULTVALUE_ERROR"
    const val  STORAGE_INVALIDACTION_ERROR   = "Invalid Action"
    const val  STORAGE_INVALIDDATATYPE_ERROR = "Invalid Datatype"
    /**
     * One text covers both a missing file name and a missing path.
     */
    const val  STORAGE_FILENAME_ERROR        =  "Filename/Filepath Not Found"
    const val  STORAGE_NULLCURSOR_ERROR      =  "Null Cursor for DB"
    const val  STORAGE_NULLCONTENT_ERROR     =  "Empty/Null Content"
    const val  STORAGE_FILENOTEXISTS_ERROR   =  "File Does Not Exists"
}
