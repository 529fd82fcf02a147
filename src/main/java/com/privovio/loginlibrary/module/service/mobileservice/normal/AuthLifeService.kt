package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.api.checkauthlife.AuthTokenStatus
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting

/**
 * 確認登入狀態是否過期
 */
class AuthLifeService : Backend2Service<Unit, AuthTokenStatus>() {

    private val commonWeb = getKoin().rootScope.get<CommonWeb>()

    override suspend fun request(param: Unit): Result<AuthTokenStatus> {
        // Sends the current ServiceSetting credentials; the result reports the token status and is
        // returned as is.
        return commonWeb.isAuthTokenExpired(
            apiParam = MemberApiParam(
                authToken = ServiceSetting.instance.authToken,
                appId = ServiceSetting.instance.appId,
                guid = ServiceSetting.instance.guid
            )
        )
    }
}
