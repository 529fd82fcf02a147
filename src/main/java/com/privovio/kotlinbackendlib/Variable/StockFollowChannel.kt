/*
 * Describes a channel linked to a stock, read from JSON with PascalCase keys. It carries the
 * channel id, popularity, current and previous ranking, the stock key and name, and an optional
 * nested article. When the JSON omits a field, Gson leaves the default of 0, false, empty or null.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class StockFollowChannel
{

    @SerializedName("ChannelId")
    var channelId:Long=0

    @SerializedName("ArticlePopularity")
    var articlePopularity:Int=0

    @SerializedName("ArticleInfo")
    var articleInfo: ArticleInfo?=null

    @SerializedName("HasLastRanking")
    var hasLastRanking:Boolean=false

    // Defaults to 0 when absent; whether a previous ranking exists is carried separately by
    // hasLastRanking.
    @SerializedName("LastRanking")
    var lastRanking:Int=0

    @SerializedName("Ranking")
    var ranking:Int=0

    // Uses the same "Key" JSON name as StockInfo.commkey.
    @SerializedName("Key")
    var commKey:String=""

    @SerializedName("Name")
    var commName:String=""
    class ArticleInfo
    {

        // Falls back to GeneralArticle when the JSON has no ArticleType.
        @SerializedName("ArticleType")
        var articleType: CreateArticleType =CreateArticleType.GeneralArticle

        @SerializedName("Title")
        var title: String =""

        @SerializedName("Content")
        var content:String=""

        @SerializedName("Tag")
        var tag:Int=0

        @SerializedName("ArticleId")
        var articleId:Long=0

        @SerializedName("AuthorChannelType")
        var authorChannelType:Int=0

        @SerializedName("AuthorName")
        var authorName:String=""
    }


}
