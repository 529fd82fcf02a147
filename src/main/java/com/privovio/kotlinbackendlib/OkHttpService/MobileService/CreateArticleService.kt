/*
 * Sends a create-article request through the shared mobile service and reads the reply as
 * CreateArticleResponse. The request is built from the whole CreateArticleParam object, whose
 * fields are set by the caller beforehand. CreateArticleParam also offers its fields as a map of
 * text form values through getParamMap. It offers at most one image file through getFileMap.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.CreateArticleResponse
import com.privovio.kotlinbackendlib.Variable.Article
import com.privovio.kotlinbackendlib.Variable.CreateArticleType
import java.io.File

class CreateArticleService: GetServiceBase<CreateArticleService.CreateArticleParam,CreateArticleResponse>() {
    class CreateArticleParam{
        var stockId: String? = null//股票代碼
        var isAnonymous = false//是否匿名
        var content = ""//內容
        var articleType =
            CreateArticleType.GeneralArticle//貼文類型
        var askBouns = 0//提問懸賞點數
        var isUseClubToPost = false//是否使用俱樂部貼文
        var mentionTags: List<Article.StockTag>? = null
        var stockImage: String? = null
        var clubChannelId: Long? = null

        var imageFile: List<File>? = null
        var image: String? = null



        /**
         * The other five keys are always present, with booleans and numbers sent as text; for
         * example, askBouns 0 becomes "0". StockId, MentionTags and StockImage are added only when
         * non-empty, and ClubChannelId only when non-null.
         */
        fun getParamMap(): HashMap<String,String>{
            var paramMap  = hashMapOf<String,String>()
            if(!stockId.isNullOrEmpty()){
                paramMap["StockId"] = stockId!!
            }
            paramMap["IsAnonymous"] = isAnonymous.toString()
            paramMap["Content"] = content
            paramMap["ArticleType"] = articleType.value.toString()
            paramMap["AskBouns"] = askBouns.toString()
            paramMap["IsUseClubToPost"] = isUseClubToPost.toString()
            mentionTags?.let {
                if(it.isNotEmpty()) {
                    // The tags are joined with commas, each one written by StockTag's toString.
                    // The sent text therefore depends on that class.
                    val mention = it.joinToString(",")
                    paramMap["MentionTags"] = mention
                }
            }
            stockImage?.let{
                if(!it.isEmpty()){
                    paramMap["StockImage"] = stockImage!!
                }
            }

            clubChannelId?.let{
                paramMap["ClubChannelId"] =clubChannelId.toString()
            }

            return paramMap
        }

        /**
         * When image is non-null, its path wins, even if imageFile is also set. Otherwise only the
         * first file of imageFile is used. Null means no image, and either way the file goes under
         * the key "Image".
         */
        fun getFileMap(): HashMap<String,File>?{
            image?.let{
                var map  = hashMapOf<String,File>()
                map["Image"] = File(it)
                return map
            }

            imageFile?.getOrNull(0)?.let{
                var map  = hashMapOf<String,File>()
                map["Image"] = it
                return map
            }

            return null
        }
    }
    override fun startGetServiceAsync(param : CreateArticleParam){
        super.startGetServiceAsync(param)
        mClass = CreateArticleResponse::class.java
        mCall = BackendService.mobileService.createArticle(param)
        mCall.enqueue(mCallback)
    }
}
