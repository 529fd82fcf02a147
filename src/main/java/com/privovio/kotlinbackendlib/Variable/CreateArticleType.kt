/*
 * Article and comment kinds; the SerializedName on each constant makes Gson write and read it as
 * that digit string, which matches value.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

enum class CreateArticleType(val value: Int) {
    @SerializedName("1")
    GeneralArticle(1),
    @SerializedName("2")
    QuestionArticle(2),
    @SerializedName("3")
    GeneralCommet(3),
    @SerializedName("4")
    QuestionCommet(4),
    @SerializedName("5")
    RetweetArticle(5)
}
