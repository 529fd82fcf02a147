/*
 * Fetches the member master ranking with no input, hence the Unit parameter, and decodes the reply
 * as RankInfo through the base mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.RankInfo

class GetMemberMasterRankingService : GetServiceBase<Unit, RankInfo>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = RankInfo::class.java
        mCall = BackendService.mobileService.getMemberMasterRanking()
        mCall.enqueue(mCallback)
    }
}
