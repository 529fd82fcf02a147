/*
 * Sends a new nickname to changeNickName and decodes the reply as ChangeNickNameResponse. The
 * param's toString builds a "nickname=" form of the value.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ChangeNickNameResponse

class ChangeNickNameService : GetServiceBase<ChangeNickNameService.ChangeNickNameParam, ChangeNickNameResponse>() {
    class ChangeNickNameParam {
        var nickName = ""
        /**
         * Builds "nickname=" followed by the raw value, so "abc" gives "nickname=abc". The value
         * is not encoded.
         */
        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("nickname=")
            sb.append(nickName)
            return sb.toString()
        }
    }

    override fun startGetServiceAsync(param: ChangeNickNameParam) {
        super.startGetServiceAsync(param)
        mClass = ChangeNickNameResponse::class.java
        // The whole param object is passed to the API.
        mCall = BackendService.mobileService.changeNickName(param)
        mCall.enqueue(mCallback)
    }
}
