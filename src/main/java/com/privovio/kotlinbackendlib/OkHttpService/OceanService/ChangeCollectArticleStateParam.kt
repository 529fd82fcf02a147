/*
 * Carries an article id and a collected flag and turns them into a string map of request fields.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class ChangeCollectArticleStateParam(val articleId: Long, val isCollected: Boolean){
    fun getPostParam(): HashMap<String, String>{
        var map = HashMap<String, String>()
        map["ArticleId"] = articleId.toString()
        map["IsCollected"] = isCollected.toString()
        return map
    }
}
