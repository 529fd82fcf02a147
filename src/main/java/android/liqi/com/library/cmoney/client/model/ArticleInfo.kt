/*
 * Holds one article record as Gson reads it from JSON, with each key named by @SerializedName, and
 * turns it into an Article through toArticle. The nested AuthorInfo and LocationChannelInfo
 * classes hold parts of the record. The two enums map numeric codes to author channel kinds and
 * article kinds. The top-level properties are var, so a caller may change any field after parsing
 * and before converting.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults apply when Kotlin code builds an instance. diamondInfo has no default, so every
 * such call must pass it, even if only as null.
 */
data class ArticleInfo(
        @SerializedName("AuthorInfo")
        var authorInfo: AuthorInfo? = null,
        @SerializedName("ArticleFrom")
        var articleFrom: String = "",
        @SerializedName("ArticleId")
        var articleId: Long = 0L,
        @SerializedName("ArticleType")
        var articleType: ArticleType = ArticleType.NORMAL_POST,
        @SerializedName("AuthorChannelId")
        var authorChannelId: Long = 0L,
        @SerializedName("AuthorChannelType")
        var authorChannelType: AuthorChannelType = AuthorChannelType.MEMBER,
        @SerializedName("AuthorImage")
        var authorImage: String = "",
        @SerializedName("AuthorName")
        var authorName: String = "",
        @SerializedName("ClickCount")
        var clickCount: Int = 0,
        @SerializedName("Content")
        var content: String = "",
        @SerializedName("ContentImage")
        var contentImage: String = "",
        @SerializedName("ContentVideoUrl")
        var contentVideoUrl: String = "",
        @SerializedName("CreateTime")
        var createTime: Long = 0L,
        @SerializedName("DiamondInfo")
        var diamondInfo: DiamondInfo?,
        @SerializedName("DislikeCount")
        var dislikeCount: Int = 0,
        @SerializedName("IsAnonymous")
        var isAnonymous: Boolean = false,
        @SerializedName("IsCollected")
        var isCollected: Boolean = false,
        @SerializedName("IsDisliked")
        var isDisliked: Boolean = false,
        @SerializedName("IsFollowedAuthor")
        var isFollowedAuthor: Boolean = false,
        @SerializedName("IsLiked")
        var isLiked: Boolean = false,
        @SerializedName("LevelInfo")
        var levelInfo: LevelInfo? = null,
        @SerializedName("LikeCount")
        var likeCount: Int = 0,
        @SerializedName("LocationChannelInfo")
        var locationChannelInfo: LocationChannelInfo? = null,
        @SerializedName("ReplyCount")
        var replyCount: Int = 0,
        @SerializedName("RetweetCount")
        var retweetCount: Int = 0,
        @SerializedName("SourceUrl")
        var sourceUrl: String = "",
        @SerializedName("StockTags")
        var stockTags: List<StockTag>? = null,
        @SerializedName("TipInfo")
        var tipInfo: TipInfo? = null,
        @SerializedName("Title")
        var title: String = ""
) {
    // Maps to Article; a field with no source here gets a fixed value (no retweet, replies
    // readable). The articleId goes through toInt, which keeps only the low 32 bits, so an id
    // above Int.MAX_VALUE gives a different number.
    fun toArticle() = Article(
            id = articleId.toInt(),
            type = articleType,
            avatar = authorImage,
            poster = authorName,
            channelId = authorChannelId,
            likeCount = likeCount,
            isLiked = isLiked,
            createdTimeSeconds = createTime,
            content = content,
            replyCount = replyCount,
            contentImage = contentImage,
            contentVideoPath = contentVideoUrl,
            articleFrom = articleFrom,
            hasAuthToReadReply = true,
            retweetNewsArticle = null,
            diamondInfo = diamondInfo,
            levelInfo = authorInfo?.levelInfo,
            stockInfos = if (stockTags != null) {
                // stockTags is a var, so the compiler can't smart-cast it after the null check,
                // and !! reads it again. Each tag goes through toStockInfo, and the results are
                // copied into a new ArrayList.
                ArrayList(stockTags!!.map { it.toStockInfo() })
            } else {
                // A missing tag list gives an empty list instead of null, so Article gets a list
                // in both branches.
                arrayListOf()
            }
    )


    // toArticle reads only levelInfo from this class. The Article's diamondInfo comes from the
    // outer property, not from this one. Every parameter has a default, so Kotlin also emits a
    // no-argument constructor.
    data class AuthorInfo(
            @SerializedName("ChannelId")
            val channelId: Long = 0L,
            @SerializedName("ChannelType")
            val channelType: AuthorChannelType = AuthorChannelType.MEMBER,
            @SerializedName("ChannelName")
            val channelName: String = "",
            @SerializedName("Image")
            val image: String = "",
            @SerializedName("LevelInfo")
            val levelInfo: LevelInfo? = null,
            @SerializedName("DiamondInfo")
            val diamondInfo: DiamondInfo? = null
    )

    // These ids are Int, while AuthorInfo uses Long. toArticle doesn't read this class.
    data class LocationChannelInfo(
            @SerializedName("ChannelId")
            val channelId: Int = 0,
            @SerializedName("ChannelType")
            val channelType: Int = 0,
            @SerializedName("ChannelName")
            val channelName: String = ""
    )

    // Gson matches each constant by its SerializedName string rather than by the constant's name.
    // JsonReader.nextString also accepts a bare number, so both 101 and "101" read as MEMBER.
    enum class AuthorChannelType {
        // MEMBER is the default channel type in both ArticleInfo and AuthorInfo. The anonymous
        // code is 0, outside the hundreds used by the other codes.
        @SerializedName("101")
        MEMBER,      //會員
        @SerializedName("601")
        SIGNAL,      //訊號
        @SerializedName("701")
        RSS_NEWS,    //RSS新聞
        @SerializedName("0")
        ANNOYMOUS    //匿名
    }

    // The codes run from 1 to 5 in declaration order, so each code is the ordinal plus one. For
    // example, QUESTION_REPLY has ordinal 3 and code "4". toArticle passes the value through
    // unchanged as Article.type.
    enum class ArticleType {
        @SerializedName("1")
        NORMAL_POST,     //一般文章
        @SerializedName("2")
        QUESTION_POST,   //提問文章
        @SerializedName("3")
        NORMAL_REPLY,    //一般回覆
        @SerializedName("4")
        QUESTION_REPLY,  //提問回覆
        /**
         * Even for RETWEET_POST, toArticle sets retweetNewsArticle to null, because this record
         * has no retweet field.
         */
        @SerializedName("5")
        RETWEET_POST     //轉推文章
    }
}
