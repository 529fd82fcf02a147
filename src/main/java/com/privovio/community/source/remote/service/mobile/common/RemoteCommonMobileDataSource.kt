/*
 * Fetches an access token from the common web service by packing the app id, guid and auth token
 * into a MemberApiParam.
 */
package com.privovio.community.source.remote.service.mobile.common

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.api.getaccesstoken.GetAccessToken

class RemoteCommonMobileDataSource(
    private val service: CommonWeb
) : CommonMobileDataSource {
    override suspend fun getAccessToken(
        guid: String,
        authToken: String,
        appId: Int
    ): Result<GetAccessToken> {
        // The constructor takes appId first, then guid, then authToken, which differs from this
        // method's parameter order.
        val memberApiParam = MemberApiParam(appId, guid, authToken)
        return service.getAccessToken(apiParam = memberApiParam)
    }

}
