/*
 * Sends password-reset requests for an email account or for a cellphone number and turns each
 * outcome into an EventCode for the caller's callbacks. Each method builds a new service client
 * and attaches a SimpleImplOnServiceResult. Its overrides run the base handling first and then map
 * the outcome. The request starts only after that, so the handler is in place before any reply
 * arrives. On both paths an UnknownHostException becomes NETWORK_ERROR and any other exception
 * becomes SERVER_ERROR.
 */
package com.privovio.loginlibrary.module.manager

import android.content.Context
import com.privovio.backend2.cellphone.service.api.forgotpassword.CellphoneForgotPassword
import com.privovio.backend2.common.service.api.forgotpasswordemail.EmailForgotPassword
import com.privovio.loginlibrary.module.callback.OnForgotPasswordResultListener
import com.privovio.loginlibrary.module.response.ErrorResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.cellphone.CellphoneForgotPasswordService
import com.privovio.loginlibrary.module.service.mobileservice.normal.ForgotPasswordService
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import java.net.UnknownHostException

class ForgotPasswordManager {

    var onForgotPasswordResultListener: OnForgotPasswordResultListener? = null

    /**
     * The mail sent is reported through callback, as ALREADY_APPLIED; failures through
     * errorCallback.
     */
    fun sendEmailRequest(account: CharSequence, context: Context, serviceManager: ServiceManager, callback: ((EventCode) -> Unit)?, errorCallback: ((EventCode) -> Unit)?) {
        //處理密碼變更
        val client = ForgotPasswordService()
        client.setResultEvent(object : SimpleImplOnServiceResult<EmailForgotPassword>(context) {

            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                errorCallback?.invoke(EventCode.SERVER_ERROR)
            }

            override fun onCheckException(e: Exception) {
                super.onCheckException(e)
                // An UnknownHostException means the host name could not be resolved, which usually
                // points to no connectivity, so it is reported separately from other failures.
                if (e is UnknownHostException) {
                    errorCallback?.invoke(EventCode.NETWORK_ERROR)
                } else {
                    errorCallback?.invoke(EventCode.SERVER_ERROR)
                }
            }

            // Any parsed response counts as success on the email path, with no flag checked, and
            // is reported as ALREADY_APPLIED through callback.
            override fun onCheckResponse(response: EmailForgotPassword) {
                callback?.invoke(EventCode.ALREADY_APPLIED)
            }
        })
        // The handler is set on the line above before this call starts the background request, so
        // no reply can arrive without it.
        client.startGetServiceBackgroundThread(account.toString(), serviceManager)
    }

    fun sendCellPhoneRequest(
        account: CharSequence,
        countryCode: CharSequence,
        context: Context,
        serviceManager: ServiceManager,
        callback: ((EventCode) -> Unit)?,
        errorCallback: ((EventCode) -> Unit)?
    ) {
        // Country code comes first and the account number second, both copied to String from the
        // CharSequence arguments.
        val param = CellphoneForgotPasswordService.CellPhoneForgotPasswordParam(
            countryCode.toString(),
            account.toString()
        )

        //處理密碼變更
        val client = CellphoneForgotPasswordService()
        client.setResultEvent(object : SimpleImplOnServiceResult<CellphoneForgotPassword>(context) {
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                // On the cellphone path, a server error reaches errorCallback as ALREADY_APPLIED,
                // whereas the email path reports SERVER_ERROR.
                errorCallback?.invoke(EventCode.ALREADY_APPLIED)
            }

            override fun onCheckException(e: Exception) {
                super.onCheckException(e)
                if (e is UnknownHostException) {
                    errorCallback?.invoke(EventCode.NETWORK_ERROR)
                } else {
                    errorCallback?.invoke(EventCode.SERVER_ERROR)
                }
            }

            override fun onCheckResponse(response: CellphoneForgotPassword) {
                // A parsed reply can still fail. Only isSuccess true reaches callback, and any
                // other value goes to errorCallback as SERVER_ERROR.
                when (response.isSuccess) {
                    true -> {
                        callback?.invoke(EventCode.GET_FORGOTPASSWORD_CELLPHONE_LINK)
                    }
                    else -> {
                        errorCallback?.invoke(EventCode.SERVER_ERROR)
                    }
                }
            }
        })
        client.startGetServiceBackgroundThread(param, serviceManager)
    }
}
