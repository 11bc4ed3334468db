/*
 * Six module-internal lowercase string constants naming value types, including a string-set type.
 */
package com.bralanor.pgstorage.utils

internal object StorageDataType {
    const val DT_INT = "int"
    const val DT_LONG = "long"
    const val DT_STRING = "string"
    const val DT_BOOL = "boolean"
    const val DT_FLOAT = "float"
    const val DT_STRINGSET = "stringset"
}
