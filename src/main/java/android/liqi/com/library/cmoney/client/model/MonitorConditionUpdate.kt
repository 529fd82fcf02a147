/*
 * Gson-mapped result of a monitor condition update, reduced to one of three outcomes.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorConditionUpdate(
    @SerializedName("IsSuccess") var isSuccess: Boolean = false,
    @SerializedName("Error") var error: Error = Error(0)
) {
    companion object {
        const val TRAIL_LIMIT_RESPONSE_CODE = 10001
    }

    enum class Response {
        SUCCESS,
        TRIAL_LIMIT,
        FAILURE
    }

    data class Error(@SerializedName("Code") var code: Int)

    /**
     * isSuccess wins over any error code; on failure, code 10001 gives TRIAL_LIMIT and every other
     * code, including the default 0, gives FAILURE.
     */
    val response: Response
        get() =
                when {
                    isSuccess -> Response.SUCCESS
                    error.code == TRAIL_LIMIT_RESPONSE_CODE -> Response.TRIAL_LIMIT
                    else -> Response.FAILURE
                }
}
