package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.common.service.api.registeraccount.EmailRegister
import com.privovio.loginlibrary.module.service.base.Backend2Service

/**
 * 電子郵箱註冊
 *
 */
class EmailRegistryService : Backend2Service<EmailRegistryService.Param, EmailRegister>() {

    class Param(val account: String, val password: String)

    private val commonWeb = getKoin().rootScope.get<CommonWeb>()

    override suspend fun request(param: Param): Result<EmailRegister> {
        /**
         * The account is sent as the email; the trailing 2 is forwarded positionally as given.
         */
        return commonWeb.registerByEmail(
            account = param.account,
            password = param.password,
            2
        )
    }

}
