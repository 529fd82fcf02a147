package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * 自動/手動 驗證回傳資料
 */

class AuthResponse : BaseResponse() {

    /**
     * null : 無法判別，google伺服器未回應或有延遲
     * 1 : 上限15
     * 2 : 試用
     * 3 : 上限10
     */
    @SerializedName("AuthType")
    var authType : Int = 0

    /**
     * iso格式的到期日
     */
    @SerializedName("AuthExpTime")
    var authExpTime :String = ""
}
