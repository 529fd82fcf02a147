/*
 * Builds one Retrofit client and turns each notification-server action into a Retrofit Call
 * carrying a JSON body. Each method joins the caller's server URL with an action name through
 * NotificationService.combineNotificationUrl and passes the result as the @Url argument, so when
 * that URL is absolute Retrofit uses it instead of the base URL held here. Calls are returned
 * without being executed, so the caller chooses whether to enqueue or execute them. Every body
 * carries the platform code 2 for Android.
 */
package com.privovio.notify_library.api

import com.privovio.notify_library.variable.body.AddGuestTokenBody
import com.privovio.notify_library.variable.body.AddMemberTokenBody
import com.privovio.notify_library.variable.body.AddNotificationCountBody
import com.privovio.notify_library.variable.body.ChangeIsNeedPushBody
import com.privovio.notify_library.variable.response.BaseResponse
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient private constructor() {

    /**
     * Retrofit's builder rejects a base URL that does not end in "/"; this address is used only
     * for request URLs that are relative.
     */
    private var nowUrlDomain: String = "https://notify-server.example/"
    /**
     * Must stay below nowUrlDomain, because property initializers run in declaration order and the
     * value would not be set yet if the two lines were swapped.
     */
    private var retrofitClient: Retrofit = buildRetrofit(nowUrlDomain)

    companion object {

        private const val TAG = "ApiClient"

        private const val PLATFORM = 2 //平台為 android

        // Kotlin's lazy is synchronized by default, so the client is created once, on first
        // access. The private constructor makes this the only way to get one.
        val instance: ApiClient by lazy { ApiClient() }
    }


    private fun buildRetrofit(url: String): Retrofit {
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        return Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    fun addGuestToken(url: String,
                      appId: Int, pushToken: String): Call<BaseResponse> {

        return retrofitClient.create(NotificationService::class.java).addGuestToken(
                NotificationService.combineNotificationUrl(url, "AddGuestToken"),
                AddGuestTokenBody(appId, PLATFORM, pushToken))
    }

    fun addMemberToken(
            url: String,
            appId: Int, pushToken: String,
            guid: String, authToken: String): Call<BaseResponse> {

        // Constructor arguments are positional, and guid, authToken and pushToken are all Strings,
        // so reordering them would still compile but send values in the wrong fields.
        val body = AddMemberTokenBody(appId, guid, authToken, PLATFORM, pushToken)
        return retrofitClient.create(NotificationService::class.java).addMemberToken(NotificationService.combineNotificationUrl(url, "AddMemberToken"), body)
    }

    fun changeIsNeedPush(
            url: String,
            appId: Int,
            guid: String, authToken: String,
            isNeedPush: Boolean, pushToken: String): Call<BaseResponse> {
        // The order here differs from AddMemberTokenBody, with isNeedPush before guid, and it must
        // follow this body's own constructor.
        return retrofitClient.create(NotificationService::class.java).changeIsNeedPush(NotificationService.combineNotificationUrl(url, "ChangeIsNeedPush"),
                ChangeIsNeedPushBody(appId, isNeedPush, guid, authToken, PLATFORM, pushToken))
    }

    fun addArriveCount(
            url: String,
            sn: Int, pushToken: String,
            appId: Int,pushTargetType:Int,
            commonTargetType: Int,title: String,content: String): Call<BaseResponse> {
        // Arrival and click reports send the same body type; only the action name, and so the URL,
        // differs.
        return retrofitClient.create(NotificationService::class.java).addArriveCount(
                NotificationService.combineNotificationUrl(url, "AddNotifiedArrivedCount"),
                AddNotificationCountBody(sn, PLATFORM, pushToken, appId,pushTargetType, commonTargetType,title,content))
    }

    fun addClickCount(url: String,
                      sn: Int, pushToken: String,
                      appId: Int,pushTargetType:Int,
                      commonTargetType: Int,title: String,content: String): Call<BaseResponse> {
        return retrofitClient.create(NotificationService::class.java).addClickCount(
                NotificationService.combineNotificationUrl( url,"AddNotifiedClickedCount"),
                AddNotificationCountBody(sn, PLATFORM, pushToken, appId,pushTargetType,commonTargetType,title,content))
    }
}
