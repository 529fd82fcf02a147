/*
 * Wraps each CommonService call in a Result for the app's configuration, login, registration,
 * reward, trial, token and device endpoints. Every method switches to the injected dispatcher,
 * calls the service, and inside runCatching checks the Retrofit response. A non-2xx status becomes
 * HttpException, a missing body becomes EmptyBodyException, and a body that reports an error
 * becomes ServerException. All of these reach the caller as Result.failure instead of being
 * thrown. Configuration, login, password-reset and registration calls detect server errors with
 * isResponseSuccess() and the body's errorCode and errorMessage, while the MemberApiParam calls
 * fail when the body carries a non-null detail. Device identification, serial invocation, access
 * token and guest registration return the body, or its toRealResponse() form, without a body-level
 * check.
 */
package com.privovio.backend2.common.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.GuestApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.common.extension.md5
import com.privovio.backend2.common.service.api.adddeviceidentification.AddDeviceIdentificationComplete
import com.privovio.backend2.common.service.api.checkauthlife.AuthTokenStatus
import com.privovio.backend2.common.service.api.forgotpasswordemail.EmailForgotPassword
import com.privovio.backend2.common.service.api.getaccesstoken.GetAccessToken
import com.privovio.backend2.common.service.api.getconfig.GetConfigResponseBody
import com.privovio.backend2.common.service.api.getmemberprofile.MemberProfile
import com.privovio.backend2.common.service.api.invocationserial.InvocationSerialComplete
import com.privovio.backend2.common.service.api.loginemail.EmailLogin
import com.privovio.backend2.common.service.api.loginfacebook.FacebookLogin
import com.privovio.backend2.common.service.api.loginreward.HasSentLoginRewardTodayComplete
import com.privovio.backend2.common.service.api.loginreward.LoginRewardComplete
import com.privovio.backend2.common.service.api.logout.LogoutComplete
import com.privovio.backend2.common.service.api.pausetrialtiming.TrialPauseStatus
import com.privovio.backend2.common.service.api.registeraccount.EmailRegister
import com.privovio.backend2.common.service.api.registerguestaccount.RegisterGuestAccountResponse
import com.privovio.backend2.common.service.api.starttrialtiming.TrialBeginStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.security.NoSuchAlgorithmException

/**
 * Holds no state besides the service and dispatcher, so calls are independent and may run
 * concurrently. Every method runs its body under withContext(dispatcher), so passing a different
 * dispatcher, such as a test one, moves all network work together.
 */
internal class CommonWebImpl(
    private val service: CommonService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CommonWeb {
    /**
     * Get app config
     */
    override suspend fun getAppConfig(
        appId: Int,
        version: String,
        device: Int
    ): Result<GetConfigResponseBody> = withContext(dispatcher) {
        // runCatching catches every throwable from the block, including network errors thrown by
        // the service call. Those errors and the three exceptions thrown below all end up as
        // Result.failure for the caller.
        runCatching {
            val response = service.getConfig(
                device = device,
                appId = appId,
                version = version
            )
            // isSuccessful is true only for HTTP 2xx statuses. For a status such as 404 or 500,
            // the else branch wraps the whole response in HttpException, which keeps the status
            // code and error body available to whoever unwraps the failure.
            if (response.isSuccessful) {
                // A 2xx response can still have no body, for example a 204. That case is turned
                // into EmptyBodyException so the Result never holds a null value.
                val result = response.body() ?: throw EmptyBodyException()
                // takeIf yields the body when isResponseSuccess() is true and null otherwise, so
                // the elvis then throws ServerException with the server's errorCode and
                // errorMessage. On success the body is the block's last expression and becomes the
                // Result value.
                result.takeIf { it.isResponseSuccess() }
                    ?: throw ServerException(result.errorCode, result.errorMessage)
            } else {
                throw HttpException(response)
            }
        }
    }

    /**
     * Login by Email
     */
    @Throws(NoSuchAlgorithmException::class)
    override suspend fun loginByEmail(
        appId: Int,
        account: String,
        password: String,
        pushToken: String,
        device: Int
    ): Result<EmailLogin> = withContext(dispatcher) {
        runCatching {
            // The password is passed through md5() before it is sent, so the server receives that
            // string rather than the raw input. registerByEmail applies the same call, so login
            // and registration send the password in the same form.
            val response = service.loginByEmail(
                account = account,
                password = password.md5(),
                pushToken = pushToken,
                device = device,
                appId = appId
            )
            if (response.isSuccessful) {
                val result = response.body() ?: throw EmptyBodyException()
                result.takeIf { it.isResponseSuccess() }
                    ?: throw ServerException(result.errorCode, result.errorMessage)
            } else {
                throw HttpException(response)
            }
        }
    }

    /**
     * Login by Facebook
     */
    override suspend fun loginByFacebook(
        appId: Int,
        fbAccessToken: String,
        pushToken: String,
        device: Int
    ): Result<FacebookLogin> = withContext(dispatcher) {
        runCatching {
            // The Facebook token and push token are forwarded unchanged. The success and error
            // checks match loginByEmail.
            val response = service.loginByFacebook(
                fbAccessToken = fbAccessToken,
                pushToken = pushToken,
                device = device,
                appId = appId
            )
            if (response.isSuccessful) {
                val result = response.body() ?: throw EmptyBodyException()
                result.takeIf { it.isResponseSuccess() }
                    ?: throw ServerException(result.errorCode, result.errorMessage)
            } else {
                throw HttpException(response)
            }
        }
    }

    /**
     * Forgot password request
     */
    override suspend fun forgotPasswordForEmail(
        account: String
    ): Result<EmailForgotPassword> = withContext(dispatcher) {
        runCatching {
            // Only the account is sent. Unlike login and registration, no appId or device goes
            // with this request.
            val response = service.forgotPasswordForEmail(
                account = account
            )
            if (response.isSuccessful) {
                val result = response.body() ?: throw EmptyBodyException()
                result.takeIf { it.isResponseSuccess() }
                    ?: throw ServerException(result.errorCode, result.errorMessage)
            } else {
                throw HttpException(response)
            }
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    override suspend fun registerByEmail(
        account: String,
        password: String,
        device: Int
    ): Result<EmailRegister> = withContext(dispatcher) {
        runCatching {
            // Uses the same md5() transform as loginByEmail. Changing it here alone would make
            // registered passwords differ from what login later sends.
            val response = service.registerByEmail(
                account = account,
                password = password.md5(),
                device = device
            )
            if (response.isSuccessful) {
                val result = response.body() ?: throw EmptyBodyException()
                result.takeIf { it.isResponseSuccess() }
                    ?: throw ServerException(result.errorCode, result.errorMessage)
            } else {
                throw HttpException(response)
            }
        }
    }

    override suspend fun getMemberProfile(apiParam: MemberApiParam): Result<MemberProfile> =
        withContext(dispatcher) {
            // Every MemberApiParam method pulls appId, guid and authToken from the same object. A
            // stale authToken therefore affects all of them alike.
            runCatching {
                val appId = apiParam.appId
                val guid = apiParam.guid
                val authToken = apiParam.authToken
                val response = service.getMemberProfile(
                    guid = guid,
                    authToken = authToken,
                    appId = appId
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // A present error detail means the server rejected the request
                    val detail = result.detail ?: return@runCatching result
                    // A missing code falls back to -1 and a missing message to an empty string, so
                    // ServerException is always built even from a partial detail. For example, a
                    // detail with a null code and message "x" gives ServerException(-1, "x").
                    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
                } else {
                    throw HttpException(response)
                }
            }
        }

    override suspend fun isAuthTokenExpired(apiParam: MemberApiParam): Result<AuthTokenStatus> =
        withContext(dispatcher) {
            runCatching {
                val appId = apiParam.appId
                val authToken = apiParam.authToken
                val guid = apiParam.guid
                val response = service.isAuthTokenExpired(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // A rejected check surfaces as Result.failure, not as a status value. When
                    // detail is null, the AuthTokenStatus body is returned as success whatever its
                    // other fields say.
                    val detail = result.detail ?: return@runCatching result
                    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
                } else {
                    throw HttpException(response)
                }

            }
        }

    override suspend fun logout(apiParam: MemberApiParam): Result<LogoutComplete> =
        withContext(dispatcher) {
            runCatching {
                val appId = apiParam.appId
                val guid = apiParam.guid
                val authToken = apiParam.authToken
                val response = service.logout(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // A logout the server rejects, for example with a detail for an invalid token,
                    // comes back as failure. Callers that clear local session data only on success
                    // will keep it in that case.
                    val detail = result.detail ?: return@runCatching result
                    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
                } else {
                    throw HttpException(response)
                }
            }
        }

    /**
     * 每日登入發放獎勵
     *
     * @return LoginRewardComplete
     */
    override suspend fun loginReward(apiParam: MemberApiParam): Result<LoginRewardComplete> =
        withContext(dispatcher) {
            runCatching {
                val appId = apiParam.appId
                val guid = apiParam.guid
                val authToken = apiParam.authToken
                val response = service.loginReward(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // The same detail rule applies here: a null detail means success and returns
                    // the LoginRewardComplete body.
                    val detail = result.detail ?: return@runCatching result
                    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
                } else {
                    throw HttpException(response)
                }
            }
        }

    /**
     * 查詢今日是否已領取獎勵
     *
     * @return HasSentLoginRewardTodayComplete
     */
    override suspend fun hasSentLoginRewardToday(apiParam: MemberApiParam): Result<HasSentLoginRewardTodayComplete> =
        withContext(dispatcher) {
            runCatching {
                val appId = apiParam.appId
                val guid = apiParam.guid
                val authToken = apiParam.authToken
                val response = service.hasSentLoginRewardToday(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // Uses the same credentials and detail check as loginReward. Only the service
                    // endpoint and the body type differ.
                    val detail = result.detail ?: return@runCatching result
                    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
                } else {
                    throw HttpException(response)
                }
            }
        }

    override suspend fun startTrial(apiParam: MemberApiParam): Result<TrialBeginStatus> =
        withContext(dispatcher) {
            runCatching {
                val appId = apiParam.appId
                val guid = apiParam.guid
                val authToken = apiParam.authToken
                val response = service.startTrial(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // Success means the server sent no detail. Any detail, even one with a null
                    // code, becomes ServerException(-1, ...).
                    val detail = result.detail ?: return@runCatching result
                    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
                } else {
                    throw HttpException(response)
                }
            }
        }

    override suspend fun pauseTrial(apiParam: MemberApiParam): Result<TrialPauseStatus> =
        withContext(dispatcher) {
            runCatching {
                val appId = apiParam.appId
                val guid = apiParam.guid
                val authToken = apiParam.authToken
                val response = service.pauseTrial(
                    appId = appId,
                    guid = guid,
                    authToken = authToken
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // pauseTrial mirrors startTrial step for step, so a change to the error
                    // handling of one usually belongs in the other too.
                    val detail = result.detail ?: return@runCatching result
                    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
                } else {
                    throw HttpException(response)
                }
            }
        }


    override suspend fun addDeviceIdentification(
        apiParam: MemberApiParam,
        aaid: String
    ): Result<AddDeviceIdentificationComplete> = withContext(dispatcher) {
        runCatching {
            // Only guid is taken from apiParam; appId and authToken are not sent to this endpoint.
            // The aaid argument is passed to the service as fidoAaid.
            val guid = apiParam.guid
            val response = service.addDeviceIdentification(
                guid = guid,
                fidoAaid = aaid
            )
            if (response.isSuccessful) {
                val result = response.body() ?: throw EmptyBodyException()
                // There is no body-level error check here, so any 2xx response with a body is
                // returned as success regardless of its content.
                return@runCatching result
            } else {
                throw HttpException(response)
            }
        }
    }

    override suspend fun getAccessToken(apiParam: MemberApiParam): Result<GetAccessToken> =
        withContext(dispatcher) {
            runCatching {
                val guid = apiParam.guid
                val appId = apiParam.appId
                val authToken = apiParam.authToken
                // The named arguments make the order of guid, authToken and appId irrelevant to
                // the service call.
                val response = service.getAccessToken(
                    guid = guid,
                    authToken = authToken,
                    appId = appId
                )
                if (response.isSuccessful) {
                    val result = response.body() ?: throw EmptyBodyException()
                    // toRealResponse() converts the body into GetAccessToken. This method does no
                    // body-level error check of its own, so any 2xx body with content is passed to
                    // that conversion.
                    return@runCatching result.toRealResponse()
                } else {
                    throw HttpException(response)
                }
            }
        }

    override suspend fun invocationSerialNumber(
        apiParam: MemberApiParam,
        serial: String
    ): Result<InvocationSerialComplete> = withContext(dispatcher){
        runCatching {
            val guid = apiParam.guid
            val appId = apiParam.appId
            val authToken = apiParam.authToken
            // The serial string is forwarded unchanged along with the member credentials. As in
            // addDeviceIdentification, the body is returned without an error check.
            val response = service.invocationSerialNumber(
                guid = guid, serial = serial, appId = appId, authToken = authToken
            )
            if (response.isSuccessful) {
                val result = response.body() ?: throw EmptyBodyException()
                return@runCatching result
            } else {
                throw HttpException(response)
            }
        }
    }

    override suspend fun registerGuestAccount(
        apiParam: GuestApiParam,
        firebaseToken: String,
        device: Int
    ): Result<RegisterGuestAccountResponse> = withContext(dispatcher) {
        runCatching {
            val appId = apiParam.appId
            // Guest registration takes only appId from GuestApiParam and needs no guid or
            // authToken. It sends device and firebaseToken alongside.
            val response = service.registerGuestAccount(
                appId = appId, device = device, firebaseToken = firebaseToken
            )
            if(response.isSuccessful){
                // A null body throws EmptyBodyException before toRealResponse() is reached, so the
                // conversion only ever runs on a present body.
                return@runCatching (response.body() ?: throw EmptyBodyException()).toRealResponse()
            } else {
                throw HttpException(response)
            }
        }
    }

}
