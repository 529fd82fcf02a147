/*
 * Fetches the member's current authorization from the billing backend and converts it into this
 * library's own Authorization type. request sends the ServiceSetting credentials to BillingWeb. It
 * then maps the billing state enum onto State and keeps the expiry time, so callers see only the
 * local types.
 */
package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.BillingWeb
import com.privovio.backend2.billing.service.common.Authorization as BillingAuthorization
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import java.util.Date

/**
 * 取得目前會員授權狀態
 *
 */
class AuthService: Backend2Service<Unit, AuthService.Authorization>() {

    /**
     * Local form of the billing authorization: State names the tier, and expireDate is copied from
     * the reply's expireTime.
     */
    class Authorization(val state: State, val expireDate: Date) {
        enum class State {
            FREE, MOBILE, COMPUTER
        }
    }

    private val billingWeb = getKoin().get<BillingWeb>()

    override suspend fun request(param: Unit): Result<Authorization> {
        val result = billingWeb.getAuthStatus(
            memberApiParam = MemberApiParam(
                authToken = ServiceSetting.instance.authToken,
                appId = ServiceSetting.instance.appId,
                guid = ServiceSetting.instance.guid
            )
        )
        val resultValue = result.getOrNull()
        return if (result.isSuccess && resultValue != null) {
            try {
                // The when has no else, so it must cover every billing state, for example Pc
                // becomes COMPUTER; a new billing state will not compile until it is mapped here.
                val status = when(resultValue.state) {
                    BillingAuthorization.State.Free -> Authorization.State.FREE
                    BillingAuthorization.State.Pc -> Authorization.State.COMPUTER
                    BillingAuthorization.State.Phone -> Authorization.State.MOBILE

                }
                val authorization = Authorization(state = status, resultValue.expireTime)
                Result.success(value = authorization)
            } catch (e: Exception) {
                Result.failure(exception = e)
            }
        } else {
            val exception = result.exceptionOrNull() ?: Exception("Unknown exception")
            Result.failure(exception = exception)
        }
    }

}
