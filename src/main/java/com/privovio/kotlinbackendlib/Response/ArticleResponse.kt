/*
 * Gson model of an article list reply, with enums mapping article categories and sort order to
 * integer codes.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.Article
import com.google.gson.annotations.SerializedName

/**
 * 文章列表回傳
 */
class ArticleResponse : BaseResponse() {
    @SerializedName("Articles")
    var articles: List<Article> = ArrayList()

    /**
     * 文章類別
     */
    enum class ArticleType(val value: Int) {
        // ALL is 7, which equals 1 + 2 + 4 from the other three categories.
        Article(1),
        News(2),
        Signal(4),
        ALL(7)
    }

    /**
     * filter類別
     * 0: 按照時間
     * 1: 按照熱門
     */
    enum class FilterType(val value: Int) {
        Latest(0),
        Popular(1);
        companion object {
            /**
             * A code with no match, such as 5, falls back to Latest.
             */
            fun fromInt(value: Int) = FilterType.values().find { it.value == value } ?: Latest
        }
    }
}
