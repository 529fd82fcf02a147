/*
 * Gson target for a reply whose "Data" holds rows of strings.
 */
package cmoney.com.boringchan.network.request

data class StockShortInfoCollection(
    val Data: ArrayList<ArrayList<String>>
)
