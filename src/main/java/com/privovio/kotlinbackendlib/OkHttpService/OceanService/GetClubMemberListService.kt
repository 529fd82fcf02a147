/*
 * Starts a club member list request. After the base setup, it stores the response class and the
 * call in inherited fields, then enqueues that call with the inherited callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

class GetClubMemberListService : GetServiceBase<GetClubMemberListParam, GetClubMemberListResponse>() {
    override fun startGetServiceAsync(param: GetClubMemberListParam) {
        super.startGetServiceAsync(param)
        mClass = GetClubMemberListResponse::class.java
        mCall = BackendService.oceanService.getClubMemberList(param)
        mCall.enqueue(mCallback)
    }
}
