/*
 * Holds one channel's counts, identity, text and nested club, diamond, level and member-club
 * objects, filled by Gson from PascalCase JSON keys. Keys missing from the JSON keep the defaults
 * below: zero counts, false, empty strings and null nested objects.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class ChannelInfo {
    @SerializedName("AnswersCount")
    var answersCount:Int = 0
    @SerializedName("ArticleCount")
    var articleCount:Int = 0
    @SerializedName("AttentionCount")
    var attentionCount:Int = 0
    @SerializedName("ChannelId")
    var channelId:Long = 0
    /**
     * clubInfo, diamondInfo and memberClubInfo have private setters, so code outside the class can
     * only read what Gson set.
     */
    @SerializedName("ClubInfo")
    var clubInfo: ClubInfo? = null
        private set
    @SerializedName("DiamondInfo")
    var diamondInfo: DiamondInfo? = null
        private set
    @SerializedName("FansCount")
    var fansCount:Int = 0
    @SerializedName("IsFollowed")
    var isFollowed:Boolean = false
    @SerializedName("LevelInfo")
    var levelInfo: LevelInfo? = null
    @SerializedName("LikeCount")
    var likeCount:Int = 0
    @SerializedName("MemberClubInfo")
    var memberClubInfo: MemberClubInfo? = null
        private set
    @SerializedName("ChannelName")
    var channekName:String = ""
    @SerializedName("Image")
    var imagePath:String = ""
    @SerializedName("Description")
    var description:String = ""

}
