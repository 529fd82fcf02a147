/*
 * Checks a cellphone binding verification code. It sends the country code, number and code with
 * the session guid and token to the login-check path, and IsSuccessDeserializer decides the
 * Boolean result.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

class CheckBindingCellphoneVerifyCodeRequest(
    countryCode: String,
    phoneNumber: String,
    verifyCode: String
) : IISRequest.DataInterface<Boolean> {

    override val body: String? = null
    /**
     * Unlike the getters in the sibling requests, this list is stored once at construction, so the
     * guid and authToken captured then are the ones sent.
     */
    override val params = listOf(
        "Action" to IISRequest.Action.CHECK_CELLPHONE_BINDING_VERIFY_CODE.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "AppId" to IISRequest.appId,
        "CountryCode" to countryCode,
        "Cellphone" to phoneNumber,
        "VerifyCode" to verifyCode
    )
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
    override val path: String = IISRequest.Path.LOGINCHECK.value
}
