package com.privovio.backend2.mobileocean.service.api.createarticle.requestbody

import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * What a new post carries besides its text. The images are uploaded as files of their own, so they
 * stay out of the JSON (transient).
 */
data class ArticleAppendParam(
    @SerializedName("AppendStocks")
    val appendStocks: List<ArticleStockTag>?,
    @Transient
    val appendImages: List<File>?,
    @SerializedName("AppendVideos")
    val appendVideos: List<String>?,
    @SerializedName("AppendAudio")
    val appendAudio: String?,
    @SerializedName("AppendGroups")
    val appendGroups: List<Long>?
)
