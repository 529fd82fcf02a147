/*
 * Declares the account, login, reward, trial, access-token and serial endpoints for Retrofit,
 * which builds the CommonService that commonServiceModule hands to CommonWebImpl. Each suspend
 * method returns the raw Response, so a non-2xx status arrives as a value rather than a thrown
 * exception, and the caller must check both the status and the body. Member calls send the same
 * AppId, Guid and AuthToken trio but take them in different positional orders, so a positional
 * call copied from one method can send values to the wrong fields.
 */
package com.privovio.backend2.common.service

import com.privovio.backend2.common.service.api.adddeviceidentification.AddDeviceIdentificationComplete
import com.privovio.backend2.common.service.api.checkauthlife.AuthTokenStatus
import com.privovio.backend2.common.service.api.forgotpasswordemail.EmailForgotPassword
import com.privovio.backend2.common.service.api.getaccesstoken.GetAccessTokenWithError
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
import com.privovio.backend2.common.service.api.registerguestaccount.RegisterGuestAccountResponseWithError
import com.privovio.backend2.common.service.api.starttrialtiming.TrialBeginStatus
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Account, login and trial-timing endpoints. Calls are form posts; the member is named by AppId,
 * Guid and AuthToken fields. Each returns the Retrofit Response, so CommonWebImpl checks the status.
 */
interface CommonService {

    /**
     * This is the only GET here: Device, AppId and Version travel in the query string. The reply
     * counts as a success only with ResponseCode 1, as judged by GetConfigResponseBody.
     */
    @GET("CommonService/api/Config")
    suspend fun getConfig(
        @Query("Device") device: Int,
        @Query("AppId") appId: Int,
        @Query("Version") version: String
    ): Response<GetConfigResponseBody>

    /**
     * password is the MD5 hex of the user's password.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Login/Email")
    suspend fun loginByEmail(
        @Field("Account") account: String,
        @Field("Password") password: String,
        @Field("PushToken") pushToken: String,
        @Field("Device") device: Int,
        @Field("AppId") appId: Int
    ): Response<EmailLogin>

    /**
     * Logs in with a Facebook access token in FbAccessToken in place of an account and password;
     * PushToken, Device and AppId go along as in the email login.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Login/Facebook")
    suspend fun loginByFacebook(
        @Field("FbAccessToken") fbAccessToken: String,
        @Field("PushToken") pushToken: String,
        @Field("Device") device: Int,
        @Field("AppId") appId: Int
    ): Response<FacebookLogin>

    /**
     * Sends only the account. Success is read from IsSuccess, where a missing flag and a false
     * flag both count as failure.
     */
    @FormUrlEncoded
    @POST("CommonService/api/ForgotPassword/Email")
    suspend fun forgotPasswordForEmail(
        @Field("Account") account: String
    ): Response<EmailForgotPassword>

    /**
     * Unlike the email login, it sends no AppId or PushToken, and the outcome is told by the
     * reply's ResponseCode, not by an IsSuccess flag.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Register/Email")
    suspend fun registerByEmail(
        @Field("Account") account: String,
        @Field("Password") password: String,
        @Field("Device") device: Int
    ): Response<EmailRegister>

    /**
     * Needs no existing member: it names the app, the device and the FirebaseToken, and the reply
     * carries ResponseCode, Account and Password.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Register/Guest")
    suspend fun registerGuestAccount(
        @Field("AppId") appId: Int,
        @Field("Device") device: Int,
        @Field("FirebaseToken") firebaseToken: String
    ): Response<RegisterGuestAccountResponseWithError>

    /**
     * The positional order here is Guid, AuthToken, AppId, unlike the AppId-first order of the
     * member calls below.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Member/Profile")
    suspend fun getMemberProfile(
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("AppId") appId: Int
    ): Response<MemberProfile>

    @FormUrlEncoded
    @POST("CommonService/api/Member/CheckAuthLife")
    suspend fun isAuthTokenExpired(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<AuthTokenStatus>

    @FormUrlEncoded
    @POST("CommonService/api/Member/Logout")
    suspend fun logout(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<LogoutComplete>

    /**
     * Its reply only holds IsSuccess; whether today's reward already went out is asked through
     * hasSentLoginRewardToday.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Member/LoginReward")
    suspend fun loginReward(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<LoginRewardComplete>

    @FormUrlEncoded
    @POST("CommonService/api/Member/HasSentLoginRewardToday")
    suspend fun hasSentLoginRewardToday(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<HasSentLoginRewardTodayComplete>

    /**
     * Start and Pause share the member trio, and each reply holds only a nullable IsSuccess.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Trial/Start")
    suspend fun startTrial(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<TrialBeginStatus>

    @FormUrlEncoded
    @POST("CommonService/api/Trial/Pause")
    suspend fun pauseTrial(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<TrialPauseStatus>

    /**
     * This is the only member call without AuthToken or AppId: it sends just the Guid and the AAID
     * in FidoAaid.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Member/AddDeviceIdentification")
    suspend fun addDeviceIdentification(
        @Field("Guid") guid: String,
        @Field("FidoAaid") fidoAaid: String
    ): Response<AddDeviceIdentificationComplete>

    /**
     * Parses into GetAccessTokenWithError, whose toRealResponse drops the error fields to give the
     * GetAccessToken that CommonWeb returns.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Member/AccessToken")
    suspend fun getAccessToken(
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("AppId") appId: Int
    ): Response<GetAccessTokenWithError>

    /**
     * Serial comes second, before AppId and AuthToken, so positional calls must keep this order.
     */
    @FormUrlEncoded
    @POST("CommonService/api/Member/InvocationSerial")
    suspend fun invocationSerialNumber(
        @Field("Guid") guid: String,
        @Field("Serial") serial: String,
        @Field("AppId") appId: Int,
        @Field("AuthToken") authToken: String
    ): Response<InvocationSerialComplete>
}
