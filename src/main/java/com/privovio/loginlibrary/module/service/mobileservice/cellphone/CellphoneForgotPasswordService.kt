/*
 * Requests a password reset for a phone number by wrapping the country code and number in a
 * CellphoneParam for CellphoneWeb.forgotPasswordForCellphone; the Result is handed unchanged to
 * Backend2Service, which reports a ServerException as a server error.
 */
package com.privovio.loginlibrary.module.service.mobileservice.cellphone

import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.backend2.cellphone.service.api.forgotpassword.CellphoneForgotPassword
import com.privovio.loginlibrary.module.service.base.Backend2Service

class CellphoneForgotPasswordService :
    Backend2Service<CellphoneForgotPasswordService.CellPhoneForgotPasswordParam, CellphoneForgotPassword>() {

    private val cellphoneWeb: CellphoneWeb = getKoin().get()

    override suspend fun request(param: CellPhoneForgotPasswordParam): kotlin.Result<CellphoneForgotPassword> {
        return cellphoneWeb.forgotPasswordForCellphone(
            CellphoneParam(param.countryCode, param.cellphone)
        )
    }

    /**
     * Unlike the login parameter, countryCode has no default here, so callers must always supply
     * it.
     */
    class CellPhoneForgotPasswordParam(val countryCode: String, val cellphone: String)
}
