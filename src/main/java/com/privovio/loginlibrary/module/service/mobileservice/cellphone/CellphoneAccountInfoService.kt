/*
 * Fetches account info for the signed-in member: the request takes no input and builds
 * MemberApiParam from the appId, guid and authToken held in ServiceSetting.instance, so those must
 * already be set when the service starts.
 */
package com.privovio.loginlibrary.module.service.mobileservice.cellphone

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting

class CellphoneAccountInfoService : Backend2Service<Unit, AccountInfo>() {

    /**
     * Resolved from Koin when the service is constructed, so the Koin module must be loaded first.
     */
    private val cellPhoneWeb: CellphoneWeb = getKoin().get()

    override suspend fun request(param: Unit): kotlin.Result<AccountInfo> {
        return cellPhoneWeb.getAccountInfo(
            MemberApiParam(
                ServiceSetting.instance.appId,
                ServiceSetting.instance.guid,
                ServiceSetting.instance.authToken
            )
        )
    }

}
