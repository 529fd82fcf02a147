/*
 * Holds an auth flag, a success flag and optional string rows.
 */
package android.liqi.com.library.cmoney.client.service

data class Data(
    var HasAuth: Boolean = false,
    var IsSuccess: Boolean = false,
    var Rows: ArrayList<Array<String>>? = null
)
