/*
 * Decodes a content uri into a bitmap and writes it compressed, at a quality ImageFileHelper picks
 * from the byte size. It then writes a narrower copy as the thumbnail. Any failure along the way
 * becomes a failed Result.
 */
package com.privovio.community.model.livestream.detail.chat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.privovio.community.utils.storage.ImageFileHelper
import java.io.File

/**
 * Makes the two files a chat image is sent as: the image, compressed, and its thumbnail.
 */
class PhotoUploadHelper(
    private val context: Context,
    private val imageFileHelper: ImageFileHelper = ImageFileHelper()
) {
    /** (image, thumbnail), or a failure when the uri can't be read as an image. */
    fun dealImageUri(imageUri: Uri): Result<Pair<File, File>> = runCatching {
        val bitmap = context.contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("Not an image: $imageUri")
        // Both files share one millisecond timestamp name, the thumbnail with a _thumbnail suffix.
        val name = "chat_${System.currentTimeMillis()}"
        val image = imageFileHelper.getCompressImageFile(
            context, bitmap, name, imageFileHelper.getImageQuality(bitmap.byteCount)
        ) ?: throw IllegalStateException("Image not written")
        // The scale comes from the width and keeps the aspect ratio: a 1080×1920 image gives about
        // 0.222 and a 240×426 thumbnail, while images 240 wide or narrower are reused as they are.
        val scale = THUMBNAIL_WIDTH.toFloat() / bitmap.width
        val thumbnailBitmap = if (scale >= 1f) bitmap else Bitmap.createScaledBitmap(
            bitmap, THUMBNAIL_WIDTH, (bitmap.height * scale).toInt().coerceAtLeast(1), true
        )
        // The thumbnail is always written at quality 80.
        val thumbnail = imageFileHelper.getCompressImageFile(context, thumbnailBitmap, "${name}_thumbnail", 80)
            ?: throw IllegalStateException("Thumbnail not written")
        image to thumbnail
    }

    companion object {
        private const val THUMBNAIL_WIDTH = 240
    }
}
