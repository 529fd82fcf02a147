/*
 * Carries one Gson-mapped Long of an article's question.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

/**
 * 提問資訊: BestAnswerArticleId is -1 while no best answer is chosen.
 */
class AskInfo {
    /**
     * Stays 0 when the JSON omits this field.
     */
    @SerializedName("BestAnswerArticleId")
    var bestAnswerArticleId: Long = 0
}
