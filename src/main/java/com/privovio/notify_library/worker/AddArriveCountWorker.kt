/*
 * Sends one addArriveCount call to the server as a WorkManager background job, carrying a
 * notification's sn, push token, appId, two target types, title and content. Callers use
 * enqueueNewRequest, which packs the arguments into the request's input Data and hands the request
 * to WorkerUtil. doWork later reads the same keys back, calls sendRequest and turns the outcome
 * into a WorkManager result. Every failing path returns Result.failure(), so the job ends there
 * instead of being retried.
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

class AddArriveCountWorker(appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {

    companion object {
        /**
         * createRequest writes each key and doWork reads it by the same name, so renaming only one
         * side makes doWork see a default value or null.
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
         * Reachable only through enqueueNewRequest; each argument goes into the input Data under
         * its matching ARG_ key.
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
            return OneTimeWorkRequest.Builder(AddArriveCountWorker::class.java)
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
        // A missing URL ends the job at once, while the int and string reads below fall back to 0
        // or an empty string, so only url, sn and token can stop the request.
        val url = inputData.getString(ARG_URL) ?: return Result.failure()
        val sn = inputData.getInt(ARG_SN, 0)
        val appId = inputData.getInt(ARG_APP_ID, 0)
        val pushTargetType = inputData.getInt(ARG_PUSH_TARGET_TYPE, 0)
        val commonTargetType = inputData.getInt(ARG_COMMON_TARGET_TYPE, 0)
        val title = inputData.getString(ARG_TITLE) ?: ""
        val content = inputData.getString(ARG_CONTENT) ?: ""

        // getInt also returns 0 when the key is absent, so a missing sn and an explicit 0 are
        // rejected the same way.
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
        // Success needs all three: the call finished without an IOException, the HTTP status is
        // 2xx, and the JSON IsSuccess is true. For example, HTTP 200 with IsSuccess false gives
        // failure. HTTP 500 also gives failure, because isSuccessful is false and Retrofit leaves
        // body() null for error codes.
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
        // Retrofit's execute() blocks this worker thread until the server answers. Only an
        // IOException, such as a lost connection or a timeout, becomes a CustomResponse with
        // isComplete false and a null response; any other exception propagates out of doWork.
        return try {
            val response = ApiClient.instance
                .addArriveCount(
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
