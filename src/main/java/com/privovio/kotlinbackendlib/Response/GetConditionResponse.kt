/*
 * Gson model holding only the flag for whether push is enabled.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class GetConditionResponse {

    /**
     * 是否開啟推播
     */
    @SerializedName("PushCondition")
    var pushCondition = false
}
