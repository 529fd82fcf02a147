/*
 * Holds the inputs of a collected-article list request and turns them into a string map for
 * posting, using capitalized keys.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable.ArticleNeedParam

data class GetCollectArticleListParam (
    val skipCount: Int,
    val fetchCount: Int,
    val articleNeedInfo: ArticleNeedParam,
    val IsIncludeLimitedAskArticle: Boolean
) {
    fun getPostParam(): HashMap<String, String> {
        var postParam: HashMap<String, String> = HashMap()
        postParam["SkipCount"] = skipCount.toString()
        postParam["FetchCount"] = fetchCount.toString()
        // ArticleNeedParam is sent through its toString(), so the value posted depends on how that
        // class renders itself.
        postParam["ArticleNeedInfo"] = articleNeedInfo.toString()
        // Boolean becomes "true" or "false".
        postParam["IsIncludeLimitedAskArticle"] = IsIncludeLimitedAskArticle.toString()
        return postParam
    }
}
