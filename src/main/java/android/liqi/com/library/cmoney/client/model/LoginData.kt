/*
 * Holds a login reply's guid, authToken (either may be null) and responseCode; the unannotated
 * loginState defaults to UNKNOWN.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class LoginData(
    @SerializedName("Guid")
    val guid: String?,
    @SerializedName("AuthToken")
    val authToken: String?,
    @SerializedName("ResponseCode")
    val responseCode: Int,
    var loginState: LoginState = LoginState.UNKNOWN
)
