/*
 * Carries an API success flag, read from JSON key IsSuccess, plus a message.
 */
package cmoney.com.boringchan.model.api

import com.google.gson.annotations.SerializedName

data class ApiResult(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean,
    val message: String = ""
)
