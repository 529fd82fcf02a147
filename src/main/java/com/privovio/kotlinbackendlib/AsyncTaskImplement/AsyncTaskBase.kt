/*
 * Runs a subclass-supplied request off the main thread and reports the outcome through an
 * AsyncTaskFinishEvent. doInBackground calls getRequestResult and, on any exception, stores error
 * code 100 in mErrorCode. onPostExecute runs on the main thread and then picks exactly one
 * callback.
 */
package com.privovio.kotlinbackendlib.AsyncTaskImplement

import android.os.AsyncTask

import java.io.IOException

open class AsyncTaskBase<Params, Progress, Result> : AsyncTask<Params, Progress, Result> {

    protected val mFinishEvent: AsyncTaskFinishEvent<Result>
    protected var mErrorCode: Int = 0
    private val NO_AUTH_ERROR = 101

    constructor(finishEvent: AsyncTaskFinishEvent<Result>): super(){
        mFinishEvent = finishEvent
    }

    @Throws(IOException::class)
    open fun getRequestResult() : Result?{
        TODO("not implemented")
    }

    override fun doInBackground(vararg params: Params): Result? {
        try {
            return getRequestResult()
        }
        catch (e: Exception){
            mErrorCode = 100
            return null
        }
    }

    override fun onPostExecute(result: Result?) {
        super.onPostExecute(result)
        // Subclasses can set mErrorCode because it is protected; 101 is checked first so that it
        // maps to onNoAuth instead of onError.
        if(mErrorCode == NO_AUTH_ERROR){
            mFinishEvent.onNoAuth()
            return
        }

        if(mErrorCode != 0){
            mFinishEvent.onError(mErrorCode)
            return
        }

        mFinishEvent.onFinish(result)
    }

}
