/*
 * Carries a nickname-change response; nickname is nullable, so callers must handle null.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

class ChangeNicknameResult(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean,
    @SerializedName("NickName")
    val nickname: String?
)
