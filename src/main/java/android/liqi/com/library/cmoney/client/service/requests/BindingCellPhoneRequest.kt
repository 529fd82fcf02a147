/*
 * Sends a bind-cellphone action to the login-check path with the current user's credentials,
 * country code and phone number. The reply is checked for an error code first. Code 5 becomes
 * NumberAlreadyBinding, and any other code becomes Other with the server message. Only when no
 * code is found is the whole body parsed by Gson as a BindingCellPhoneResult.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.BindingCellPhoneResult
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.ErrorDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class BindingCellPhoneRequest(
    countryCode: String,
    phoneNumber: String
) : IISRequest.DataInterface<BindingCellPhoneResult> {

    override val body: String? = null

    override val path = IISRequest.Path.LOGINCHECK.value

    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.BIND_CELLPHONE.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "AppId" to IISRequest.appId,
        "CountryCode" to countryCode,
        "Cellphone" to phoneNumber
    )

    override val deserializer: ResponseDeserializable<BindingCellPhoneResult> = Deserializer()

    class Deserializer: IISResponseDeserializable<BindingCellPhoneResult> {
        // This is the error code that is mapped to NumberAlreadyBinding.
        private val NUMBER_ALREADY_BIND_CODE = 5

        override fun deserialize(content: String): BindingCellPhoneResult {
            val errorDeserializer = ErrorDeserializer(content)
            // A null code means the reply has no error, so the Elvis branch parses the success
            // shape. For example, a code of 7 goes to Other with whatever message deserializeMsg
            // returns.
            return errorDeserializer.deserializeCode()?.let {
                // This inner return exits deserialize directly, so the Elvis branch runs only when
                // deserializeCode returns null.
                return if (it == NUMBER_ALREADY_BIND_CODE) {
                    BindingCellPhoneResult(
                        error = BindingCellPhoneResult.Error.NumberAlreadyBinding
                    )
                } else {
                    BindingCellPhoneResult(
                        error = BindingCellPhoneResult.Error.Other(errorDeserializer.deserializeMsg())
                    )
                }
            } ?: return Gson().fromJson(content, BindingCellPhoneResult::class.java)
        }
    }
}
