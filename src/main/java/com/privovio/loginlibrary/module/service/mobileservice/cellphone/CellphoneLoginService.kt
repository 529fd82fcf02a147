/*
 * Logs in with a phone number and password, converting the backend's CellphoneLogin into the
 * library's LoginResponse so callbacks receive that type. The appId comes from
 * ServiceSetting.instance, not from the parameter object. A failed call keeps its original
 * exception, so a ServerException still reaches onServerError, while a missing body or a mapping
 * error becomes a generic exception that reaches onException.
 */
package com.privovio.loginlibrary.module.service.mobileservice.cellphone

import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.backend2.cellphone.service.api.login.CellphoneLogin
import com.privovio.loginlibrary.module.response.LoginResponse
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting

/**
 * Login by cellphone.
 * Time consuming operations
 */
class CellphoneLoginService :
    Backend2Service<CellphoneLoginService.CellPhoneLoginParam, LoginResponse>() {

    private val cellphoneWeb: CellphoneWeb = getKoin().get()

    override suspend fun request(param: CellPhoneLoginParam): kotlin.Result<LoginResponse> {
        val result = cellphoneWeb.loginByCellphone(
            appId = ServiceSetting.instance.appId,
            cellphoneParam = CellphoneParam(param.countryCode, param.cellPhone),
            password = param.password,
            token = param.token,
            memberObject = 2
        )

        val cellphoneLogin: CellphoneLogin? = result.getOrNull()

        // A success carrying a null value falls to the else branch, where exceptionOrNull is null,
        // so a generic Exception is returned.
        return if (result.isSuccess && cellphoneLogin != null) {
            try {
                kotlin.Result.success(cellphoneLogin.run {
                    LoginResponse(
                        guid = guid,
                        memberPk = memberPk,
                        trialRemainingSeconds = trialRemainingSeconds,
                        authToken = authToken,
                        isFirstLogin = isFirstLogin
                    )
                })
            } catch (exception: Exception) {
                // Any exception while copying fields becomes a generic failure, which
                // Backend2Service reports through onException.
                kotlin.Result.failure(Exception("Unknown exception"))
            }
        } else {
            kotlin.Result.failure(result.exceptionOrNull() ?: Exception("Unknown exception"))
        }
    }

    /**
     * countryCode defaults to "886" when omitted; the appId field is not read by request.
     */
    class CellPhoneLoginParam(
        val cellPhone: String,
        val password: String,
        val token: String,
        val appId: Int,
        val countryCode: String = "886"
    )
}
