/*
 * Builds a JSON request for articles tagged with the given stock IDs and turns the reply into a
 * list of ArticleInfo. A Scope picks the endpoint path and adds its own paging field. A chained
 * Config supplies the source app, the paging counts and a sum of flag values naming which article
 * fields to return. The body is serialized once in the constructor, so the Config must be fully
 * set before the request is created. The Deserializer then reads the Articles array and copies
 * nested author fields onto each article.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class OceanArticleRequest(stockIdList: List<String>, scope: Scope, config: Config) :
    OceanRequest.DataInterface<ArrayList<ArticleInfo>> {
    /**
     * A new Deserializer is created for each request; it holds no state between calls.
     */
    override val deserializer: ResponseDeserializable<ArrayList<ArticleInfo>> = Deserializer()
    override val path: String = scope.path
    override val params = null
    /**
     * Evaluated during construction, so Config changes made after the request exists never reach
     * the body.
     */
    override val body = getBody(stockIdList, scope, config)


    private fun getBody(id: List<String>, scope: Scope, config: Config): String {

        // Guid and AuthToken are read from UserService at build time, so the body carries whatever
        // login state exists when the request is constructed.
        val infoClass = mutableMapOf<String, Any?>(
            "StockIdList" to id,
            "FilterType" to 1,
            "FromAppId" to config.fromApp.code,
            "SkipCount" to config.skipCount,
            "FetchCount" to config.fetchCount,
            "ArticleNeedInfo" to config.currentRequiredInfo,
            "IsIncludeLimitedAskArticle" to false,
            "AppId" to OceanRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken)
        // Only Latest requests carry BaseArticleId; Popular requests leave the key out entirely.
        if (scope is Scope.Latest) infoClass.put("BaseArticleId", scope.baseArticleId)
        // put replaces the SkipCount already taken from config, so the scope wins: with config
        // skip 20 and Popular(5), the body sends SkipCount 5.
        if (scope is Scope.Popular) infoClass.put("SkipCount", scope.skipCount)
        return Gson().toJson(infoClass)
    }

    /**
     * Each subclass overrides path, so the empty base value is only seen if a new subclass forgets
     * to override it.
     */
    sealed class Scope {
        open val path: String = ""

        class Latest(val baseArticleId: Long) : Scope() {
            override val path = OceanRequest.Path.LAST_ARTICLE.value
        }

        class Popular(val skipCount: Int) : Scope() {
            override val path = OceanRequest.Path.POPULAR_ARTICLE.value
        }


    }

    /**
     * The code, not the enum name, is what gets sent as FromAppId.
     */
    enum class FromApp(val code: Int) {
        CMONEY(0),
        EMILY(6)
    }

    /**
     * Every setter returns this, so calls chain, for example
     * Config(FromApp.CMONEY).setFetchCount(20).needTitle().
     */
    class Config(val fromApp: FromApp) {
        var currentRequiredInfo: Int = 0
            private set
        var fetchCount: Int = 10
            private set
        var skipCount: Int = 0
            private set

        fun setFetchCount(count: Int): Config {
            fetchCount = count
            return this
        }

        fun setSkipCount(count: Int): Config {
            skipCount = count
            return this
        }


        /**
         * Each value is a distinct power of two, so a sum of different flags encodes the set, for
         * example needTitle plus needStockTags gives 1 + 32 = 33 as ArticleNeedInfo.
         */
        private val title: Int = 1
        private val contentImage: Int = 2
        private val contentUrl: Int = 4
        private val sourceUrl: Int = 8
        private val articleFrom: Int = 16
        private val stockTags: Int = 32
        private val tipInfo: Int = 64
        private val askInfo: Int = 128
        private val likeCount: Int = 1024
        private val disLikeCount: Int = 2048
        private val replyCount: Int = 4096
        private val reTweetCount: Int = 8192
        private val clickCount: Int = 16384
        private val isLiked: Int = 65536
        private val isCollected: Int = 131072
        private val isFollowedAuthor: Int = 1048576
        private val authorInfo: Int = 2097152
        private val authorLevel: Int = 4194304
        private val authorDiamondInfo: Int = 8388608
        private val locationChannelInfo: Int = 33554432
        private val reTweetOriginalArticle: Int = 67108864


        /**
         * Adds with += rather than a bitwise or, so the result depends on how many times each
         * method is called.
         */
        fun needTitle(): Config {
            this.currentRequiredInfo += title; return this
        }

        fun needContentImage(): Config {
            this.currentRequiredInfo += contentImage; return this
        }

        fun needContentUrl(): Config {
            this.currentRequiredInfo += contentUrl; return this
        }

        fun needSourceUrl(): Config {
            this.currentRequiredInfo += sourceUrl; return this
        }

        fun needArticleFrom(): Config {
            this.currentRequiredInfo += articleFrom; return this
        }

        fun needStockTags(): Config {
            this.currentRequiredInfo += stockTags; return this
        }

        fun needTipInfo(): Config {
            this.currentRequiredInfo += tipInfo; return this
        }

        fun needAskInfo(): Config {
            this.currentRequiredInfo += askInfo; return this
        }

        fun needLikeCount(): Config {
            this.currentRequiredInfo += likeCount; return this
        }

        fun needDisLikeCount(): Config {
            this.currentRequiredInfo += disLikeCount; return this
        }

        fun needReplyCount(): Config {
            this.currentRequiredInfo += replyCount; return this
        }

        fun needRetweetCount(): Config {
            this.currentRequiredInfo += reTweetCount; return this
        }

        fun needClickCount(): Config {
            this.currentRequiredInfo += clickCount; return this
        }

        fun needIsLike(): Config {
            this.currentRequiredInfo += isLiked; return this
        }

        fun needIsCollected(): Config {
            this.currentRequiredInfo += isCollected; return this
        }

        fun needFollowedAuthor(): Config {
            this.currentRequiredInfo += isFollowedAuthor; return this
        }

        fun needAuthorInfo(): Config {
            this.currentRequiredInfo += authorInfo; return this
        }

        fun needAuthorLevel(): Config {
            this.currentRequiredInfo += authorLevel; return this
        }

        fun needAuthorDiamondInfo(): Config {
            this.currentRequiredInfo += authorDiamondInfo; return this
        }

        fun needLocationChannelInfo(): Config {
            this.currentRequiredInfo += locationChannelInfo; return this
        }

        fun needRetweetOrigiinalArticle(): Config {
            this.currentRequiredInfo += reTweetOriginalArticle; return this
        }


    }

    /**
     * Expects a JSON object whose Articles member is an array of article objects.
     */
    class Deserializer : IISResponseDeserializable<ArrayList<ArticleInfo>> {


        override fun deserialize(content: String): ArrayList<ArticleInfo> {
            val o = Gson().fromJson(content, JsonObject::class.java)
            // getAsJsonArray returns null when Articles is absent, so a reply without it yields an
            // empty list instead of an exception.
            val articleData = o.getAsJsonArray("Articles") ?: return arrayListOf<ArticleInfo>()
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
            // build ArticleInfo items instead of plain maps.
            val type = object : TypeToken<ArrayList<ArticleInfo>>() {}.type

            val articleList = Gson().fromJson<ArrayList<ArticleInfo>>(articleData, type)
            // copy the nested author data onto the article itself
            for (article: ArticleInfo in articleList) {
                // Articles whose authorInfo is null keep their author fields as Gson left them.
                article.authorInfo?.let { authorRawData ->
                    article.authorName = authorRawData.channelName
                    article.authorChannelId = authorRawData.channelId
                    article.authorChannelType = authorRawData.channelType
                    article.authorImage = authorRawData.image
                    article.levelInfo = authorRawData.levelInfo
                    article.diamondInfo = authorRawData.diamondInfo
                }
            }
            // Returns the same objects Gson created, with their author fields filled in by the
            // loop.
            return articleList
        }

    }
}
