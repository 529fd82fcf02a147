/*
 * Builds the login-check request for either an email-and-password login or a Facebook token login,
 * then maps the server's reply into login data with a resolved login state. The params getter
 * chooses its fields from the LoginType subclass. The inner deserializer reads the same loginType
 * to pick which response-code enum to match against. The request and its deserializer must
 * therefore share one instance.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.LoginData
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.model.ResponseCode
import android.liqi.com.library.cmoney.client.model.StateRepresentation
import android.liqi.com.library.extension.md5
import com.google.gson.Gson

class LoginRequest(val loginType: LoginType): IISRequest.DataInterface<LoginData> {
    override val path: String = IISRequest.Path.LOGINCHECK.value

    override val body: String? = null

    /**
     * This is a getter, so the list is rebuilt on every read. The md5 hash of the password is also
     * computed again each time.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            val params = when (loginType) {
                is LoginType.NormalLogin -> {
                    listOf(
                            Pair("Account", loginType.email),
                            Pair("token", loginType.deviceToken),
                            Pair("Password", loginType.password.md5()),
                            Pair("Action", IISRequest.Action.GETLOGINGUID.value),
                            Pair("AppId", IISRequest.appId),
                            Pair("Device", 2),
                            Pair("isNeedPush", true))
                }
                is LoginType.FBLogin -> {
                    listOf(
                            Pair("FbAccessToken", loginType.accessToken),
                            Pair("Action", IISRequest.Action.FACEBOOKLOGIN.value),
                            Pair("token", loginType.deviceToken),
                            Pair("AppId", IISRequest.appId),
                            Pair("Device", 2),
                            Pair("isNeedPush", true)
                    )
                }
            }
            return params;
        }

    override val deserializer: Deserializer = Deserializer()

    /**
     * It is an inner class so it can read the outer loginType when choosing the code table.
     */
    inner class Deserializer : IISResponseDeserializable<LoginData> {
        override fun deserialize(content: String): LoginData {
            // Gson fills LoginData straight from the reply. The loginState is then set after
            // parsing.
            val data: LoginData = Gson().fromJson(content, LoginData::class.java)
            when (loginType) {
                is LoginType.NormalLogin -> {
                    // This takes the first Login constant that is a StateRepresentation whose
                    // value equals responseCode. It maps that constant's state name to LoginState
                    // through valueOf, which throws if no LoginState has that name. If no constant
                    // matches, the result is INVALID_LOGIN.
                    data.loginState = ResponseCode.Login.values().find {
                        it is StateRepresentation<*> && it.value == data.responseCode
                    }?.let {
                        LoginState.valueOf(it.state.toString())
                    } ?: LoginState.INVALID_LOGIN
                }
                is LoginType.FBLogin -> {
                    // This follows the same matching as the normal branch but uses the FBLogin
                    // code table.
                    data.loginState =
                            ResponseCode.FBLogin.values().find {
                                it is StateRepresentation<*> && it.value == data.responseCode
                            }?.let {
                                LoginState.valueOf(it.state.toString())
                            } ?: LoginState.INVALID_LOGIN
                }
            }
            return data
        }
    }

    companion object {
        /**
         * These are the Facebook permission names, exposed for callers. This class never reads
         * them.
         */
        val fbLoginPermissions = listOf("public_profile", "email")
    }

}
