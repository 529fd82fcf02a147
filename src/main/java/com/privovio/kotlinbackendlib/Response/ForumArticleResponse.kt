/*
 * Gson model of a forum article list, where articles stays empty when the Articles key is absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.ForumArticle
import com.google.gson.annotations.SerializedName

class ForumArticleResponse {
    @SerializedName("Articles")
    var articles :ArrayList<ForumArticle> = arrayListOf()
}
