/*
 * Record of a local so file: its path, version, hash and downloaded flag, which starts false.
 */
package com.bralanor.coregame.common.model.payload

data class LocalSoFileModel(
    var filePath: String? = null,
    var fileVersion: String? = null,
    var downloadStatus: Boolean? = false,
    var fileHashCode: String? = null
) {
    override fun toString(): String {
        return "LocalSoFileModel(filePath=$filePath, fileVersion=$fileVersion, downloadStatus=$downloadStatus, fileHashCode=$fileHashCode)"
    }
}
