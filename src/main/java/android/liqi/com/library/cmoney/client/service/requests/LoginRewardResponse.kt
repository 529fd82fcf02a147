/*
 * Holds the reward reply, mapping the IsSuccess and CumulativeDays JSON keys onto properties.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.annotations.SerializedName

@Suppress("PropertyName")
data class LoginRewardResponse(

      @SerializedName("IsSuccess")
      val isSuccess: Boolean,

      @SerializedName("CumulativeDays")
      val cumulativeDays: Int = 0
)
