/*
 * Runs, as a WorkManager job, a backend call that links a member's push token to their account
 * through ApiClient. Callers use enqueueNewRequest, which packs url, appId, guid, authToken and
 * token into the request's input Data under the companion keys. It then hands the request to
 * WorkerUtil with the application context. doWork reads the same keys back, fails at once if any
 * value is absent, and then runs the call synchronously. Since doWork returns only success or
 * failure and never retry, a failed attempt is not rescheduled by this worker.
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

/**
 * 呼叫api綁定會員的推播token
 */
class AddMemberTokenWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : Worker(appContext, workerParameters) {

    /**
     * These keys are shared by createRequest and doWork, so renaming one side means doWork can no
     * longer find the value written by the other.
     */
    companion object{

        private var ARG_APPID = "argument_appId"

        private var ARG_GUID = "argument_guid"

        private var ARG_AUTHTOKEN = "argument_authToken"

        private var ARG_TOKEN = "argument_token"

        private var ARG_URL = "argument_url"

        @JvmStatic
        private fun createRequest(
            url:String,
            appId:Int,
            guid:String,
            authToken:String,
            pushToken:String
        ):WorkRequest{

            val data= Data.Builder()
                .putString(ARG_URL,url)//api網址
                .putInt(ARG_APPID,appId)
                .putString(ARG_GUID,guid)
                .putString(ARG_AUTHTOKEN,authToken)
                .putString(ARG_TOKEN,pushToken)
                .build()

            return OneTimeWorkRequest.Builder(AddMemberTokenWorker::class.java)
                .setInputData(data)
                .build()
        }

        @JvmStatic
        fun enqueueNewRequest(
            context: Context,
            url:String,
            appId:Int,
            guid:String,
            authToken:String,
            token:String
        ){
            WorkerUtil.enqueueRequest(
                context = context.applicationContext,
                request = createRequest(
                    url = url,
                    appId = appId,
                    guid = guid,
                    authToken = authToken,
                    pushToken = token
                )
            )
        }
    }

    override fun doWork(): Result {
        val url = inputData.getString(ARG_URL)
        if(url == null){
            return Result.failure()
        }

        //appId
        val appId = inputData.getInt(ARG_APPID,0)
        // Zero is also the default getInt returns when the key is missing, so an appId that was
        // really passed in as 0 is treated as absent and fails.
        if(appId == 0){
            return Result.failure()
        }

        //guid
        val guid = inputData.getString(ARG_GUID)
        if(guid == null){
            return Result.failure()
        }

        //authToken
        val authToken = inputData.getString(ARG_AUTHTOKEN)
        if(authToken == null){
            return Result.failure()
        }

        //push token
        val pushToken = inputData.getString(ARG_TOKEN)
        if(pushToken == null){
            return Result.failure()
        }

        // sendRequest blocks on execute(); this is acceptable because Worker.doWork already runs
        // off the main thread.
        val  customResponse = sendRequest(
            url = url,
            appId= appId,
            guid = guid,
            authToken = authToken,
            pushToken = pushToken
        )

        //判斷是否request成功
        val isResponseSuccess = customResponse.response?.isSuccessful ?: false

        //判斷後端是否回傳成功
        val isApiResponseSuccess = customResponse.response?.body()?.isSuccess ?: false

        // All three checks must hold. For example, HTTP 200 with a body whose isSuccess is false
        // gives failure, and an IOException gives a null response with isComplete false, which
        // also gives failure.
        return if(customResponse.isComplete && isApiResponseSuccess && isResponseSuccess){
            Result.success()
        }else{
            Result.failure()
        }
    }

    private fun sendRequest(
        url:String,
        appId:Int,
        guid:String,
        authToken:String,
        pushToken:String
    ):CustomResponse<BaseResponse>{
        // Only an IOException is turned into an incomplete CustomResponse; any other exception
        // thrown by the call leaves doWork uncaught.
        return  try {
            val response = ApiClient.instance.addMemberToken(
                url = url,
                appId = appId,
                pushToken = pushToken,
                guid =  guid,
                authToken = authToken
            ).execute()
            CustomResponse(
                response = response,
                isComplete = true,
                throwable = null
            )
        }catch (e:IOException){
            CustomResponse(
                response = null,
                isComplete = false,
                throwable = e
            )
        }
    }
}
