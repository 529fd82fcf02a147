package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo

import com.google.gson.annotations.SerializedName

/*
    社團公告
*/
data class ClubAnnouncements(

    @SerializedName("Article")
    val article: ArticleInfo, //文章資訊

    @SerializedName("IsPinned")
    val isPinned: Boolean, //是否為置頂

    @SerializedName("PinnedTime")
    val pinnedTime: Long, //置頂時間

    @SerializedName("CreateTime")
    val createTime: Long //文章建立時間

)
