/*
 * Callbacks for task outcomes; onError defaults to doing nothing.
 */
package com.privovio.kotlinbackendlib.AsyncTaskImplement

interface AsyncTaskFinishEvent<Result> {
    fun onFinish(result: Result?)
    fun onError(errorCode: Int) {}
    fun onNoAuth()
}
