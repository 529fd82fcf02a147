/*
 * Sends a password reset for one account email to the login-check path and turns the JSON reply
 * into a PasswordResetState. The deserializer reads the integer ResponseCode and finds the
 * ResponseCode.ForgetPassword entry whose StateRepresentation value equals it. It then maps that
 * entry's state onto PasswordResetState by name.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.PasswordResetState
import android.liqi.com.library.cmoney.client.model.ResponseCode
import android.liqi.com.library.cmoney.client.model.StateRepresentation
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class ForgetPasswordRequest(private val email: String) : IISRequest.DataInterface<PasswordResetState> {

    override val path = IISRequest.Path.LOGINCHECK.value

    /**
     * A getter, so the list is rebuilt from email on every read.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            Pair("Action", IISRequest.Action.FORGETPASSWORD.value),
            Pair("Account", email)
        )

    override val deserializer: Deserializer =
        Deserializer()

    override val body: String? = null

    class Deserializer : IISResponseDeserializable<PasswordResetState> {
        override fun deserialize(content: String): PasswordResetState {
            // Unknown or unparsable response codes fall back to INVALID_ACCOUNT
            var passwordResetState: PasswordResetState =
                PasswordResetState.INVALID_ACCOUNT
            val resultJson = JsonObjectDeserializer().deserialize(content)

            try {
                resultJson?.let {
                    // A missing key or a non-numeric code throws here; the empty catch below
                    // swallows it, so INVALID_ACCOUNT is returned.
                    val responseCodeInt: Int = resultJson["ResponseCode"].asInt

                    val responseCode: ResponseCode.ForgetPassword? =
                        ResponseCode.ForgetPassword.values().find {
                            it is StateRepresentation<*> && it.value == responseCodeInt
                        }

                    responseCode?.let {
                        if (it is StateRepresentation<*>) {
                            // valueOf needs a PasswordResetState with exactly the state's name, or
                            // it throws and the fallback stands.
                            passwordResetState = PasswordResetState.valueOf(it.state.toString())
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return passwordResetState
        }
    }

}
