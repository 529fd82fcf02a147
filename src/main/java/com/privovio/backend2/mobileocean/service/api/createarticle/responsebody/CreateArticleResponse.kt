package com.privovio.backend2.mobileocean.service.api.createarticle.responsebody

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * The id of the post the server made.
 */
data class CreateArticleResponse(
    @SerializedName("ArticleId")
    val articleId: Long?
) : CMoneyError()
