/*
 * Builds the request for the latest articles of a list of channels and parses its reply. The
 * constructor arguments, plus a flag mask taken from NeedInfo, are turned into a JSON body once,
 * when the instance is created, so later changes to the NeedInfo object do not reach the body. The
 * Deserializer reads the reply's "Articles" array into ArticleInfo objects and copies each
 * article's nested author details onto the article's own author fields. NeedInfo is a chainable
 * builder: each need method adds one single-bit flag to a running total that is sent as
 * ArticleNeedInfo.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class OceanChannelLatestArticleRequest(
    private val guid: String,
    private val authToken: String,
    private val channelIdList: List<Long>,
    private val baseArticleId: Long,
    private val fetchCount: Int,
    private val needInfo: NeedInfo
) : OceanRequest.DataInterface<ArrayList<ArticleInfo>> {

    /**
     * Serializes a map with Gson; IsIncludeLimitedAskArticle is always sent as false, and AppId
     * comes from the shared OceanRequest.appId rather than from a constructor argument.
     */
    private fun getJsonBody(): String {
        val map = mapOf(
            "Guid" to guid,
            "AuthToken" to authToken,
            "ChannelIdList" to channelIdList,
            "FetchCount" to fetchCount,
            "ArticleNeedInfo" to needInfo.currentRequiredInfo,
            "IsIncludeLimitedAskArticle" to false,
            "AppId" to OceanRequest.appId,
            "BaseArticleId" to baseArticleId
        )
        return Gson().toJson(map)
    }

    override val params: List<Pair<String, Any>>? = null
    override val deserializer: ResponseDeserializable<ArrayList<ArticleInfo>> = Deserializer()
    override val path: String = OceanRequest.Path.GetChannelLatestArticle.value
    /**
     * Set from getJsonBody during construction; the constructor parameters it reads are already
     * assigned by then, so the body reflects the values passed in.
     */
    override val body: String = getJsonBody()

    class Deserializer : IISResponseDeserializable<ArrayList<ArticleInfo>> {
        // Parses the text into a JsonObject first so only the "Articles" member is converted; when
        // that member is absent the let block is skipped and an empty list is returned.
        override fun deserialize(content: String): ArrayList<ArticleInfo> {
            val json = Gson().fromJson(content, JsonObject::class.java)
            json.getAsJsonArray("Articles")?.let {

                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ArticleInfo objects instead of untyped maps.
                val typeToken = object : TypeToken<ArrayList<ArticleInfo>>() {}.type
                val articles: ArrayList<ArticleInfo> = Gson().fromJson(it, typeToken)
                // For each article with an authorInfo, its channel name, channel id, channel type,
                // image, level info and diamond info overwrite the article's top-level author
                // fields; articles without authorInfo are left as parsed.
                articles.forEach { item ->
                    item.authorInfo?.let { authorInfo ->
                        item.authorName = authorInfo.channelName
                        item.authorChannelId = authorInfo.channelId
                        item.authorChannelType = authorInfo.channelType
                        item.authorImage = authorInfo.image
                        item.levelInfo = authorInfo.levelInfo
                        item.diamondInfo = authorInfo.diamondInfo
                    }
                }
                return articles
            }
            return arrayListOf()
        }
    }

    class NeedInfo {

        /**
         * Each flag is a distinct single bit, so adding different flags gives the same result as a
         * bitwise OR: needTitle then needContentImage yields 0x1 + 0x2 = 0x3.
         */
        private val title = 0x0000001
        private val contentImage = 0x0000002
        private val contentUrl = 0x00000004
        private val sourceUrl = 0x00000008
        private val articleFrom = 0x00000010
        private val stockTags = 0x00000020
        private val tipInfo = 0x00000040
        private val askInfo = 0X00000080
        private val likeCount = 0x00000400
        private val disLikeCount = 0x00000800
        private val replyCount = 0x00001000
        private val reTweetCount = 0x00002000
        private val clickCount = 0x00004000
        private val isLiked = 0x00010000
        private val isCollected = 0X00020000
        private val isFollowedAuthor = 0x00100000
        private val authorInfo = 0x00200000
        private val authorLevel = 0x00400000
        private val authorDiamondInfo = 0x00800000
        private val locationChannelInfo = 0x02000000
        private val reTweetOriginalArticle = 0x04000000

        /**
         * Starts at 0 and changes only through the need methods; the request copies it into
         * ArticleNeedInfo when its body is built.
         */
        var currentRequiredInfo: Int = 0
            private set

        var skipCount: Int = 0
            private set

        var fetchCount: Int = 10
            private set

        /**
         * Both setters return this so they can be chained with the need methods.
         */
        fun setFetchCount(count: Int): NeedInfo {
            this.fetchCount = count
            return this
        }

        fun setSkipCount(count: Int): NeedInfo {
            this.skipCount = count
            return this
        }

        /**
         * Every need method uses += rather than a bitwise OR, so calling the same one twice adds
         * its flag twice: two needTitle calls give 0x1 + 0x1 = 0x2, the contentImage bit.
         */
        fun needTitle(): NeedInfo {
            currentRequiredInfo += title
            return this
        }

        fun needContentImage(): NeedInfo {
            currentRequiredInfo += contentImage
            return this
        }

        fun needContentUrl(): NeedInfo {
            currentRequiredInfo += contentUrl
            return this
        }

        fun needSourceUrl(): NeedInfo {
            currentRequiredInfo += sourceUrl
            return this
        }

        fun needArticleFrom(): NeedInfo {
            currentRequiredInfo += articleFrom
            return this
        }

        fun needStockTags(): NeedInfo {
            currentRequiredInfo += stockTags
            return this
        }

        fun needTipInfo(): NeedInfo {
            currentRequiredInfo += tipInfo
            return this
        }

        fun needAskInfo(): NeedInfo {
            currentRequiredInfo += askInfo
            return this
        }

        fun needLikeCount(): NeedInfo {
            currentRequiredInfo += likeCount
            return this
        }

        fun needDisLikeCount(): NeedInfo {
            currentRequiredInfo += disLikeCount
            return this
        }

        fun needReplyCount(): NeedInfo {
            currentRequiredInfo += replyCount
            return this
        }

        fun needRetweetCount(): NeedInfo {
            currentRequiredInfo += reTweetCount
            return this
        }

        fun needClickCount(): NeedInfo {
            currentRequiredInfo += clickCount
            return this
        }

        fun needIsLike(): NeedInfo {
            currentRequiredInfo += isLiked
            return this
        }

        fun needIsCollected(): NeedInfo {
            currentRequiredInfo += isCollected
            return this
        }

        fun needFollowedAuthor(): NeedInfo {
            currentRequiredInfo += isFollowedAuthor
            return this
        }

        fun needAuthorInfo(): NeedInfo {
            currentRequiredInfo += authorInfo
            return this
        }

        fun needAuthorLevel(): NeedInfo {
            currentRequiredInfo += authorLevel
            return this
        }

        fun needAuthorDiamondInfo(): NeedInfo {
            currentRequiredInfo += authorDiamondInfo
            return this
        }

        fun needLocationChannelInfo(): NeedInfo {
            currentRequiredInfo += locationChannelInfo
            return this
        }

        fun needRetweetOrigiinalArticle(): NeedInfo {
            currentRequiredInfo += reTweetOriginalArticle
            return this
        }
    }
}
