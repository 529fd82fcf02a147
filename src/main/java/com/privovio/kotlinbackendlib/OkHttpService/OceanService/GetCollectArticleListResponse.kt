/*
 * Gson reply model of collected articles. articles is null when the "Articles" key is missing.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable.OceanArticle
import com.google.gson.annotations.SerializedName

data class GetCollectArticleListResponse (
    @SerializedName("Articles")
    val articles: List<OceanArticle>?
)
