/*
 * Carries the authorization type and expiry time from a purchase check; AuthType cannot be set
 * from outside.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class VerifyPurchaseResponse : BaseResponse() {
    @SerializedName("AuthType")
    var AuthType = 0
        private set

    @SerializedName("AuthExpTime")
    val AuthExpTime: String = ""


}
