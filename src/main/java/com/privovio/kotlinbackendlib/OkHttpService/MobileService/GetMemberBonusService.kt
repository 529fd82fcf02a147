/*
 * Fetches a member's bonus by passing the string param straight to the service, then decodes the
 * reply into the nested response type through mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

class GetMemberBonusService : GetServiceBase<String, GetMemberBonusService.GetMemberBonusResponse>() {
    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        mClass = GetMemberBonusResponse::class.java
        mCall = BackendService.mobileService.getMemberBonus(param)
        mCall.enqueue(mCallback)
    }

    class GetMemberBonusResponse {
        /**
         * Gson fills this from the JSON field "Bonus"; if the field is absent the value stays 0.
         */
        @SerializedName("Bonus")
        var bonus = 0
    }
}
