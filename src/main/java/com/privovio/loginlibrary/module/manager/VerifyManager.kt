/*
 * Sends the two phone verification-code requests, one fetching a code and one checking a code the
 * user entered, and keeps a shared set of SMS observers. Both send methods follow the same steps:
 * create the service, attach an anonymous SimpleImplOnServiceResult that maps server error codes
 * and exceptions to EventCode values, then start it with the caller's ServiceManager. Successful
 * responses pass to the callback unchanged, and every error override calls the base handler before
 * reporting.
 */
package com.privovio.loginlibrary.module.manager

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.privovio.backend2.cellphone.service.api.checkverifycode.CellphoneCheckVerifyCode
import com.privovio.backend2.cellphone.service.api.getverifycode.CellphoneGetVerifyCode
import com.privovio.loginlibrary.module.callback.OnSmsMessageReceived
import com.privovio.loginlibrary.module.response.ErrorResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.cellphone.CellphoneCheckVerifyCodeService
import com.privovio.loginlibrary.module.service.mobileservice.cellphone.CellphoneGetVerifyCodeService
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import java.net.UnknownHostException

class VerifyManager {

    companion object {
        private var observers = mutableSetOf<OnSmsMessageReceived>()
        @JvmStatic fun addObserver(onSmsMessageReceived: OnSmsMessageReceived) {
            observers.add(onSmsMessageReceived)
        }
        @JvmStatic fun removeObserver(onSmsMessageReceived: OnSmsMessageReceived) {
            observers.remove(onSmsMessageReceived)
        }
    }

    /**
     * 新版發送[CellphoneCheckVerifyCodeService]請求
     */
    fun sendNewCheckVerifyCodeRequest(
        context: Context,
        serviceManager: ServiceManager,
        param: CellphoneCheckVerifyCodeService.Param,
        callback: ((CellphoneCheckVerifyCode) -> Unit)?,
        errorCallback: ((EventCode) -> Unit)?
    ) {
        // The caller builds the check param here, while the get-code request builds its own param
        // from the country code and number.
        val service = CellphoneCheckVerifyCodeService().apply {
            setResultEvent(object :
                SimpleImplOnServiceResult<CellphoneCheckVerifyCode>(context) {
                override fun onCheckServerError(error: ErrorResponse.Error) {
                    super.onCheckServerError(error)
                    // Code 2 means the entered code is wrong; -1, 9001 and any other code become
                    // SERVER_ERROR.
                    val eventCode = when(error.code) {
                        -1 -> EventCode.SERVER_ERROR
                        2 -> EventCode.VERIFY_CODE_WRONG
                        9001 -> EventCode.SERVER_ERROR
                        else -> EventCode.SERVER_ERROR
                    }
                    errorCallback?.invoke(eventCode)
                }

                override fun onCheckResponse(result: CellphoneCheckVerifyCode) {
                    callback?.invoke(result)
                }

                override fun onCheckException(exception: Exception) {
                    super.onCheckException(exception)
                    // An UnknownHostException is reported as NETWORK_ERROR; every other exception
                    // type maps to SERVER_ERROR.
                    val eventCode = if(exception is UnknownHostException) {
                        EventCode.NETWORK_ERROR
                    } else {
                        EventCode.SERVER_ERROR
                    }
                    errorCallback?.invoke(eventCode)
                }
            })
        }
        service.startGetServiceBackgroundThread(param, serviceManager)
    }

    /**
     * 新版發送[CellphoneGetVerifyCodeService]請求
     * @param showCountryCode 使用者註冊的國碼代號
     * @param cellphone 使用者註冊的電話號碼
     */
    fun sendNewGetVerifyCodeRequest(
        showCountryCode: String,
        cellphone: String,
        activity: AppCompatActivity,
        serviceManager: ServiceManager,
        callback: ((CellphoneGetVerifyCode) -> Unit)?,
        errorCallback: ((EventCode) -> Unit)?
    ) {
        // The country code is passed as given, so a leading '+' stays, whereas the registration
        // request in RegisterManager strips it.
        val param = CellphoneGetVerifyCodeService.Param(showCountryCode, cellphone)
        val service = CellphoneGetVerifyCodeService().apply {
            setResultEvent(object :
                SimpleImplOnServiceResult<CellphoneGetVerifyCode>(activity) {
                override fun onCheckServerError(error: ErrorResponse.Error) {
                    super.onCheckServerError(error)
                    // Codes 3, 4 and 5 get their own events: mobile already registered, code could
                    // not be fetched, and sending the message failed. Codes -1, 9001 and all
                    // others become SERVER_ERROR.
                    val eventCode = when(error.code) {
                        -1 -> EventCode.SERVER_ERROR
                        3 -> EventCode.ALREADY_REGISTRY_MOBILE
                        4 -> EventCode.GET_VERIFYCODE_FAILED
                        5 -> EventCode.SEND_LETTER_FAILED
                        9001 -> EventCode.SERVER_ERROR
                        else -> EventCode.SERVER_ERROR
                    }
                    errorCallback?.invoke(eventCode)
                }

                override fun onCheckResponse(result: CellphoneGetVerifyCode) {
                    // The CellphoneGetVerifyCode result goes to the caller unread; a null callback
                    // drops it.
                    callback?.invoke(result)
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
            })
        }
        service.startGetServiceBackgroundThread(param, serviceManager)
    }
}
