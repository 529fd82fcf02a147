/*
 * Uploads a photo to a room in two forms. The file at imagePath is rotated upright and
 * recompressed into a temp file, using a quality chosen from its byte size. A thumbnail is then
 * resized from that compressed copy. If any step fails, the exception goes to
 * mOnResult.onException and no request is sent; otherwise both files go to postImage.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.ImageMethod
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import java.io.File
import java.io.IOException

/**
 * 使用者發送圖片
 */
class PostImageService : GetServiceBase<PostImageService.PostImageParam, BaseResponse>() {

    class PostImageParam {
        var roomId = 0
        var imagePath = ""
    }

    override fun startGetServiceAsync(param: PostImageParam) {
        super.startGetServiceAsync(param)

        // Declared outside the try so the request after it can reach both files. The catch
        // returns, so the request only runs when every check inside passed.
        var thumbailImage: File?
        var originalImage: File?
        try {
            val imageFile = File(param.imagePath)
            if (!imageFile.exists()) {
                throw IOException("檔案不存在")
            }

            val imageName = ImageMethod.getImageNameFromFilePath(param.imagePath)

            val bm = ImageMethod.rotateRightOrientation(param.imagePath)
            val quality = ImageMethod.getImageQuality(imageFile.length())

            originalImage = ImageMethod.getCompressImageFile(bm, String.format("temp%s", imageName), quality)

            if (originalImage == null) {
                throw IOException("檔案不存在")
            }

            // Builds the thumbnail from the compressed copy rather than the source file, with its
            // width capped by THUMBAIL_MAX_WIDTH.
            thumbailImage = ImageMethod.getResizeImageFile(String.format("tempThumbail%s", imageName), ImageMethod.THUMBAIL_MAX_WIDTH,
                    originalImage.path)

            if (thumbailImage == null) {
                throw IOException("圖片壓縮錯誤")
            }

        } catch (e: Exception) {
            mOnResult!!.onException(e)
            return
        }

        mClass = BaseResponse::class.java
        mCall = BackendService.cMTalkService.postImage(param.roomId,originalImage,thumbailImage)
        mCall!!.enqueue(mCallback)
    }
}
