/*
 * Gson model of a renewal recheck reply, adding the auth type code and expiry text to the
 * BaseResponse fields.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * 續訂回傳結果
 */
class AndroidRecheckReceiptResponse : BaseResponse() {

    /**
     * null : 無法判別，google伺服器未回應或有延遲
     * 1 : 上限15
     * 3 : 上限10
     */
    @SerializedName("AuthType")
    var authType: Int = 0
        /**
         * Only this class can assign authType, but Gson still fills it from AuthType.
         */
        private set

    /**
     * iso格式的到期日
     */
    @SerializedName("AuthExpTime")
    val authExpTime: String = ""
}
