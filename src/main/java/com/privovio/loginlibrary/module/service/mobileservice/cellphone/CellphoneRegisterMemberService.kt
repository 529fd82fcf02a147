/*
 * Registers a member by phone number. request packs the country code and number into a
 * CellphoneParam and passes it, with the password, to the CellphoneWeb registration call. It
 * returns that call's Result as is.
 */
package com.privovio.loginlibrary.module.service.mobileservice.cellphone

import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.backend2.cellphone.service.api.register.CellphoneRegister
import com.privovio.loginlibrary.module.service.base.Backend2Service
import java.security.NoSuchAlgorithmException

class CellphoneRegisterMemberService : Backend2Service<CellphoneRegisterMemberService.RegistryParam, CellphoneRegister>() {

    /**
     * Plain holder of the three registration inputs; nothing in this class checks their format
     * before they reach the backend call.
     */
    class RegistryParam(val countryCode: String, val cellphone: String, val password: String)

    private val cellphoneWeb = getKoin().get<CellphoneWeb>()

    @Throws(NoSuchAlgorithmException::class)
    override suspend fun request(param: RegistryParam): Result<CellphoneRegister> {
        return cellphoneWeb.registerByCellphone(
            cellphoneParam = CellphoneParam(
                countryCode = param.countryCode,
                cellphone = param.cellphone
            ),
            password = param.password,
            2
        )
    }
}
