/*
 * Models an API call outcome as either typed data or a failure with a status and message.
 */
package android.liqi.com.library.cmoney.client.model.api

/**
 * 純為了區別api呼叫的資料回傳或錯誤的一個sealed class
 */

sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()
    /**
     * Extending ApiResult<Nothing> lets Fail stand in for any ApiResult<T> through the covariant
     * out parameter.
     */
    class Fail(val status: Int, val msg: String? = "") : ApiResult<Nothing>() {
        enum class Status(val code: Int) {
            Unknown(-1),
            ResponseChange(1);
        }
    }
}
