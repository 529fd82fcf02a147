package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * 檢查聊天室物件
 */
class CheckAuthResponse : BaseResponse() {
    /**
     * 是否合法
     */
    @SerializedName("IsLegal")
    var IsLegal : Boolean = false

    /**
     * 是否需要更新留言
     */
    @SerializedName("IsNeedRenewMention")
    var IsNeedRenewMention : Boolean = false
}
