/*
 * Server reply saying whether a purchase can go ahead, plus a response code and message.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ReadyPurchasedResponse(

    @SerializedName("IsReadyPurchase")
    var isReady: Boolean = false,

    @SerializedName("ResponseCode")
    var code: Int = 0,

    @SerializedName("ResponseMsg")
    var errorMessage: String = ""
)
