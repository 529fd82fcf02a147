/*
 * Defines how a backend call is started, owned and answered. A service is first given an
 * OnServiceResult through setResultEvent and then started with its parameter. It may be started
 * under a ServiceManager, which keeps it in serviceCollection for cancelServices. Its outcome
 * comes back through one of three methods, and SimpleImplOnServiceResult moves that outcome onto
 * the main thread.
 */
package com.privovio.loginlibrary.module.service.base

import android.content.Context
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.privovio.loginlibrary.module.response.ErrorResponse

/** One backend call: started with its parameter, answered through its [OnServiceResult]. */
interface GetServiceContract<Param, Result> {
    /**
     * The providers here call setResultEvent before either start, so the outcome already has a
     * receiver.
     */
    fun startGetServiceBackgroundThread(param: Param, serviceManager: ServiceManager)
    fun startGetServiceBackgroundThread(param: Param)
    fun cancelService()
    fun setResultEvent(event: OnServiceResult<Result>)
}

/** The screen that owns the calls it starts and cancels them when it goes. */
interface ServiceManager {
    val activity: AppCompatActivity
    val serviceCollection: MutableList<GetServiceContract<*, *>>
    fun cancelServices()
    fun addService(service: GetServiceContract<*, *>)
}

/** The outcome of a call, on the thread that ran it. */
interface OnServiceResult<Result> {
    fun onResponse(result: Result)
    fun onServerError(errorResponse: ErrorResponse)
    fun onException(exception: Exception)
}

/** Drops every outcome. */
class EmptyOnServiceResult<Result> : OnServiceResult<Result> {
    override fun onResponse(result: Result) {}
    override fun onServerError(errorResponse: ErrorResponse) {}
    override fun onException(exception: Exception) {}
}

/**
 * Hands each outcome to the main thread of [context]: the answer to [onCheckResponse], a backend
 * error code to [onCheckServerError], any other failure to [onCheckException].
 */
abstract class SimpleImplOnServiceResult<Result>(context: Context) : OnServiceResult<Result> {
    /**
     * Bound to the main looper at construction, so every post below runs on the main thread,
     * whichever thread reports.
     */
    private val handler = Handler(context.mainLooper)

    /**
     * Marked final so subclasses cannot skip the thread hop; they override the onCheck methods
     * instead.
     */
    final override fun onResponse(result: Result) {
        handler.post { onCheckResponse(result) }
    }

    final override fun onServerError(errorResponse: ErrorResponse) {
        handler.post { onCheckServerError(errorResponse.error) }
    }

    final override fun onException(exception: Exception) {
        handler.post { onCheckException(exception) }
    }

    abstract fun onCheckResponse(result: Result)

    /**
     * Both defaults do nothing, so a subclass that does not override them loses those failures
     * silently.
     */
    open fun onCheckServerError(error: ErrorResponse.Error) {}

    open fun onCheckException(exception: Exception) {}
}
