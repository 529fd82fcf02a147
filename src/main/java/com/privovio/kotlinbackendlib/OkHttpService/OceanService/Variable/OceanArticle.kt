/*
 * Holds one article as Gson reads it from JSON, with each property bound through @SerializedName
 * to a capitalized key. Every property is nullable, so a key that is missing from the payload
 * leaves its property null. Nested types carry the stock tags, tip, ask, author and channel data.
 * A retweet embeds its source article as another OceanArticle.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

import com.privovio.kotlinbackendlib.Variable.CreateArticleType
import com.privovio.kotlinbackendlib.Variable.LocationChannelInfo
import com.google.gson.annotations.SerializedName

/**
 * Because retweetOriginalArticle has the same type, articles can nest to any depth, so code that
 * walks the chain must stop at null. The JSON key IsAnonymous maps to the property iAnonymous. The
 * generated equals compares every property, nested objects included.
 */
data class OceanArticle(
    @SerializedName("ArticleId")
    val articleId: Long?,
    @SerializedName("ArticleType")
    val articleType: CreateArticleType?,
    @SerializedName("Content")
    val content: String?,
    @SerializedName("CreateTime")
    val createTime: Long?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("ContentImage")
    val contentImage: String?,
    @SerializedName("ContentVideoUrl")
    val contentVideoUrl: String?,
    @SerializedName("SourceUrl")
    val sourceUrl: String?,
    @SerializedName("ArticleFrom")
    val articleFrom: String?, //文章來源
    @SerializedName("StockTags")
    val stockTags: List<MentionTag>?,  //股票標籤
    @SerializedName("TipInfo")
    val tipInfo: TipInfo?, //打賞資訊
    @SerializedName("AskInfo")
    val askInfo: AskInfo?,  //提問資訊
    @SerializedName("LikeCount")
    val likeCount: Int?,  //喜歡按鈕按讚數
    @SerializedName("DislikeCount")
    val dislikeCount: Int?,  //喜歡按鈕踩數
    @SerializedName("ReplyCount")
    val replyCount: Int?,  //留言回覆數
    @SerializedName("RetweetCount")
    val retweetCount: Int?,  //轉推數
    @SerializedName("ClickCount")
    val clickCount: Int?,  //點擊量
    @SerializedName("IsLiked")
    val isLiked: Boolean?,  //使用者是否喜歡按讚
    @SerializedName("IsDisliked")
    val isDisliked: Boolean?,  //使用者是否喜歡倒讚
    @SerializedName("IsCollected")
    val isCollected: Boolean?,  //使用者是否收藏
    @SerializedName("IsFollowedAuthor")
    val isFollowedAuthor: Boolean?,  //使用者是否追蹤此作者
    @SerializedName("IsAnonymous")
    val iAnonymous: Boolean?,  //是否為匿名文章
    @SerializedName("AuthorInfo")
    val authorInfo: AuthorChannelInfo?,  //作者資訊
    @SerializedName("LocationChannelInfo")
    val locationChannelInfo: LocationChannelInfo?,  //文章來自哪個頻道
    @SerializedName("RetweetOriginalArticle")
    val retweetOriginalArticle: OceanArticle?  //用來轉推的原文章內容
)
