/*
 * Holds the rows of a signals response, each row an array of strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

data class SignalData(val Rows: ArrayList<Array<String>>)
