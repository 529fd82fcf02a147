/*
 * Posts a reply to an article, with optional text fields and an optional image. The reply is
 * parsed into CreateArticleResponse. ReplyArticleParam splits its data into a string map and a
 * file map, which separate text fields from the image upload.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.CreateArticleResponse
import java.io.File

/**
 * 回覆指定文章
 *
 */
class ReplyArticleService : GetServiceBase<ReplyArticleService.ReplyArticleParam, CreateArticleResponse>() {
    override fun startGetServiceAsync(param: ReplyArticleParam) {
        super.startGetServiceAsync(param)
        mClass = CreateArticleResponse::class.java
        mCall = BackendService.mobileService.replyArticle(param)
        mCall.enqueue(mCallback)
    }

    /**
     * For 回覆指定文章 需要的參數
     */
    @Suppress("unused")
    class ReplyArticleParam {
        var content: String = ""

        var articleId: Long = 0

        var stockId: String? = null

        var image: String? = null

        var imageFile: File? = null

        /**
         * Always includes Content and ArticleId, and adds StockId only when it is set. For
         * example, articleId 12, content "hi" and stockId null give {Content=hi, ArticleId=12}.
         */
        fun getParamMap(): HashMap<String, String> {
            val result = HashMap<String, String>()
            val currentStockId = stockId
            // Skips both null and empty stock ids, so an empty string never becomes a StockId
            // entry.
            if (!currentStockId.isNullOrEmpty()) {
                result["StockId"] = stockId!!
            }
            result["Content"] = content
            result["ArticleId"] = articleId.toString()
            return result
        }

        /**
         * Returns null when neither image nor imageFile is set. Otherwise it returns a one-entry
         * map keyed "Image".
         */
        fun getFileMap(): HashMap<String, File>? {
            var result: HashMap<String, File>? = null
            val currentImage = image
            // A non-null image path wins over imageFile. When both are set, only the path-based
            // File is used.
            if (currentImage != null) {
                result = hashMapOf("Image" to File(image ?: ""))
            } else {
                val currentImageFile = imageFile
                // Used only when image is null, and under the "Image" key.
                if (currentImageFile != null) {
                    result = hashMapOf("Image" to imageFile!!)
                }
            }
            return result
        }
    }
}
