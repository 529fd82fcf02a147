/*
 * Base Gson model holding the success flag, the numeric response code and the error message that
 * the extending reply classes share.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * 所有回傳物件的base
 */
open class BaseResponse {

    /**
     * 是否成功
     * true : 是
     * false: 否
     */
    @SerializedName("IsSuccess")
    var isSuccess = false


    @SerializedName("ResponseCode")
    var responseCode = 0

    /**
     * 錯誤訊息
     */
    @SerializedName("ResponseMsg")
    val responseMsg = ""
}
