/*
 * Maps each account action to a form-encoded POST whose @Field strings are the server's parameter
 * keys. Renaming a Kotlin parameter is harmless, but changing a Field string changes what is sent.
 * The calls fall into two groups: phone-keyed ones (verify code, register, forgot password, and
 * login, which adds AppId) and member-keyed ones that need AppId, Guid and AuthToken. Every reply
 * type extends CellphoneResponse, which CellphoneWebImpl.call requires.
 */
package com.privovio.backend2.cellphone.service

import com.privovio.backend2.cellphone.service.api.checkbindingverifycode.CellphoneCheckBindingVerifyCode
import com.privovio.backend2.cellphone.service.api.checkverifycode.CellphoneCheckVerifyCode
import com.privovio.backend2.cellphone.service.api.forgotpassword.CellphoneForgotPassword
import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.backend2.cellphone.service.api.getverifycode.CellphoneGetVerifyCode
import com.privovio.backend2.cellphone.service.api.login.CellphoneLogin
import com.privovio.backend2.cellphone.service.api.register.CellphoneRegister
import com.privovio.backend2.cellphone.service.api.unbind.CellphoneUnbind
import com.privovio.backend2.cellphone.service.api.updatepassword.CellphoneUpdatePassword
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Cellphone account endpoints, as form posts. A member is named by AppId, Guid and AuthToken;
 * passwords go as their MD5 hex. Each returns the Retrofit Response, so CellphoneWebImpl checks the
 * status and the ResponseCode.
 */
interface CellphoneService {

    /**
     * Member-keyed read returning AccountInfo; no phone number is sent.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/GetAccountInfo")
    suspend fun getAccountInfo(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<AccountInfo>

    /**
     * Asks for a code to be sent to the number; the reply gives the code's lifetime and resend
     * interval.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/GetVerifyCode")
    suspend fun getVerifyCode(
        @Field("CountryCode") countryCode: String,
        @Field("Cellphone") cellphone: String
    ): Response<CellphoneGetVerifyCode>

    /**
     * Checks a code against the number alone, without member credentials; the binding variant
     * below adds them.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/CheckVerifyCode")
    suspend fun checkVerifyCode(
        @Field("CountryCode") countryCode: String,
        @Field("Cellphone") cellphone: String,
        @Field("VerifyCode") verifyCode: String
    ): Response<CellphoneCheckVerifyCode>

    /**
     * The PushToken field is filled from the parameter named token, and Password must already be
     * hashed, which CellphoneWebImpl does.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/Login")
    suspend fun loginByCellphone(
        @Field("AppId") appId: Int,
        @Field("CountryCode") countryCode: String,
        @Field("Cellphone") cellphone: String,
        @Field("Password") password: String,
        @Field("PushToken") token: String,
        @Field("MemberObject") memberObject: Int
    ): Response<CellphoneLogin>

    /**
     * Device is an Int code passed through unchanged; no AppId or member fields are sent.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/Register")
    suspend fun registerByCellphone(
        @Field("CountryCode") countryCode: String,
        @Field("Cellphone") cellphone: String,
        @Field("Password") password: String,
        @Field("Device") device: Int
    ): Response<CellphoneRegister>

    /**
     * Only the phone number is sent; the reply carries just IsSuccess and the shared ResponseCode.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/ForgotPassword")
    suspend fun forgotPasswordForCellphone(
        @Field("CountryCode") countryCode: String,
        @Field("Cellphone") cellphone: String
    ): Response<CellphoneForgotPassword>

    /**
     * Member-keyed like getAccountInfo; the number to unbind is not sent.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/Unbind")
    suspend fun unbindCellphone(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<CellphoneUnbind>

    /**
     * Both passwords go out hashed, and BysSecond is a flag forwarded from the caller unchanged.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/UpdatePassword")
    suspend fun updatePassword(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("OldPassword") oldPassword: String,
        @Field("BysSecond") bysSecond: Boolean,
        @Field("NewPassword") newPassword: String
    ): Response<CellphoneUpdatePassword>

    /**
     * Combines member credentials with a number and its code, whereas checkVerifyCode sends only
     * the number and code.
     */
    @FormUrlEncoded
    @POST("CellphoneService/api/Cellphone/CheckBindingVerifyCode")
    suspend fun checkCellphoneBindingVerifyCode(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("CountryCode") countryCode: String,
        @Field("Cellphone") cellphone: String,
        @Field("VerifyCode") verifyCode: String
    ): Response<CellphoneCheckBindingVerifyCode>
}
