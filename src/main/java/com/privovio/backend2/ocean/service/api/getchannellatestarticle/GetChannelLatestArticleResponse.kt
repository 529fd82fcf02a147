package com.privovio.backend2.ocean.service.api.getchannellatestarticle

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * The articles older than the given one, newest first.
 */
data class GetChannelLatestArticleResponse(
    @SerializedName("Articles")
    val articles: List<ChannelArticle>?
) : CMoneyError()
