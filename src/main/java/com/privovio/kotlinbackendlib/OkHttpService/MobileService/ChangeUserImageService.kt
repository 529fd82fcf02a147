/*
 * Prepares and sends a profile image change. The param carries a flag plus either an image path or
 * a ready file. getParamMap gives the text field, and getFileMap gives the file part. A path is
 * rotated upright and compressed before upload, while a given File is sent as it is.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import android.graphics.Bitmap
import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.ImageMethod
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ChangeUserImageResponse
import java.io.File

class ChangeUserImageService : GetServiceBase<ChangeUserImageService.ChangeUserImageParam, ChangeUserImageResponse>() {
    class ChangeUserImageParam {
        /**
         * This flag is sent as "true" or "false" under "isUseFbImage".
         */
        var isUseFacebookImage: Boolean = false
        var imagePath: String? = null
        var imageFile: File? = null

        /**
         * Always returns exactly one entry.
         */
        fun getParamMap(): HashMap<String, String> {
            return hashMapOf<String, String>().apply {
                put("isUseFbImage", isUseFacebookImage.toString())
            }
        }

        /**
         * imagePath takes priority over imageFile. If compressing the path fails, the result is
         * null and imageFile is not tried. It is also null when neither is set.
         */
        fun getFileMap(): HashMap<String, File>? {
            return when {
                imagePath != null -> {
                    val compressImageFile = dealImageFile(imagePath!!)
                    if (compressImageFile != null) hashMapOf<String, File>().apply { put("Image", compressImageFile) } else null
                }
                imageFile != null -> hashMapOf<String, File>().apply { put("Image", imageFile!!) }
                else -> null
            }
        }

        // 依檔案大小決定壓縮品質，轉正後另存成temp開頭的壓縮檔
        private fun dealImageFile(imagePath: String): File? {
            val file = File(imagePath)
            val imageName = ImageMethod.getImageNameFromFilePath(imagePath)
            val bitmap: Bitmap = ImageMethod.rotateRightOrientation(imagePath)
            // Quality is picked from the original file's byte size, read before rotation.
            val imageQuality = ImageMethod.getImageQuality(file.length())
            // This may return null, and getFileMap then returns no file map.
            return ImageMethod.getCompressImageFile(bitmap, "temp$imageName", imageQuality)
        }
    }

    /**
     * The whole param object is handed to changeUserImage.
     */
    override fun startGetServiceAsync(param: ChangeUserImageParam) {
        super.startGetServiceAsync(param)
        mClass = ChangeUserImageResponse::class.java
        mCall = BackendService.mobileService.changeUserImage(param)
        mCall.enqueue(mCallback)
    }
}
