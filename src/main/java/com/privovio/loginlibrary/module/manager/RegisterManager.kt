/*
 * Validates phone and email registration input and sends the matching registration request. The
 * two check methods share one password check and return three independent flags in a
 * RegisterCheckInputResult, and they send nothing, so the caller decides whether to register. Each
 * send method builds a request param and attaches an anonymous SimpleImplOnServiceResult to a new
 * service, then starts that service with the given ServiceManager, so results reach the caller
 * later through its lambdas. Server errors and exceptions become EventCode values. Phone success
 * passes the raw CellphoneRegister, while email success is decided from the response code.
 */
package com.privovio.loginlibrary.module.manager

import android.content.Context
import com.privovio.backend2.cellphone.service.api.register.CellphoneRegister
import com.privovio.backend2.common.service.api.registeraccount.EmailRegister
import com.privovio.loginlibrary.module.callback.OnRegisterResultListener
import com.privovio.loginlibrary.module.response.ErrorResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.cellphone.CellphoneRegisterMemberService
import com.privovio.loginlibrary.module.service.mobileservice.normal.EmailRegistryService
import com.privovio.loginlibrary.module.variable.RegisterCheckInputResult
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.RegisterType
import com.privovio.loginlibrary.util.Tools
import java.net.UnknownHostException

/**
 * 註冊管理器
 *
 * 管理註冊邏輯
 */
class RegisterManager {
    var onRegisterResultListener: OnRegisterResultListener? = null
    var registerType = RegisterType.CELLPHONE

    /**
     * 檢查電話註冊的欄位是否有資料正確性上的錯誤
     * @param account 欲註冊的帳號
     * @param password 欲註冊的密碼
     * @param passwordAgain 密碼確認欄位
     */
    fun checkCellphoneInput(account: String, password: String, passwordAgain: String): RegisterCheckInputResult {
        val accountFormatIsCorrect = Tools.isPhone(account)
        // Destructuring follows the Pair order from checkPasswordAndAgain: first is the format
        // flag, second is the match flag, so swapping the names would swap the two results.
        val (passwordFormatIsCorrect, passwordIsEquals) = checkPasswordAndAgain(password, passwordAgain)
        return RegisterCheckInputResult(
            accountFormatIsCorrect = accountFormatIsCorrect,
            passwordFormatIsCorrect = passwordFormatIsCorrect,
            passwordIsEquals = passwordIsEquals
        )
    }

    /**
     * 檢查Email註冊的欄位是否有資料正確性上的錯誤
     * @param account 欲註冊的帳號
     * @param password 欲註冊的密碼
     * @param passwordAgain 密碼確認欄位
     */
    fun checkEmailInput(account: String, password: String, passwordAgain: String): RegisterCheckInputResult {
        val accountFormatIsCorrect = Tools.isEmail(account)
        val (passwordFormatIsCorrect, passwordIsEquals) = checkPasswordAndAgain(password, passwordAgain)
        return RegisterCheckInputResult(
            accountFormatIsCorrect = accountFormatIsCorrect,
            passwordFormatIsCorrect = passwordFormatIsCorrect,
            passwordIsEquals = passwordIsEquals
        )
    }

    private fun checkPasswordAndAgain(password: String, passwordAgain: String): Pair<Boolean, Boolean> {
        val passwordFormatIsCorrect = Tools.isPassword(password)
        // Plain String equality, so case and whitespace count: "abc1" against "abc1 " gives false.
        // The match is computed even when the format check fails, so both flags are reported
        // together.
        val passwordIsEquals = password == passwordAgain
        return Pair(passwordFormatIsCorrect, passwordIsEquals)
    }

    /**
     * 傳送電話註冊請求
     * @param showCountryCode 使用者註冊的國碼代號
     * @param cellphone 使用者註冊的電話號碼
     * @param password 使用者註冊的密碼
     * @param serviceManager 服務管理器
     * @param callback 註冊服務結束所產生的物件
     * @param errorCallback 註冊服務錯誤所產生的物件
     */
    fun sendCellphoneRegistryRequest(
        showCountryCode: String,
        cellphone: String,
        password: String,
        context: Context,
        serviceManager: ServiceManager,
        callback: ((CellphoneRegister) -> Unit)?,
        errorCallback: ((EventCode) -> Unit)?
    ) {
        // trimStart removes every leading '+', so "+886" becomes "886"; the phone number and
        // password go in unchanged.
        val param = CellphoneRegisterMemberService.RegistryParam(showCountryCode.trimStart('+'), cellphone, password)
        val service = CellphoneRegisterMemberService().apply {
            // The result handler is attached before the service is started at the end of the
            // method, so it is in place for every outcome.
            setResultEvent(object :
                SimpleImplOnServiceResult<CellphoneRegister>(context) {
                override fun onCheckServerError(error: ErrorResponse.Error) {
                    super.onCheckServerError(error)
                    // Only server code 3 maps to its own event (mobile already registered). Codes
                    // -1, 2, 5, 6, 9001 and any other code all become SERVER_ERROR; for example,
                    // code 7 falls to else.
                    val eventCode = when (error.code) {
                        -1 -> EventCode.SERVER_ERROR
                        2 -> EventCode.SERVER_ERROR
                        3 -> EventCode.ALREADY_REGISTRY_MOBILE
                        5 -> EventCode.SERVER_ERROR
                        6 -> EventCode.SERVER_ERROR
                        9001 -> EventCode.SERVER_ERROR
                        else -> EventCode.SERVER_ERROR
                    }
                    errorCallback?.invoke(eventCode)
                }

                override fun onCheckException(exception: Exception) {
                    super.onCheckException(exception)
                    // Only a failed host lookup counts as a network error; any other exception,
                    // such as a socket timeout, is reported as SERVER_ERROR.
                    val eventCode = if(exception is UnknownHostException) {
                        EventCode.NETWORK_ERROR
                    } else {
                        EventCode.SERVER_ERROR
                    }
                    errorCallback?.invoke(eventCode)
                }

                override fun onCheckResponse(result: CellphoneRegister) {
                    // Success hands the CellphoneRegister to the caller without inspecting it;
                    // with a null callback the result is dropped.
                    callback?.invoke(result)
                }
            })
        }
        service.startGetServiceBackgroundThread(param, serviceManager)
    }

    /**
     * 傳送Email註冊請求
     * @param account 使用者註冊的帳號
     * @param password 使用者註冊的密碼
     * @param serviceManager 服務管理器
     * @param callback 註冊服務結束所產生的物件
     * @param errorCallback 註冊服務錯誤所產生的物件
     */
    fun sendEmailRegistryRequest(
        account: String,
        password: String,
        context: Context,
        serviceManager: ServiceManager,
        callback: ((EventCode) -> Unit)?,
        errorCallback: ((EventCode) -> Unit)?
    ) {
        val param = EmailRegistryService.Param(account, password)
        val service = EmailRegistryService().apply {
            setResultEvent(object : SimpleImplOnServiceResult<EmailRegister>(context) {
                override fun onCheckResponse(result: EmailRegister) {
                    // The email outcome is read from responseCode inside a normal response: 1 is
                    // success, 4, 6 or 11 mean the address is already registered, 10 means
                    // blacklisted, and anything else, such as 0, becomes SERVER_ERROR. A rejected
                    // email therefore arrives here, not in onCheckServerError.
                    when (result.responseCode) {
                        1 -> {
                            callback?.invoke(EventCode.REGISTRY_EMAIL_SUCCESS)
                        }
                        4, 6, 11 -> errorCallback?.invoke(EventCode.ALREADY_REGISTRY_EMAIL)
                        10 -> errorCallback?.invoke(EventCode.IS_IN_BLACKLIST)
                        else -> errorCallback?.invoke(EventCode.SERVER_ERROR)
                    }
                }

                override fun onCheckException(exception: Exception) {
                    super.onCheckException(exception)
                    val eventCode = if(exception is UnknownHostException) {
                        EventCode.NETWORK_ERROR
                    } else {
                        EventCode.SERVER_ERROR
                    }
                    errorCallback?.invoke(eventCode)
                }

                override fun onCheckServerError(error: ErrorResponse.Error) {
                    super.onCheckServerError(error)
                    // Unlike the phone flow, the server error code is not inspected, so every
                    // server error becomes SERVER_ERROR.
                    errorCallback?.invoke(EventCode.SERVER_ERROR)
                }
            })
        }
        service.startGetServiceBackgroundThread(param, serviceManager)
    }
}
