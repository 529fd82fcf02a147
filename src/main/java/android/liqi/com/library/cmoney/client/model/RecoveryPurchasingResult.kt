/*
 * Result of restoring a purchase, read from JSON; getAuthState turns the private authType into a
 * UserAuthState.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class RecoveryPurchasingResult(
    @SerializedName("AuthType")
    private var authType: Int = 0,
    @SerializedName("AuthExpTime")
    var authExpTime: String = "",
    @SerializedName("ResponseCode")
    var responseCode: Int = 0
) {

    /**
     * Only 1 gives APP_PAID; the default 0 and every other value give Trial.
     */
    fun getAuthState(): UserAuthState = when (authType) {
        1 -> {
            UserAuthState.APP_PAID
        }
        else -> {
            UserAuthState.Trial
        }
    }
}
