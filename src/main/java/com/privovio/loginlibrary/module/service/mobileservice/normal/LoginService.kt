/*
 * Logs in by email. The password is MD5-hashed unless the parameter says it already is, and
 * CommonService.loginByEmail runs on the IO dispatcher. Any HTTP, server or empty-body problem
 * becomes a failed Result. A successful EmailLogin body is converted into LoginResponse by
 * serializing it to JSON with the Gson bound under BACKEND2_GSON and parsing it back, so the two
 * types must share field names.
 */
package com.privovio.loginlibrary.module.service.mobileservice.normal

import com.privovio.backend2.base.di.BACKEND2_GSON
import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.response.error.ISuccess
import com.privovio.backend2.common.service.CommonService
import com.privovio.backend2.common.service.api.loginemail.EmailLogin
import com.privovio.loginlibrary.module.response.LoginResponse
import com.privovio.loginlibrary.module.service.base.Backend2Service
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.util.Tools
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.get
import retrofit2.HttpException

/**
 * 使用信箱登入的對話實體
 */
internal class LoginService : Backend2Service<LoginService.LoginParam, LoginResponse>() {

    /** CommonService對話實體 */
    private val commonService : CommonService = get()

    /**
     * 進行登入動作
     *
     * @param param 登入參數
     * @return 執行結果
     */
    override suspend fun request(param: LoginParam): Result<LoginResponse> {

        // Wrapping the work in runCatching inside withContext turns every throw below into a
        // failed Result instead of letting it escape the suspend call.
        val loginResult = withContext(Dispatchers.IO) {
            runCatching {

                val response = commonService.loginByEmail(
                    account = param.account,
                    pushToken = param.pushToken,
                    password = if (param.hasMd5) param.password else {
                        // If hashing throws, an empty string is sent as the password, and the
                        // request still goes out.
                        try {
                            Tools.md5(param.password)
                        }catch (exception: Exception){
                            ""
                        }
                    },
                    appId = ServiceSetting.getInstance().appId,
                    device = 2,
                )

                // A non-2xx status is raised as an HttpException that carries the response.
                if (!response.isSuccessful)
                    throw HttpException(response)

                response.body()?.let { loginResult ->
                    if (loginResult is ISuccess) {
                        // Only bodies implementing ISuccess are checked, and a reported failure
                        // becomes a ServerException with the server's code and message.
                        if (loginResult.isResponseSuccess.not())
                            throw ServerException(
                                errorCode = loginResult.errorCode,
                                errorMessage = loginResult.errorMessage
                            )
                    }
                    loginResult
                } ?: throw EmptyBodyException()
            }
        }

        // A null from getOrNull means the call failed, so the outer elvis returns that failure's
        // exception.
        return loginResult.getOrNull()?.let {
            return if (loginResult.isSuccess) {
                try {
                    // 透過 JSON 將 EmailLogin 轉換成 LoginResponse
                    val gson = getKoin().get<Gson>(BACKEND2_GSON)
                    // The JSON round trip copies fields by name, and Gson ignores JSON fields that
                    // LoginResponse does not declare.
                    val jsonString = gson.toJson(it)
                    return Result.success(
                        gson.fromJson(jsonString, LoginResponse::class.java)
                    )
                } catch (exception: Exception) {
                    // Here loginResult is successful, so exceptionOrNull is null and the generic
                    // "Unknown exception" Throwable is returned.
                    Result.failure(loginResult.exceptionOrNull() ?: Throwable("Unknown exception"))
                }
            } else {
                Result.failure(loginResult.exceptionOrNull() ?: Throwable("Unknown exception"))
            }
        } ?: Result.failure(loginResult.exceptionOrNull() ?: Throwable("Unknown exception"))
    }

    /**
     * 登入參數
     *
     * @property account 帳號
     * @property password 密碼
     * @property pushToken 推播token
     * @property hasMd5 是否已經做過md5編碼的
     * @constructor 創建登入參數
     */
    data class LoginParam(
        val account: String,
        val password: String,
        val pushToken: String = "",
        val hasMd5: Boolean = false
    )

}
