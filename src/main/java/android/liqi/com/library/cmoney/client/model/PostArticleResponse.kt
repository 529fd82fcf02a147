/*
 * Parses the result of posting an article. The numeric response code is turned into a Failure
 * entry, and any unmatched code falls back to UNKNOWN.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class PostArticleResponse(
        @SerializedName("IsSuccess")
        val isSuccess: Boolean = false,
        @SerializedName("ResponseCode")
        val responseCode: Int = Failure.UNKNOWN.code,
        @SerializedName("NewArticleId")
        val newArticleId: Long = 0
) {

    /**
     * Scans the entries in declaration order and takes the first whose code equals the response
     * code. For example, 202 gives EXTENSION_NOT_FOUND, and 12345 gives UNKNOWN.
     */
    val failure: Failure
        get() = Failure.values().firstOrNull { it.code == responseCode } ?: Failure.UNKNOWN

    enum class Failure(val code: Int, val message: String) {
        OVER_SIZE(201, "圖片大小超過上限"),
        EXTENSION_NOT_FOUND(202, "找不到圖片副檔名"),
        FORMAT_ERROR(203, "圖片格式錯誤"),
        UPLOAD_EXCEPTION(204, "上傳圖片發生例外"),
        CENSORSHIP_BLOCK(205, "圖片中包含黑名單字眼"),
        ANALYZE_FAIL(206, "呼叫圖片解析服務異常"),
        RATIO_IRREGULAR(207, "圖片比例不合規定"),
        NO_MONEY(2011, "提問購物金不足"),
        PARAM_ERROR(9001, "參數錯誤"),
        POST_LIMIT(701027, "限制時間內連續發文"),
        BANNED(267988, "被禁言"),
        /**
         * Shares code 267988 with BANNED, which is declared first, so the failure lookup returns
         * BANNED for that code.
         */
        CHANNEL_DELETED(267988, "發文者頻道已刪除"),
        UNKNOWN(9999, "未知錯誤")
    }
}
