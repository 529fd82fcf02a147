/*
 * Gson model with one flag for whether today's login is the first.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class GetIfFirstLoginResponse {
    /**
     * 是否今日為首次登入
     */
    @SerializedName("IsTodayFirstLogin")
    var IsTodayFirstLogin = false
        /**
         * The setter is private, but Gson writes the field directly.
         */
        private set
}
