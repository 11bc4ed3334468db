package com.bralanor.dynamicrc.unitymodule.util.logger

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * Makes the report-a-problem screenshot small enough to upload: the image Unity sends is decoded
 * and written again as a JPEG (quality 50). Bytes that are no image are kept as they came.
 */
object ImageUtility {

    fun getCompressedBitmap(imageBytes: ByteArray): ByteArray {
        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size) ?: return imageBytes
        return ByteArrayOutputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, it)
            it.toByteArray()
        }
    }
}
