/*
 * Holds a channel's profile and counters as Gson maps them from JSON keys, from name, image and
 * description through fan, like, article, attention and answer counts. levelInfo and diamondInfo
 * are nullable and may be absent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * memberRegisterTime is kept as a raw Int with no Date conversion, unlike the Long timestamps in
 * Blog.
 */
data class ChannelInfo(
    @SerializedName("ChannelId")
    val channelId: Int,
    @SerializedName("ChannelName")
    val channelName: String,
    /**
     * 頻道簡介
     */
    @SerializedName("Description")
    val description: String,
    @SerializedName("Image")
    val image: String,
    @SerializedName("FansCount")
    val fansCount: Int,
    @SerializedName("LikeCount")
    val likeCount: Int,
    @SerializedName("ArticleCount")
    val articleCount: Int,
    @SerializedName("IsFollowed")
    val isFollowed: Boolean,
    @SerializedName("AttentionCount")
    val attentionCount: Int,
    @SerializedName("AnswersCount")
    val answersCount: Int,
    @SerializedName("MemberRegisterTime")
    val memberRegisterTime: Int,
    @SerializedName("LevelInfo")
    val levelInfo: LevelInfo?,
    @SerializedName("DiamondInfo")
    val diamondInfo: DiamondInfo?
)
