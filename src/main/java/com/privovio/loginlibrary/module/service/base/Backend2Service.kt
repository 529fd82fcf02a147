/*
 * Runs a subclass's suspend request on a GlobalScope coroutine and delivers the outcome to an
 * OnServiceResult callback on that background thread, not the caller's thread. Callers set the
 * callback with setResultEvent before starting; until then results go to the EmptyOnServiceResult
 * default. A success goes to onResponse, a ServerException failure becomes an ErrorResponse passed
 * to onServerError, and any other failure or thrown exception reaches onException. Both start
 * overloads behave the same, and the ServiceManager argument is not used.
 */
package com.privovio.loginlibrary.module.service.base

import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.loginlibrary.module.response.ErrorResponse
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent

abstract class Backend2Service<Param, Result> :
    GetServiceContract<Param, Result>, KoinComponent {

    /**
     * The field is read only when the coroutine delivers, so a callback set after starting but
     * before completion still receives the result.
     */
    private var result: OnServiceResult<Result> = EmptyOnServiceResult()

    override fun startGetServiceBackgroundThread(param: Param,serviceManager: ServiceManager) {
        requestBackgroundThread(param)
    }

    override fun cancelService() {}

    override fun setResultEvent(event: OnServiceResult<Result>) {
        result = event
    }

    override fun startGetServiceBackgroundThread(param: Param) {
        requestBackgroundThread(param)
    }

    private fun requestBackgroundThread(param: Param) {
        GlobalScope.launch {
            try {

                val response = request(param)

                if (response.isSuccess) {
                    // 成功
                    result.onResponse(response.getOrThrow())
                } else {
                    // 失敗
                    val throwable = response.exceptionOrNull()
                    // Other failures are rethrown as a generic Exception so the catch below
                    // delivers them through onException.
                    if (throwable is ServerException) {
                        // 後端丟出的錯誤碼
                        result.onServerError(
                            ErrorResponse(
                                ErrorResponse.Error(
                                    code = throwable.code,
                                    message = throwable.message
                                )
                            )
                        )
                    } else {
                        // 未知的錯誤
                        throw Exception("Unknown exception")
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions from request, from the callbacks themselves and the generic
                // one above; Throwables that are not Exceptions are not caught here.
                result.onException(e)
            }

        }.start()
    }

    /**
     * Request from web server implementation.
     * Running on Worker thread.
     * @param param Request parameter.
     * @return [kotlin.Result] with action success or not and its data/exception.
     */
    @Throws(NoSuchAlgorithmException::class)
    abstract suspend fun request(param: Param): kotlin.Result<Result>
}
