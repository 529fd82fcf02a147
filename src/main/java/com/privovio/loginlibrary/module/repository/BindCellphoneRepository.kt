/*
 * Wraps a cellphone web service for account work: checking whether a cellphone is bound, sending
 * and checking verify codes, unbinding, changing the password and confirming a binding. Every
 * method runs its call on ioDispatcher inside runCatching and follows the same path. It calls
 * webImpl, and if the returned Result failed, it reads the ServerException code and throws a
 * BindCellphoneException with the matching EventCode; otherwise it unwraps the value. Callers
 * therefore get a Result that holds either the value or the thrown exception. The only state is
 * the injected service and dispatcher, and the methods need no call order.
 */
package com.privovio.loginlibrary.module.repository

import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import com.privovio.loginlibrary.module.variable.BindCellphoneException
import com.privovio.loginlibrary.module.variable.VerifyData
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ioDispatcher defaults to Dispatchers.IO but can be swapped, for example for a test dispatcher.
 */
internal class BindCellphoneRepository(
    private val webImpl: CellphoneWeb,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Yields a Result of true when the account already has a cellphone.
     */
    suspend fun checkHasBindCellphone(
        apiParam: MemberApiParam
    ) = withContext(ioDispatcher) {
        kotlin.runCatching {
            val result = webImpl.getAccountInfo(apiParam)
            if (result.isFailure) {
                // Codes -1 and 9001, or a failure that is not a ServerException (null code), map
                // to SERVER_ERROR; any other code maps to GET_VERIFYCODE_FAILED.
                throw BindCellphoneException(
                    when ((result.exceptionOrNull() as? ServerException)?.code) {
                        -1, 9001, null -> EventCode.SERVER_ERROR
                        else -> EventCode.GET_VERIFYCODE_FAILED
                    }
                )
            }
            // This getOrThrow cannot throw, since the failure case was already turned into a
            // BindCellphoneException above.
            val info = result.getOrThrow()
            // A null, empty or whitespace-only cellphone counts as not bound.
            info.cellphone.isNullOrBlank().not()
        }
    }

    suspend fun getBindCellphoneVerifyCode(
        countryCode: String, cellphone: String
    ) = withContext(ioDispatcher) {
        kotlin.runCatching {
            val result = webImpl.getVerifyCode(
                CellphoneParam(countryCode = countryCode, cellphone = cellphone)
            )
            if (result.isFailure) {
                // Code 3 means the number is already registered, 4 and 5 are distinct send
                // failures, and every other code, or a non-server failure, is SERVER_ERROR.
                throw BindCellphoneException(
                    when ((result.exceptionOrNull() as? ServerException)?.code) {
                        3 -> EventCode.ALREADY_REGISTRY_MOBILE
                        4 -> EventCode.GET_VERIFYCODE_FAILED
                        5 -> EventCode.SEND_LETTER_FAILED
                        else -> EventCode.SERVER_ERROR
                    }
                )
            }
            result.getOrThrow().run {
                // A response missing either the duration or the resend interval is treated as a
                // failed request instead of using a default; both values are passed on unchanged.
                val duration = verifyCodeDuration
                    ?: throw BindCellphoneException(EventCode.GET_VERIFYCODE_FAILED)
                val interval = verifyCodeResendInterval
                    ?: throw BindCellphoneException(EventCode.GET_VERIFYCODE_FAILED)
                VerifyData(
                    verifyCodeDurationMs = duration,
                    verifyCodeResendIntervalMs = interval
                )
            }
        }
    }

    suspend fun verifyBindCellphoneCode(
        countryCode: String,
        cellphone: String,
        verifyCode: String,
    ) = withContext(ioDispatcher) {
        kotlin.runCatching {
            val result = webImpl.checkVerifyCode(
                CellphoneParam(countryCode = countryCode, cellphone = cellphone),
                verifyCode = verifyCode
            )
            if (result.isFailure) {
                // Only code 3 is reported as a wrong code; any other failure becomes SERVER_ERROR.
                when ((result.exceptionOrNull() as? ServerException)?.code) {
                    3 -> {
                        throw BindCellphoneException(EventCode.VERIFY_CODE_WRONG)
                    }
                    else -> {
                        throw BindCellphoneException(EventCode.SERVER_ERROR)
                    }
                }
            }
            // The Result is true only when the response reports isSuccess as true.
            result.getOrThrow().isSuccess == true
        }
    }

    suspend fun unbindCellphone(
        apiParam: MemberApiParam
    ) = withContext(ioDispatcher) {
        kotlin.runCatching {
            val result = webImpl.unbindCellphone(apiParam)
            if (result.isFailure) {
                throw BindCellphoneException(
                    when ((result.exceptionOrNull() as? ServerException)?.code) {
                        // Codes 3 and 4 map to GET_VERIFYCODE_FAILED; every other code, including
                        // -1 and 9001, ends as SERVER_ERROR.
                        3, 4 -> EventCode.GET_VERIFYCODE_FAILED
                        -1, 9001 -> EventCode.SERVER_ERROR
                        else -> EventCode.SERVER_ERROR
                    }
                )
            }
            result.getOrThrow().isSuccess == true
        }
    }

    suspend fun updatePassword(
        apiParam: MemberApiParam,
        oldPassword: String,
        newPassword: String,
    ) = withContext(ioDispatcher) {
        kotlin.runCatching {
            // bysSecond is always sent as true from this method.
            val result = webImpl.updatePassword(
                apiParam,
                oldPassword = oldPassword,
                bysSecond = true,
                newPassword = newPassword
            )
            if (result.isFailure) {
                // Every failure maps to SERVER_ERROR, whatever its code.
                throw BindCellphoneException(EventCode.SERVER_ERROR)
            }
            result.getOrThrow().isSuccess == true
        }
    }

    /**
     * Checks the verify code for binding the given number to the account in apiParam.
     */
    suspend fun checkBindCellphone(
        apiParam: MemberApiParam,
        countryCode: String,
        cellphone: String,
        verifyCode: String,
    ) = withContext(ioDispatcher) {
        kotlin.runCatching {
            val result = webImpl.checkCellphoneBindingVerifyCode(
                apiParam,
                CellphoneParam(countryCode = countryCode, cellphone = cellphone),
                verifyCode = verifyCode
            )
            if (result.isFailure) {
                // Code 6 is reported as OPERATION_OVERTIME; every other failure becomes
                // SERVER_ERROR.
                when ((result.exceptionOrNull() as? ServerException)?.code) {
                    6 -> {
                        throw BindCellphoneException(EventCode.OPERATION_OVERTIME)
                    }
                    else -> {
                        throw BindCellphoneException(EventCode.SERVER_ERROR)
                    }
                }
            }
            result.getOrThrow().isSuccess == true
        }
    }
}
