/*
 * Stateless helpers meant to be chained: rotateRightOrientation gives an upright bitmap,
 * getImageQuality gives a quality, and getCompressImageFile writes the file. getResizeImageFile
 * decodes, narrows and writes at quality 100.
 */
package com.privovio.kotlinbackendlib.ImageModule

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prepares images for upload: turns a photo upright by its EXIF orientation, picks a JPEG quality
 * from the file size, and writes compressed or resized copies to the temp folder.
 */
object ImageMethod {
    const val THUMBAIL_MAX_WIDTH = 300

    /**
     * The last path segment: "/a/b/c.jpg" gives "c.jpg".
     */
    fun getImageNameFromFilePath(filePath: String): String = File(filePath).name

    @Throws(IOException::class)
    fun rotateRightOrientation(filePath: String): Bitmap {
        val bitmap = BitmapFactory.decodeFile(filePath) ?: throw IOException("無法讀取圖片")
        // decodeFile ignores EXIF, so the tag is read separately; normal, flipped and transposed
        // orientations come back unrotated.
        val degrees = when (ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        // Returns a new bitmap; 90 and 270 degrees swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    // Larger files are compressed harder.
    fun getImageQuality(fileLength: Long): Int = when {
        // The bounds are 4 MiB and 1 MiB: a 3,000,000-byte file gets 70.
        fileLength > 4L * 1024 * 1024 -> 50
        fileLength > 1024L * 1024 -> 70
        else -> 90
    }

    fun getCompressImageFile(bitmap: Bitmap, fileName: String, quality: Int): File? {
        // The file is named exactly fileName, with no extension added, and any file of that name
        // is overwritten. A failure to open throws; only a failed compress gives null.
        val file = File(System.getProperty("java.io.tmpdir"), fileName)
        val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return if (written) file else null
    }

    fun getResizeImageFile(fileName: String, maxWidth: Int, sourcePath: String): File? {
        val source = BitmapFactory.decodeFile(sourcePath) ?: return null
        // Keeps the aspect ratio with integer division: 4000×3000 at maxWidth 300 gives 300×225.
        // Images no wider than maxWidth are kept as they are.
        val resized = if (source.width <= maxWidth) source
            else Bitmap.createScaledBitmap(source, maxWidth, source.height * maxWidth / source.width, true)
        return getCompressImageFile(resized, fileName, 100)
    }
}
