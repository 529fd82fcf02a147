/*
 * Implements CellphoneWeb by mapping each operation onto CellphoneService and sending every
 * request through one private helper, call. That helper gives all nine methods the same dispatcher
 * switch and the same failure handling, so each method only builds its arguments. Passwords are
 * hashed with md5() here, just before they leave, and nothing is cached between calls.
 */
package com.privovio.backend2.cellphone.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.privovio.backend2.cellphone.service.api.checkbindingverifycode.CellphoneCheckBindingVerifyCode
import com.privovio.backend2.cellphone.service.api.checkverifycode.CellphoneCheckVerifyCode
import com.privovio.backend2.cellphone.service.api.forgotpassword.CellphoneForgotPassword
import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.backend2.cellphone.service.api.getverifycode.CellphoneGetVerifyCode
import com.privovio.backend2.cellphone.service.api.login.CellphoneLogin
import com.privovio.backend2.cellphone.service.api.register.CellphoneRegister
import com.privovio.backend2.cellphone.service.api.unbind.CellphoneUnbind
import com.privovio.backend2.cellphone.service.api.updatepassword.CellphoneUpdatePassword
import com.privovio.backend2.common.extension.md5
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * The dispatcher can be injected; the Koin module relies on the Dispatchers.IO default.
 */
internal class CellphoneWebImpl(
    private val service: CellphoneService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CellphoneWeb {

    override suspend fun getAccountInfo(apiParam: MemberApiParam): Result<AccountInfo> =
        call { service.getAccountInfo(apiParam.appId, apiParam.guid, apiParam.authToken) }

    override suspend fun getVerifyCode(cellphoneParam: CellphoneParam): Result<CellphoneGetVerifyCode> =
        call { service.getVerifyCode(cellphoneParam.countryCode, cellphoneParam.cellphone) }

    override suspend fun checkVerifyCode(
        cellphoneParam: CellphoneParam,
        verifyCode: String
    ): Result<CellphoneCheckVerifyCode> = call {
        service.checkVerifyCode(cellphoneParam.countryCode, cellphoneParam.cellphone, verifyCode)
    }

    override suspend fun loginByCellphone(
        appId: Int,
        cellphoneParam: CellphoneParam,
        password: String,
        token: String,
        memberObject: Int
    ): Result<CellphoneLogin> = call {
        // Only the password is hashed; the phone number, push token and memberObject go out as
        // given.
        service.loginByCellphone(
            appId = appId,
            countryCode = cellphoneParam.countryCode,
            cellphone = cellphoneParam.cellphone,
            password = password.md5(),
            token = token,
            memberObject = memberObject
        )
    }

    override suspend fun registerByCellphone(
        cellphoneParam: CellphoneParam,
        password: String,
        device: Int
    ): Result<CellphoneRegister> = call {
        // Register hashes the password the same way as login, so both send the same hashed form
        // for the same plain text.
        service.registerByCellphone(
            countryCode = cellphoneParam.countryCode,
            cellphone = cellphoneParam.cellphone,
            password = password.md5(),
            device = device
        )
    }

    override suspend fun forgotPasswordForCellphone(
        cellphoneParam: CellphoneParam
    ): Result<CellphoneForgotPassword> = call {
        service.forgotPasswordForCellphone(cellphoneParam.countryCode, cellphoneParam.cellphone)
    }

    override suspend fun unbindCellphone(apiParam: MemberApiParam): Result<CellphoneUnbind> =
        call { service.unbindCellphone(apiParam.appId, apiParam.guid, apiParam.authToken) }

    override suspend fun updatePassword(
        apiParam: MemberApiParam,
        oldPassword: String,
        bysSecond: Boolean,
        newPassword: String
    ): Result<CellphoneUpdatePassword> = call {
        // Old and new passwords are hashed separately, so each must arrive as plain text.
        service.updatePassword(
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken,
            oldPassword = oldPassword.md5(),
            bysSecond = bysSecond,
            newPassword = newPassword.md5()
        )
    }

    override suspend fun checkCellphoneBindingVerifyCode(
        apiParam: MemberApiParam,
        cellphoneParam: CellphoneParam,
        verifyCode: String
    ): Result<CellphoneCheckBindingVerifyCode> = call {
        service.checkCellphoneBindingVerifyCode(
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken,
            countryCode = cellphoneParam.countryCode,
            cellphone = cellphoneParam.cellphone,
            verifyCode = verifyCode
        )
    }

    /**
     * Runs the request on the dispatcher. A non-2xx status fails with HttpException, a 2xx with no
     * body with EmptyBodyException, and a ResponseCode other than 1 with ServerException.
     */
    private suspend fun <T : CellphoneResponse> call(request: suspend () -> Response<T>): Result<T> =
        withContext(dispatcher) {
            // Every exception below, including the ones thrown on purpose, becomes Result.failure,
            // so none reaches the caller.
            runCatching {
                val response = request()
                // The status is checked first so that an error status never reaches body();
                // HttpException keeps the Response for the caller to inspect.
                if (!response.isSuccessful) throw HttpException(response)
                // A 2xx reply with no content, such as 204, has a null body() and ends here.
                val result = response.body() ?: throw EmptyBodyException()
                // For example, ResponseCode 3 fails with ServerException(3, message); a missing
                // ResponseCode also fails, with code -1 from getErrorCode.
                result.takeIf { it.isResponseSuccess() }
                    ?: throw ServerException(result.getErrorCode(), result.getErrorMessage())
            }
        }
}
