/*
 * Builds the request that changes the user's nickname, sending the guid and auth token with the
 * new name on the login-check path. The inner deserializer maps the JSON reply into
 * ChangeNicknameResult with Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChangeNicknameResult
import com.google.gson.Gson

class ModifyNicknameRequest(nickname: String, guid: String, authToken: String):
        IISRequest.DataInterface<ChangeNicknameResult> {
    override val path: String = IISRequest.Path.LOGINCHECK.value

    /**
     * The nickname is passed through as given. No checks for an empty or duplicate name happen in
     * this class.
     */
    override val params: List<Pair<String, Any>> = listOf(
            Pair("action", IISRequest.Action.CHANGE_NICKNAME.value),
            Pair("guid", guid),
            Pair("AuthToken", authToken),
            Pair("AppId", IISRequest.appId),
            Pair("nickname", nickname)
    )

    override val body: String? = null

    override val deserializer: Deserializer = Deserializer()

    inner class Deserializer: IISResponseDeserializable<ChangeNicknameResult> {
        override fun deserialize(content: String): ChangeNicknameResult {
            // A new Gson instance is created for each reply. Fields missing from the JSON keep
            // Gson's default values.
            return Gson().fromJson(content, ChangeNicknameResult::class.java)
        }
    }
}
