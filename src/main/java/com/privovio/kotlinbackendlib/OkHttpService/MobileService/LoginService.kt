/*
 * Logs the user in by passing LoginParam to mobileService.login. The reply is parsed into
 * LoginResponse, and the request follows the same base-call, set-type, enqueue order as the other
 * services.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.LoginResponse

/**
 * 登入
 *
 */
class LoginService : GetServiceBase<LoginService.LoginParam, LoginResponse>() {
    override fun startGetServiceAsync(param: LoginParam) {
        super.startGetServiceAsync(param)
        mClass = LoginResponse::class.java
        mCall = BackendService.mobileService.login(param)
        mCall.enqueue(mCallback)
    }

    /**
     * For 登入 需要的參數
     */
    class LoginParam {
        var account: String = ""

        var password: String = ""

        var pushToken: String = ""

        /**
         * Defaults to true. Together with pushToken, this is sent as part of the login parameters,
         * and the token defaults to an empty string when unset.
         */
        var isNeedPush: Boolean = true
    }
}
