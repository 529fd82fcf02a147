/*
 * Builds the request that creates a new article or replies to an existing one. It is sent either
 * as a list of key/value params or, when a local image path is set, as a multipart form with the
 * image attached. Scope supplies the action value and decides whether an ArticleId field is added.
 * Config collects the optional fields, and both params and multipartBody read it again on every
 * call, so Config changes made before sending are included. Image files above the upload limit are
 * first recompressed into a new file, and the response text is parsed by Gson into
 * PostArticleResponse.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.PostArticleResponse
import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.getCompressedUploadSizeImage
import android.liqi.com.library.utility.getFilePath
import android.liqi.com.library.utility.upLoadLimitSize
import android.widget.ImageView
import com.google.gson.Gson
import java.io.File

class PostArticleRequest(
    private val scope: Scope,
    private val content: String,
    private val config: Config = Config()
) : IISRequest.DataInterface<PostArticleResponse> {

    /**
     * Scope picks the action value. Only Reply carries an article id, which both outputs append as
     * ArticleId.
     */
    sealed class Scope {
        data class Reply(
            val articleID: Int
        ) : Scope() {
            override val action: String
                get() = IISRequest.Action.REPLYARTICLE.value
        }

        class Create : Scope() {
            override val action: String
                get() = IISRequest.Action.CREATEARTICLE.value
        }

        abstract val action: String
    }

    enum class ArticleType(val code: Int) {
        NORMAL(1), ASK(2)
    }

    /**
     * Config is mutable. Every nullable field left null is omitted from the request instead of
     * being sent empty.
     */
    class Config {
        enum class Trend(val code: Int) {
            UP(1), FLAT(0), DOWN(-1)
        }

        var articleType: ArticleType = ArticleType.NORMAL
        var isAnonymous: Boolean = false

        /**
         * The private setter keeps the list instance fixed for addTag, and the entries are joined
         * with commas when the request is built.
         */
        var mentionTags: MutableList<String> = mutableListOf()
            private set

        /**
         * AskBonus is sent only when articleType is ASK. For NORMAL this value is ignored.
         */
        var askBonus: Int = 0             // type=2
        var stockId: String? = null       //StockId
        var stockImageUrl: String? = null //StockImage，非必填，請帶入圖片完整路徑
        var clubChannelId: Long? = null   //ClubChannelId，非必填
        var isUseClubToPost: Boolean? = null //IsUseClubToPost 非必填
        var videoUrl: String? = null //videoUrl 非必填
        /**
         * When set, multipartBody uploads this file as the Image part. When null, the interface's
         * default multipart body is used instead.
         */
        var localImagePath: String? = null


        /**
         * @param stockID 股票代碼
         * @param trend 漲跌
         */
        fun addTag(stockID: String, trend: Trend = Trend.FLAT) {
            // For example, addTag("2330", Trend.DOWN) stores "2330:-1". Adding the same tag twice
            // stores it twice.
            mentionTags.add("$stockID:${trend.code}")
        }
    }

    /**
     * No raw body is sent, so the fields travel only through params or multipartBody.
     */
    override val body: String? get() = null

    override val path: String
        get() = IISRequest.Path.MOBILECODE.value

    /**
     * The getter rebuilds the list on each read. The seven base fields always come first, followed
     * by the optional fields in a fixed order, each added only when set.
     */
    override val params: List<Pair<String, Any?>>
        get() = buildList {
            // guid and authtoken are passed as they are, possibly null, whereas multipartBody
            // replaces null with an empty string.
            val items = listOf(
                "action" to scope.action,
                "guid" to UserService.instance.guid,
                "authtoken" to UserService.instance.authToken,
                "appId" to IISRequest.appId,
                "Content" to content,
                "ArticleType" to config.articleType.code,
                "IsAnonymous" to config.isAnonymous
            )
            addAll(items)

            config.stockId?.let {
                add("StockId" to it)
            }

            if (config.articleType == ArticleType.ASK) {
                add("AskBonus" to config.askBonus)
            }
            if (config.mentionTags.isNotEmpty()) {
                add("MentionTags" to config.mentionTags.joinToString(separator = ","))
            }
            config.stockImageUrl?.let {
                add("StockImage" to it)
            }
            config.clubChannelId?.let {
                add("ClubChannelId" to it)
            }
            config.isUseClubToPost?.let {
                add("IsUseClubToPost" to it)
            }
            config.videoUrl?.let {
                add("videoUrl" to it)
            }

            if (scope is Scope.Reply) {
                add("ArticleId" to scope.articleID)
            }
        }

    override fun multipartBody(): List<MultipartBody>? {
        // The return inside run exits multipartBody, so a request without an image gets the
        // default body.
        var filePath = config.localImagePath ?: run {
            //無圖片時使用預設
            return super.multipartBody()
        }
        // Files over the upload limit are recompressed into a new file before upload; smaller
        // files, and ones that cannot be decoded, are sent as they are.
        if (File(filePath).length() > BitmapUtils.upLoadLimitSize) {
            // The compressed bitmap is written to a new file whose path replaces filePath. The
            // bitmap is then recycled because only the file is used afterwards.
            BitmapUtils.getCompressedUploadSizeImage(
                filePath,
                scaleType = ImageView.ScaleType.CENTER,
            )?.let { bitMap ->
                filePath = BitmapUtils.getFilePath(bitMap)
                bitMap.recycle()
            }
        }
        // These are the same fields as params, but every value is converted to a string, the Image
        // part is always present, and ArticleId follows the base fields directly.
        val params = buildList {
            val items = listOf(
                MultipartBody.Data(scope.action, name = "Action"),
                MultipartBody.Data(UserService.instance.guid ?: "", name = "guid"),
                MultipartBody.Data(UserService.instance.authToken ?: "", name = "authtoken"),
                MultipartBody.Data(IISRequest.appId.toString(), name = "appId"),
                MultipartBody.Data(content, "Content"),
                MultipartBody.FileData(File(filePath), name = "Image", mimeType = "image/jpeg"),
                MultipartBody.Data(config.articleType.code.toString(), "ArticleType"),
                MultipartBody.Data(config.isAnonymous.toString(), "IsAnonymous")
            )
            addAll(items)
            if (scope is Scope.Reply) {
                add(MultipartBody.Data(scope.articleID.toString(), "ArticleId"))
            }
            config.stockId?.let {
                add(MultipartBody.Data(it, "StockId"))
            }

            if (config.articleType == ArticleType.ASK) {
                add(MultipartBody.Data(config.askBonus.toString(), "AskBonus"))
            }
            if (config.mentionTags.isNotEmpty()) {
                add(MultipartBody.Data(config.mentionTags.joinToString(separator = ","), "MentionTags"))
            }
            config.stockImageUrl?.let {
                add(MultipartBody.Data(it, "StockImage"))
            }
            config.clubChannelId?.let {
                add(MultipartBody.Data(it.toString(), "ClubChannelId"))
            }
            config.isUseClubToPost?.let {
                add(MultipartBody.Data(it.toString(), "IsUseClubToPost"))
            }
            config.videoUrl?.let {
                add(MultipartBody.Data(it, "videoUrl"))
            }
        }
        return params
    }

    override val deserializer: Deserializer = Deserializer()

    /**
     * A new Gson instance parses the whole response text into PostArticleResponse on each call.
     */
    class Deserializer : IISResponseDeserializable<PostArticleResponse> {
        override fun deserialize(content: String): PostArticleResponse? {
            return Gson().fromJson(content, PostArticleResponse::class.java)
        }
    }
}
