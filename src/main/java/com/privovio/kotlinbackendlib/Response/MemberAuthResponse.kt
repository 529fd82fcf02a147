/*
 * Adds the member's auth type and expiry time, kept as a string, to the base response.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class MemberAuthResponse : BaseResponse() {
    @SerializedName("AuthType")
    var authType: Int = 0

    @SerializedName("AuthExpTime")
    var authExpTime: String = ""
}
