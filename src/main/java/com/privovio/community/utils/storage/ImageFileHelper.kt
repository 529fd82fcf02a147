/*
 * Writes a bitmap as JPEG to fileName.jpg in the app cache, at a quality chosen from its byte
 * count.
 */
package com.privovio.community.utils.storage

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * Writes pictures to upload as JPEG files in the cache folder.
 */
class ImageFileHelper {
    /** The JPEG quality for a bitmap of [byteCount] bytes: the bigger, the lower. */
    fun getImageQuality(byteCount: Int): Int = when {
        // The bounds are 8 MiB and 2 MiB: a 1080×1920 ARGB bitmap of 8,294,400 bytes falls just
        // under 8,388,608 and gets 70.
        byteCount > 8 * 1024 * 1024 -> 50
        byteCount > 2 * 1024 * 1024 -> 70
        else -> 90
    }

    /** The written file, or null when it could not be written. */
    fun getCompressImageFile(context: Context, bitmap: Bitmap, fileName: String, imageQuality: Int): File? =
        runCatching {
            // Opening the stream truncates any file of that name; any exception becomes null.
            File(context.cacheDir, "$fileName.jpg").also { file ->
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, it) }
            }
        }.getOrNull()
}
