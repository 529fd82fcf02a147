/*
 * Runs one addClickCount call against the server in a WorkManager background job, sending a
 * notification's sn, push token, appId, two target types, title and content. enqueueNewRequest
 * stores these values as the request's input Data and passes the request to WorkerUtil. When
 * WorkManager runs the job, doWork reads the values back, makes the call through sendRequest and
 * maps the outcome to success or failure. No path here returns a retry result, so a failed call is
 * not repeated by this worker.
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

class AddClickCountWorker(appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {

    companion object {
        /**
         * These names are shared between createRequest and doWork. Changing one without the other
         * leaves doWork reading a default value or null.
         */
        private const val ARG_URL = "argument_url"
        private const val ARG_SN = "argument_sn"
        private const val ARG_TOKEN = "argument_token"
        private const val ARG_APP_ID = "argument_appId"
        private const val ARG_PUSH_TARGET_TYPE = "argument_pushTargetType"
        private const val ARG_COMMON_TARGET_TYPE = "argument_common_targetType"
        private const val ARG_TITLE = "argument_title"
        private const val ARG_CONTENT = "argument_content"

        /**
         * Only enqueueNewRequest builds requests through here, so the input Data always holds all
         * eight values.
         */
        @JvmStatic
        private fun createRequest(
            url: String,
            sn: Int,
            token: String,
            appId: Int,
            pushTargetType: Int,
            commonTargetType: Int,
            title: String,
            content: String
        ): WorkRequest {
            return OneTimeWorkRequest.Builder(AddClickCountWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putString(ARG_URL, url)
                        .putInt(ARG_SN, sn)
                        .putString(ARG_TOKEN, token)
                        .putInt(ARG_APP_ID, appId)
                        .putInt(ARG_PUSH_TARGET_TYPE, pushTargetType)
                        .putInt(ARG_COMMON_TARGET_TYPE, commonTargetType)
                        .putString(ARG_TITLE, title)
                        .putString(ARG_CONTENT, content)
                        .build()
                )
                .build()
        }

        @JvmStatic
        fun enqueueNewRequest(
            context: Context,
            url: String,
            sn: Int,
            token: String,
            appId: Int,
            pushTargetType: Int,
            commonTargetType: Int,
            title: String,
            content: String
        ) {
            val request = createRequest(
                url = url,
                sn = sn,
                token = token,
                appId = appId,
                pushTargetType = pushTargetType,
                commonTargetType = commonTargetType,
                title = title,
                content = content
            )
            WorkerUtil.enqueueRequest(context.applicationContext, request)
        }

    }

    override fun doWork(): Result {
        // Without a URL there is nothing to call, so the job fails immediately. The other fields
        // fall back to 0 or an empty string and are sent as they are.
        val url = inputData.getString(ARG_URL) ?: return Result.failure()
        val sn = inputData.getInt(ARG_SN, 0)
        val appId = inputData.getInt(ARG_APP_ID, 0)
        val pushTargetType = inputData.getInt(ARG_PUSH_TARGET_TYPE, 0)
        val commonTargetType = inputData.getInt(ARG_COMMON_TARGET_TYPE, 0)
        val title = inputData.getString(ARG_TITLE) ?: ""
        val content = inputData.getString(ARG_CONTENT) ?: ""

        // A zero sn means either the key was never set or the caller passed 0; both stop the job
        // before any network call.
        if (sn == 0) {
            return Result.failure()//失敗時 不再 request
        }
        val token = (inputData.getString(ARG_TOKEN)) ?: return Result.failure()//失敗時 不再 request
        val result = sendRequest(
            url,
            sn,
            token,
            appId,
            pushTargetType,
            commonTargetType,
            title,
            content
        )
        //http response 不是回傳 true
        val successFromResponse = result.response?.isSuccessful ?: false
        //response body 沒有回傳成功
        val successFromBody = result.response?.body()?.isSuccess ?: false
        // The job succeeds only when the request completed, the HTTP status is in the 2xx range
        // and the body's IsSuccess is true. For example, a timeout gives a null response, so both
        // flags are false. A 200 response whose body says IsSuccess false still fails.
        return if (result.isComplete && successFromBody && successFromResponse) {
            Result.success()
        } else {
            Result.failure()
        }
    }

    private fun sendRequest(
        url: String, sn: Int, token: String, appId: Int, pushTargetType: Int,
        commonTargetType: Int, title: String, content: String
    ): CustomResponse<BaseResponse> {
        // execute() runs the Retrofit call synchronously on the worker's thread. An IOException is
        // wrapped as isComplete false with the exception kept in throwable, and other exception
        // types are not caught here.
        return try {
            val response = ApiClient.instance
                .addClickCount(
                    url = url,
                    sn = sn,
                    pushToken = token,
                    appId = appId,
                    pushTargetType = pushTargetType,
                    commonTargetType = commonTargetType,
                    title = title,
                    content = content
                )
                .execute()
            // A complete response can still be an HTTP error; doWork makes that decision.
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
