/*
 * Holds the ResponseCode and ResponseMsg pair that Gson reads from a server reply, and sorts the
 * numeric code into a state through getState. Codes are matched by range rather than exactly, so
 * an unknown number still lands in a broad bucket, and anything outside the known ranges becomes
 * FAIL. NONE is used only as the default number, and getState never returns it.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ResponseCodeData(
    @SerializedName("ResponseCode")
    val value: Int = ResponseCodeState.NONE.ordinal,

    @SerializedName("ResponseMsg")
    val message: String = ""
) {
    enum class ResponseCodeState {
        NONE,
        SUCCESS,
        FAIL,

        PARAMS_INVALID,

        GOOGLE_AUTH_FAIL,
        FAIL_GET_GOOGLE_ORDER,
        FAIL_PARSE_GOOGLE_ORDER,
        ORDER_NOT_PAID,
        ORDER_NUMBER_NOT_DEFINED,
        GOOGLE_ORDER_NUMBER_INVALID,
        FAIL_GET_ITEM,
        PLEASE_CONFIRM_DUPLICATE_ORDER,
        DUPLICATE_ORDER,
        ORDER_ERROR,
        USER_AUTH_UPDATE_FAIL,
        CANT_MATCH_ITEM_WITH_APP,
        NOT_SUPPORTED_ITEM_TYPE,
        FAIL_PARSE_HISTORY_ORDER,

    }

    /**
     * Ranges are inclusive: 1 is SUCCESS, 2 through 20 are FAIL, and 101 through 200 are
     * PARAMS_INVALID, so 150 gives PARAMS_INVALID while 21 or 100 fall through to FAIL.
     */
    fun getState(): ResponseCodeState {
        return when (value) {
            1 -> ResponseCodeState.SUCCESS
            in 2..20 -> {
                return ResponseCodeState.FAIL
            }
            in 101..200 -> {
                return ResponseCodeState.PARAMS_INVALID
            }
            in 20001..20015 -> {
                // Inside 20001..20015 each code has its own state, but 20011 has no entry and
                // drops to the inner else, giving FAIL.
                return when (value) {
                    //Google認證失敗
                    20001 -> ResponseCodeState.GOOGLE_AUTH_FAIL
                    //取回Google歷史訂單失敗
                    20002 -> ResponseCodeState.FAIL_GET_GOOGLE_ORDER
                    //解析Google歷史訂單失敗
                    20003 -> ResponseCodeState.FAIL_PARSE_GOOGLE_ORDER
                    //購買失敗
                    20004 -> ResponseCodeState.ORDER_NOT_PAID
                    //register訂單失敗
                    20005 -> ResponseCodeState.ORDER_NUMBER_NOT_DEFINED
                    //註冊google訂單序號失敗
                    20006 -> ResponseCodeState.GOOGLE_ORDER_NUMBER_INVALID
                    //根據itemUrl取得產品失敗
                    20007 -> ResponseCodeState.FAIL_GET_ITEM
                    //重複訂單, 請確認是否重覆訂購
                    20008 -> ResponseCodeState.PLEASE_CONFIRM_DUPLICATE_ORDER
                    //重複訂單
                    20009 -> ResponseCodeState.DUPLICATE_ORDER
                    //訂單失敗
                    20010 -> ResponseCodeState.ORDER_ERROR
                    //更新User身分權限失敗
                    20012 -> ResponseCodeState.USER_AUTH_UPDATE_FAIL
                    //無法比對對應商品
                    20013 -> ResponseCodeState.CANT_MATCH_ITEM_WITH_APP
                    //不支援此商品類型
                    20014 -> ResponseCodeState.NOT_SUPPORTED_ITEM_TYPE
                    //解析歷史訂單失敗
                    20015 -> ResponseCodeState.FAIL_PARSE_HISTORY_ORDER
                    else -> ResponseCodeState.FAIL
                }
            }
            else -> {
                return ResponseCodeState.FAIL
            }
        }
    }
}
