/*
 * Checks a verification code for a phone number: the Param fields become a CellphoneParam plus the
 * code for CellphoneWeb.checkVerifyCode, and its Result is returned unchanged for Backend2Service
 * to route to the callback; no ServiceSetting values are used.
 */
package com.privovio.loginlibrary.module.service.mobileservice.cellphone

import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.backend2.cellphone.service.api.checkverifycode.CellphoneCheckVerifyCode
import com.privovio.loginlibrary.module.service.base.Backend2Service

class CellphoneCheckVerifyCodeService :
    Backend2Service<CellphoneCheckVerifyCodeService.Param, CellphoneCheckVerifyCode>() {

    private val cellphoneWeb: CellphoneWeb = getKoin().get()

    override suspend fun request(param: Param): kotlin.Result<CellphoneCheckVerifyCode> {
        return cellphoneWeb.checkVerifyCode(
            CellphoneParam(param.countryCode, param.cellphone),
            param.verifyCode
        )
    }


    class Param(val countryCode: String, val cellphone: String, val verifyCode: String)
}
