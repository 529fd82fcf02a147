/*
 * Holds the rows of a data table response as lists of strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

data class StockShortInfoCollection(val Data: ArrayList<ArrayList<String>>)
