package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.base.model.request.GuestApiParam
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.api.registerguestaccount.RegisterGuestAccountResponse
import com.privovio.loginlibrary.module.service.base.Backend2Service

/**
 * 匿名註冊服務。
 *
 */
class AnonymousRegisterService : Backend2Service<AnonymousRegisterService.Param, RegisterGuestAccountResponse>() {

    /**
     * The app id is passed in here rather than read from ServiceSetting, since no member
     * credentials are used.
     */
    data class Param(val appId: Int, val firebaseToken: String)

    private val commonWeb = getKoin().rootScope.get<CommonWeb>()

    override suspend fun request(param: Param): Result<RegisterGuestAccountResponse> {
        /**
         * Only the app id goes into GuestApiParam, with no auth token or guid.
         */
        return commonWeb.registerGuestAccount(
            apiParam = GuestApiParam(
                appId = param.appId
            ),
            firebaseToken = param.firebaseToken,
            2
        )
    }
}
