package com.privovio.kotlinbackendlib.Enum

import com.google.gson.annotations.SerializedName

/**
 * value matches the SerializedName string; codes 3 and 5 are not used.
 */
enum class NotificationType (val value: Int) {
    /// <summary>
    /// 系統通知，不處理
    /// </summary>
    @SerializedName("0")
    NONE(0),
    /// <summary>
    /// 報牌文章回覆 tip
    /// </summary>
    @SerializedName("1")
    ARTICLE_REPLYED(1),
    /// <summary>
    /// 各社異動通知 tip，點進去是社團文章
    /// </summary>
    @SerializedName("2")
    CLUB_ARTICLE(2),
    /// <summary>
    /// 文章喜歡通知 tip
    /// </summary>
    @SerializedName("4")
    ARTICLE_LIKED(4),
    /// <summary>
    /// 追蹤人異動通知 tip
    /// </summary>
    @SerializedName("6")
    TRACING_PEOPLE_ARTICLE(6),
    /// <summary>
    /// 被追蹤通知 tip
    /// </summary>
    @SerializedName("7")
    BE_TRACED(7),
    /// <summary>
    /// 給Tip通知，點進去是各社異動
    /// </summary>
    @SerializedName("8")
    TIP(8),

    /// <summary>
    /// 有提問且已被摘牌通知，回覆
    /// </summary>
    @SerializedName("9")
    QUESTION_REPLY(9),
    /// <summary>
    /// 回覆 很想知道通知，回覆
    /// </summary>
    @SerializedName("10")
    WONDER_QUESTION_REPLY(10),
    /// <summary>
    /// 被關注/喜歡 有提問且未被摘牌通知，回覆
    /// </summary>
    @SerializedName("11")
    QUESTION_NO_REPLY(11),
    /// <summary>
    /// 關注 很想知道通知
    /// </summary>
    @SerializedName("12")
    WONDER_QUESTION_NO_REPLY(12),
    /// <summary>
    /// 提問被檢舉通知
    /// </summary>
    @SerializedName("13")
    QUESTION_NO_ANSWER(13),
    /// <summary>
    /// 關注 提問被檢舉通知
    /// </summary>
    @SerializedName("14")
    WONDER_QUESTION_NO_ANSWER(14),
    /// <summary>
    /// 有回答未摘牌通知，檢舉
    /// </summary>
    @SerializedName("15")
    QUESTION_HAS_ANSWER(15),
    /// <summary>
    /// 關注 回答未摘牌通知，檢舉
    /// </summary>
    @SerializedName("16")
    WONDER_QUESTION_HAS_ANSWER(16),
    /// <summary>
    /// 回答摘牌通知
    /// </summary>
    @SerializedName("17")
    YOUR_ANSWER_REGARDED_BEST_ANSWER(17),
    /// <summary>
    /// 追蹤人貼文問答通知
    /// </summary>
    @SerializedName("18")
    TRACED_PERSON_QUESTION(18),
    /// <summary>
    /// 提問被確認喜歡跳轉至文章
    /// </summary>
    @SerializedName("19")
    QUESTION_ARTICLE_LIKED(19);


    companion object {
        /**
         * Linear scan over all constants; any code without a match, including 3 and 5, maps to
         * NONE.
         */
        fun getTypeFromInt(type: Int): NotificationType {
            values().forEach {
                if (it.value == type) {
                    return it
                }
            }
            return NONE
        }

        /**
         * Joins the numeric codes with commas and no spaces; e.g. [CLUB_ARTICLE, TIP] gives "2,8".
         */
        fun toApiParam(types: List<NotificationType>): String{
            val builder = StringBuilder()
            // Counts appended items so the comma goes before every item except the first.
            var count = 0
            types.forEach {
                if (count != 0)
                    builder.append(",")
                // Appends the Int code, not the constant name.
                builder.append(it.value).toString()
                count += 1
            }
            // An empty list gives an empty string.
            return builder.toString()
        }
    }
}
