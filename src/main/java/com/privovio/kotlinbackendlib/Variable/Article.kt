/*
 * Defines a Gson-mapped article model that extends BaseResponse and binds each field to a
 * capitalized JSON key through SerializedName. The nested enums are decoded by matching the JSON
 * value against the SerializedName string on each constant, not by the constructor number.
 * StockTag holds one stock reference with a bull or bear stance, and the article keeps a list of
 * them. hasOverAnswerTime checks the question-answer state by combining articleType and askInfo.
 */
package com.privovio.kotlinbackendlib.Variable

import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName

class Article : BaseResponse() {
    @SerializedName("ArticleId")
    var articleId : Long = 0
    @SerializedName("AuthorChannelId")
    var authorChannelId : Long = 0
    @SerializedName("AuthorImage")
    var authorImage : String = ""
    @SerializedName("AuthorName")
    var authorName : String = ""
    @SerializedName("AuthorChannelType")
    var authorChannelType : ChannelType = ChannelType.MemberArticle
    @SerializedName("CreateTime")
    var createTime : Long = 0
    @SerializedName("Title")
    var title : String = ""
    @SerializedName("Content")
    var content : String = ""
    @SerializedName("ContentImage")
    var contentImage : String = ""
    @SerializedName("MultipleImages")
    val multipleImages : List<String>? = null
    @SerializedName("SourceUrl")
    var sourceUrl : String = ""
    @SerializedName("LikeCount")
    var likeCount : Int = 0
    @SerializedName("IsLiked")
    var isLiked : Boolean = false
    @SerializedName("IsDisliked")
    var isDisliked : Boolean = false
    @SerializedName("DislikeCount")
    var dislikeCount : Int = 0
    /**
     * Nullable so that a missing key stays null and can be told apart from an explicit false.
     */
    @SerializedName("IsCollected")
    var isCollected : Boolean? = null
    @SerializedName("StockTags")
    var stockTags :  List<StockTag> = ArrayList()
    @SerializedName("ReplyCount")
    var replyCount : Int = 0
    @SerializedName("ReplyList")
    var comments :  List<ArticleComment> = ArrayList()
    @SerializedName("IsAnonymous")
    var isAnonymous : Boolean = false
    @SerializedName("IsFollowedAuthor")
    var isFollowedAuthor : Boolean = false
    @SerializedName("ArticleType")
    val articleType : CreateArticleType = CreateArticleType.GeneralArticle
    @SerializedName("RetweetOriginalArticle")
    val retweetOriginalArticle : RetweetOriginalArticle? = null
    @SerializedName("DiamondInfo")
    val diamondInfo : DiamondInfo? = null
    @SerializedName("TipInfo")
    var tipInfo : TipInfo? = null
    @SerializedName("AskInfo")
    val askInfo : AskInfo? = null
    @SerializedName("LocationChannelInfo")
    val locationChannelInfo : LocationChannelInfo? = null
    @SerializedName("LevelInfo")
    val levelInfo : LevelInfo? = null
    @SerializedName("HasAuthToReadReply")
    var hasAuthToReadReply : Boolean = false

    /**
     * The constructor number is not kept as a property, so decoding relies only on the
     * SerializedName strings; for example, a JSON value of 701 becomes NewsArticle.
     */
    enum class ChannelType (value : Int) {
        @SerializedName("101")
        MemberArticle(101),
        @SerializedName("701")
        NewsArticle(701),
        @SerializedName("601")
        SignalArticle(601)
    }

    class StockTag {
        @SerializedName("CommKey")
        var commKey : String = ""
        @SerializedName("CommName")
        var commName : String = ""
        @SerializedName("BullBear")
        var bullBear : BullBearType = BullBearType.None

        /**
         * Bear uses -1, which Gson matches through the SerializedName string "-1" on that
         * constant.
         */
        enum class BullBearType (val value: Int) {
            @SerializedName("0")
            None(0),
            @SerializedName("1")
            Bull(1),
            @SerializedName("-1")
            Bear(-1);

            companion object {
                /**
                 * Scans the constants in order and returns the first whose value matches; any
                 * other number, such as 5, gives None rather than null.
                 */
                fun fromInt(value: Int): BullBearType {
                    for (it in BullBearType.values()) {
                        if (it.value == value) {
                            return it
                        }
                    }
                    return None
                }
            }
        }

        /**
         * Renders the key and the numeric stance; for example, commKey "ABC" with Bear gives
         * "ABC:-1".
         */
        override fun toString(): String {
            return "$commKey:${bullBear.value}"
        }
    }

    /**
     * Only a question article can return true, and it does so when bestAnswerArticleId is anything
     * but -1; a missing askInfo counts as 0 and so also returns true. Every other article type
     * returns false.
     */
    fun hasOverAnswerTime(): Boolean {
        return if (articleType == CreateArticleType.QuestionArticle) {
            (askInfo?.bestAnswerArticleId ?: 0L) != -1L
        } else {
            false
        }
    }
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86400000.
     */
    private val DAY_DIFFERENCE: Int = 86400000
}
