/*
 * Holds one forum article as Gson reads it from JSON, each property bound to its key through
 * SerializedName; Serializable lets whole instances pass through Java object serialization.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class ForumArticle : Serializable {
    @SerializedName("ArticleId")
    var ArticleId: Long = 0

    @SerializedName("ReplyCount")
    var ReplyCount: Int = 0

    @SerializedName("LikeCount")
    var LikeCount: Int = 0

    @SerializedName("CreateTime")
    var CreateTime: Long = 0

    /**
     * Filled from the JSON key "StockInfo" rather than the property name, and stays null when that
     * key is absent.
     */
    @SerializedName("StockInfo")
    var StockTag: ArrayList<StockInfo>? = null

    @SerializedName("IsLiked")
    var IsLiked: Boolean = false

    @SerializedName("HeadImagePath")
    var HeadImagePath: String = ""

    @SerializedName("NickName")
    var NickName: String = ""

    @SerializedName("Content")
    var Content: String = ""
}
