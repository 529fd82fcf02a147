package com.privovio.backend2.mobileocean.service.api.createarticle.requestbody

import com.google.gson.annotations.SerializedName

/**
 * The club channel the post also goes to, when isChecked.
 */
data class ArticleAppendClubParam(
    @SerializedName("Id")
    val id: Long?,
    @SerializedName("IsChecked")
    val isChecked: Boolean?
)
