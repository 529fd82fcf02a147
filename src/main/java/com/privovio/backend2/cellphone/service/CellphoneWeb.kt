/*
 * Describes the cellphone account operations in caller terms: phone numbers as CellphoneParam,
 * member identity as MemberApiParam, and passwords as plain text. The implementation turns these
 * into form fields and hashes the passwords, so callers never format or hash anything themselves.
 */
package com.privovio.backend2.cellphone.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.backend2.cellphone.service.api.checkbindingverifycode.CellphoneCheckBindingVerifyCode
import com.privovio.backend2.cellphone.service.api.checkverifycode.CellphoneCheckVerifyCode
import com.privovio.backend2.cellphone.service.api.forgotpassword.CellphoneForgotPassword
import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.backend2.cellphone.service.api.getverifycode.CellphoneGetVerifyCode
import com.privovio.backend2.cellphone.service.api.login.CellphoneLogin
import com.privovio.backend2.cellphone.service.api.register.CellphoneRegister
import com.privovio.backend2.cellphone.service.api.unbind.CellphoneUnbind
import com.privovio.backend2.cellphone.service.api.updatepassword.CellphoneUpdatePassword

/**
 * Cellphone account: verify codes, register, log in, forgot password, bind and unbind, account
 * info. Failures come back inside Result: HttpException for an HTTP error, EmptyBodyException for
 * no body, ServerException with the server's ResponseCode otherwise.
 */
interface CellphoneWeb {
    suspend fun getAccountInfo(apiParam: MemberApiParam): Result<AccountInfo>

    suspend fun getVerifyCode(cellphoneParam: CellphoneParam): Result<CellphoneGetVerifyCode>

    suspend fun checkVerifyCode(
        cellphoneParam: CellphoneParam,
        verifyCode: String
    ): Result<CellphoneCheckVerifyCode>

    /**
     * appId is passed separately because login has no member yet; token is sent as the server's
     * PushToken.
     */
    suspend fun loginByCellphone(
        appId: Int,
        cellphoneParam: CellphoneParam,
        password: String,
        token: String,
        memberObject: Int
    ): Result<CellphoneLogin>

    /**
     * There is no appId here; device is an Int code forwarded as is.
     */
    suspend fun registerByCellphone(
        cellphoneParam: CellphoneParam,
        password: String,
        device: Int
    ): Result<CellphoneRegister>

    suspend fun forgotPasswordForCellphone(cellphoneParam: CellphoneParam): Result<CellphoneForgotPassword>

    suspend fun unbindCellphone(apiParam: MemberApiParam): Result<CellphoneUnbind>

    /**
     * Both passwords are given unhashed, and bysSecond is forwarded unchanged.
     */
    suspend fun updatePassword(
        apiParam: MemberApiParam,
        oldPassword: String,
        bysSecond: Boolean,
        newPassword: String
    ): Result<CellphoneUpdatePassword>

    /**
     * Needs both the logged-in member and the number being bound, along with the code sent to that
     * number.
     */
    suspend fun checkCellphoneBindingVerifyCode(
        apiParam: MemberApiParam,
        cellphoneParam: CellphoneParam,
        verifyCode: String
    ): Result<CellphoneCheckBindingVerifyCode>
}
