package com.privovio.loginlibrary.module.service.mobileservice.facebook

import com.privovio.backend2.base.di.BACKEND2_GSON
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.loginlibrary.module.response.LoginResponse
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.google.gson.Gson

/**
 * Signs in with a Facebook access token and maps the backend reply into LoginResponse.
 */
class FbLoginService : Backend2Service<FbLoginService.FbLoginParam, LoginResponse>() {

    class FbLoginParam(
        var accessToken: String,
        var pushToken: String,
        var isNeedPush: Boolean = true
    )

    private val commonWeb = getKoin().rootScope.get<CommonWeb>()

    override suspend fun request(param: FbLoginParam): Result<LoginResponse> {
        val appId = ServiceSetting.instance.appId
        /**
         * The Facebook access token goes into the parameter fbAccessToken; isNeedPush is
         * never read here.
         */
        val result = commonWeb.loginByFacebook(
            appId = appId,
            fbAccessToken = param.accessToken,
            pushToken = param.pushToken,
            2
        )
        val resultValue = result.getOrNull()
        /**
         * A success carrying null is treated as a failure, so callers never get a null
         * LoginResponse.
         */
        return if (result.isSuccess && resultValue != null) {
            try {
                val gson = getKoin().rootScope.get<Gson>(BACKEND2_GSON)
                // Round-trips through JSON with the backend Gson to turn the backend type into
                // LoginResponse, which works only while their field names match.
                val json = getKoin().rootScope.get<Gson>(BACKEND2_GSON).toJson(resultValue)
                val authorization = gson.fromJson(json, LoginResponse::class.java)
                Result.success(value = authorization)
            } catch (e: Exception) {
                // Any mapping error is replaced by a generic exception, so the original cause is
                // lost.
                Result.failure(exception = Exception("Unknown exception"))
            }
        } else {
            // Keeps the backend's own exception when there is one.
            val exception = result.exceptionOrNull() ?: Exception("Unknown exception")
            Result.failure(exception = exception)
        }
    }
}
