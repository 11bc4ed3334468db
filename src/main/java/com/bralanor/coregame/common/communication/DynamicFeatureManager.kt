package com.bralanor.coregame.common.communication

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Overwrites the target file; both streams are closed even if the copy throws.
 */
@Throws(IOException::class)
fun File.copyTo(file: File) {
        FileInputStream(this).use { inputStream ->
            FileOutputStream(file).use { outputStream->
                inputStream.copyTo(outputStream)
            }
        }
}
