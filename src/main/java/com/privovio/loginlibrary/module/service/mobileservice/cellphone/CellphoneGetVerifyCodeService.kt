/*
 * Asks the backend for a verification code for a phone number by passing the country code and
 * number as a CellphoneParam to CellphoneWeb.getVerifyCode, returning its Result unchanged for
 * Backend2Service to deliver.
 */
package com.privovio.loginlibrary.module.service.mobileservice.cellphone

import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.backend2.cellphone.service.api.getverifycode.CellphoneGetVerifyCode
import com.privovio.loginlibrary.module.service.base.Backend2Service

class CellphoneGetVerifyCodeService :
    Backend2Service<CellphoneGetVerifyCodeService.Param, CellphoneGetVerifyCode>() {

    private val cellphoneWeb: CellphoneWeb = getKoin().get()

    override suspend fun request(param: Param): kotlin.Result<CellphoneGetVerifyCode> {
        return cellphoneWeb.getVerifyCode(
            CellphoneParam(param.countryCode, param.cellphone)
        )
    }


    class Param(val countryCode: String, val cellphone: String)

}
