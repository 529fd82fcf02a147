/*
 * Mutable stock summary; stockID is required, other fields default to empty strings.
 */
package android.liqi.com.library.cmoney.client.model

data class BasicInfo(
        var stockID: String,
        var stockName: String = "",
        var price: String = "",
        var industry: String ="",
        var capitalStock: String =""
)
