/*
 * Registers a guest push token with the server for one appId through a single addGuestToken call
 * in a WorkManager job. enqueueNewRequest stores url, appId and token as the job's input Data and
 * hands the request to WorkerUtil. doWork reads them back, sends them with sendRequest and reports
 * failure unless the HTTP status and the body's IsSuccess both indicate success.
 */
package com.privovio.notify_library.worker

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.privovio.notify_library.api.ApiClient
import com.privovio.notify_library.util.WorkerUtil
import com.privovio.notify_library.variable.response.BaseResponse
import com.privovio.notify_library.variable.result.CustomResponse
import java.io.IOException
import kotlin.jvm.JvmStatic

class AddGuestTokenWorker(appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {
    companion object {
        /**
         * Both createRequest and doWork use these keys, so a value must stay the same on both
         * sides for the data to be found.
         */
        private var ARG_URL = "argument_url"
        private var ARG_APPID = "argument_appId"
        private var ARG_TOKEN = "argument_token"

        @JvmStatic
        private fun createRequest(url: String, appId: Int, token: String): WorkRequest {
            return OneTimeWorkRequest.Builder(AddGuestTokenWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putString(ARG_URL, url)
                        .putInt(ARG_APPID, appId)
                        .putString(ARG_TOKEN, token)
                        .build()
                )
                .build()
        }

        @JvmStatic
        fun enqueueNewRequest(context: Context, url: String, appId: Int, token: String) {
            val request = createRequest(url, appId, token)
            WorkerUtil.enqueueRequest(context.applicationContext, request)
        }
    }

    override fun doWork(): Result {
        val url = (inputData.getString(ARG_URL)) ?: return Result.failure()
        val appId = inputData.getInt(ARG_APPID, 0)
        // getInt returns 0 both for a missing appId and for an explicit 0, and either case fails
        // the job without calling the server.
        if (appId == 0) {
            return Result.failure()//失敗時 不再 request
        }
        val token = (inputData.getString(ARG_TOKEN)) ?: return Result.failure()//失敗時 不再 request

        val result = sendRequest(url, appId, token)
        //http response 不是回傳 true
        val successFromResponse = result.response?.isSuccessful ?: false
        //response body 沒有回傳成功
        val successFromBody = result.response?.body()?.isSuccess ?: false
        // The job succeeds only when no IOException occurred, the status is 2xx and IsSuccess is
        // true. For example, HTTP 200 with IsSuccess false still fails.
        return if (result.isComplete && successFromBody && successFromResponse) {
            Result.success()
        } else {
            Result.failure()
        }
    }

    private fun sendRequest(url: String, appId: Int, token: String)
            : CustomResponse<BaseResponse> {
        // The synchronous execute() turns a network IOException into isComplete false with a null
        // response; other exceptions are not caught.
        return try {
            val response = ApiClient.instance
                .addGuestToken(url, appId, token)
                .execute()
            CustomResponse(
                response = response,
                isComplete = true,
                throwable = null
            )
        } catch (e: IOException) {
            CustomResponse(
                response = null,
                isComplete = false,
                throwable = e
            )
        }
    }
}
