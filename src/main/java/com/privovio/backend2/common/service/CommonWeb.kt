/*
 * Declares the coroutine API the rest of the app calls for common-service work, one method per
 * CommonService endpoint. Member calls take a MemberApiParam in place of separate AppId, Guid and
 * AuthToken arguments, and guest registration takes a GuestApiParam. For getAccessToken and
 * registerGuestAccount, the Result holds the plain reply type, GetAccessToken or
 * RegisterGuestAccountResponse, which the WithError types' toRealResponse builds.
 */
package com.privovio.backend2.common.service

import com.privovio.backend2.base.model.request.GuestApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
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

/**
 * Caller-facing form of CommonService: failures (HTTP status, empty body, server error) come back
 * inside Result.
 */
interface CommonWeb {
    /**
     * The parameter order is appId, version, device, unlike CommonService.getConfig's device,
     * appId, version. The Result's body type counts as a success only with ResponseCode 1.
     */
    suspend fun getAppConfig(appId: Int, version: String, device: Int): Result<GetConfigResponseBody>

    /**
     * appId comes first here but last in CommonService.loginByEmail, so a positional argument list
     * copied from one does not fit the other.
     */
    suspend fun loginByEmail(
        appId: Int,
        account: String,
        password: String,
        pushToken: String,
        device: Int
    ): Result<EmailLogin>

    suspend fun loginByFacebook(
        appId: Int,
        fbAccessToken: String,
        pushToken: String,
        device: Int
    ): Result<FacebookLogin>

    /**
     * Needs no member parameters; the reply's success is judged only by IsSuccess being exactly
     * true.
     */
    suspend fun forgotPasswordForEmail(account: String): Result<EmailForgotPassword>

    suspend fun registerByEmail(account: String, password: String, device: Int): Result<EmailRegister>

    suspend fun getMemberProfile(apiParam: MemberApiParam): Result<MemberProfile>

    suspend fun isAuthTokenExpired(apiParam: MemberApiParam): Result<AuthTokenStatus>

    suspend fun logout(apiParam: MemberApiParam): Result<LogoutComplete>

    suspend fun loginReward(apiParam: MemberApiParam): Result<LoginRewardComplete>

    suspend fun hasSentLoginRewardToday(apiParam: MemberApiParam): Result<HasSentLoginRewardTodayComplete>

    suspend fun startTrial(apiParam: MemberApiParam): Result<TrialBeginStatus>

    suspend fun pauseTrial(apiParam: MemberApiParam): Result<TrialPauseStatus>

    /**
     * aaid is sent as FidoAaid, and the endpoint behind it takes only Guid and FidoAaid from the
     * member.
     */
    suspend fun addDeviceIdentification(
        apiParam: MemberApiParam,
        aaid: String
    ): Result<AddDeviceIdentificationComplete>

    suspend fun getAccessToken(apiParam: MemberApiParam): Result<GetAccessToken>

    suspend fun invocationSerialNumber(
        apiParam: MemberApiParam,
        serial: String
    ): Result<InvocationSerialComplete>

    /**
     * The endpoint also needs the device and a FirebaseToken, which are passed beside
     * GuestApiParam.
     */
    suspend fun registerGuestAccount(
        apiParam: GuestApiParam,
        firebaseToken: String,
        device: Int
    ): Result<RegisterGuestAccountResponse>
}
