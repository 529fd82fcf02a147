/*
 * Cellphone binding outcome: verify-code timings read by Gson, or an error.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class BindingCellPhoneResult(
    @SerializedName("VerifyCodeDuration")
    val verifyCodeDuration: Int = 0,

    @SerializedName("VerifyCodeResendInterval")
    val verifyCodeResendInterval: Int = 0,

    val error: Error? = null
) {
    /**
     * Sealed, so a when over Error covers Other and NumberAlreadyBinding exhaustively.
     */
    sealed class Error {
        class Other(val msg: String?) : Error()
        object NumberAlreadyBinding : Error()
    }
}
