package android.liqi.com.library.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File

class BitmapUtils {
    /**
     * The empty companion lets extension functions be called as BitmapUtils.name().
     */
    companion object
}

/**
 * Largest image file, in bytes, that an upload sends as it is; larger ones are recompressed.
 */
val BitmapUtils.Companion.upLoadLimitSize: Long
    get() = 1024L * 1024L

/**
 * Decodes the image at filePath down-sampled by a power of two, so that its file size scaled by
 * the same factor fits under upLoadLimitSize. The whole picture is kept (scaleType CENTER). Null
 * when the file cannot be decoded.
 */
fun BitmapUtils.Companion.getCompressedUploadSizeImage(filePath: String, scaleType: ImageView.ScaleType): Bitmap? {
    var sampleSize = 1
    val length = File(filePath).length()
    while (length / (sampleSize.toLong() * sampleSize) > upLoadLimitSize) sampleSize *= 2
    return BitmapFactory.decodeFile(filePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
}

/**
 * Writes the bitmap as a JPEG into a new temporary file and returns that file's path.
 */
fun BitmapUtils.Companion.getFilePath(bitmap: Bitmap): String {
    val file = File.createTempFile("upload", ".jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file.path
}

/**
 * The image at filePath, or null when it cannot be decoded.
 */
fun BitmapUtils.Companion.getBitmap(filePath: String): Bitmap? = BitmapFactory.decodeFile(filePath)

/**
 * Scales the whole image at filePath (scaleType CENTER) to width x height and returns the path of
 * the JPEG written for it.
 */
fun BitmapUtils.Companion.getCompressedImage(filePath: String, scaleType: ImageView.ScaleType, width: Double, height: Double): String {
    val source = BitmapFactory.decodeFile(filePath)
    val scaled = Bitmap.createScaledBitmap(source, width.toInt(), height.toInt(), true)
    return getFilePath(scaled)
}
