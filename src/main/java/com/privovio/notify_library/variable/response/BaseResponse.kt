package com.privovio.notify_library.variable.response

import com.google.gson.annotations.SerializedName

/**
 * server response 的 IsSuccess 結果
 */
class BaseResponse {
    /**
     * Gson leaves this false when the body lacks IsSuccess, so a missing field counts as failure
     * in the workers.
     */
    @SerializedName("IsSuccess")
    val isSuccess = false

}
