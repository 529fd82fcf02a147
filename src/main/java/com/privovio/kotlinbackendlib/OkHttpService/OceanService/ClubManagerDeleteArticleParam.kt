/*
 * Wraps an article id and turns it into a one-entry string map keyed ArticleId.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class ClubManagerDeleteArticleParam(val articleId: Long){
    fun getPostParam(): HashMap<String, String>{
        var map = HashMap<String, String>()
        map["ArticleId"] = articleId.toString()
        return map
    }
}
