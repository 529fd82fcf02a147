/*
 * Builds an account-registration request and maps the reply's ResponseCode to a RegisterState.
 * Params are fixed at construction: the password goes out only as its md5 result, alongside a
 * constant Device value.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.RegisterState
import android.liqi.com.library.cmoney.client.model.ResponseCode
import android.liqi.com.library.cmoney.client.model.StateRepresentation
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.md5

class RegisterRequest(email: String, password: String) : IISRequest.DataInterface<RegisterState> {

    override val body: String? = null

    override val params: List<Pair<String, Any>> = listOf(
        Pair("Account", email),
        Pair("Password", password.md5()),
        Pair("Action", IISRequest.Action.REGISTERACCOUNT.value),
        Pair("Device", 2)
    )

    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<RegisterState> {
        // Maps the server's ResponseCode to a RegisterState, UNKNOWN when it can't be matched
        override fun deserialize(content: String): RegisterState {

            // Stays UNKNOWN if the body isn't a JSON object, lacks ResponseCode, or matches no
            // case.
            var result = RegisterState.UNKNOWN

            val jsonObject = JsonObjectDeserializer().deserialize(content)
            if (jsonObject != null) {
                try {
                    // Throws when ResponseCode is absent or not numeric, and the empty catch keeps
                    // UNKNOWN.
                    val rValue = jsonObject.get("ResponseCode").asInt
                    // Picks the first Register case that is a StateRepresentation with an equal
                    // value. For example, a code of 5 selects the case whose value is 5.
                    val registerValue = ResponseCode.Register.values().firstOrNull({ it is StateRepresentation<*> && it.value == rValue })
                    if (registerValue is StateRepresentation<*>) {
                        // Converts by name: the state's toString must equal a RegisterState
                        // constant's name, else valueOf throws and the catch leaves UNKNOWN.
                        result = RegisterState.valueOf(registerValue.state.toString())
                    }
                } catch (e: Exception) {
                }
            }

            return result
        }
    }

    override val path: String = IISRequest.Path.LOGINCHECK.value
}
