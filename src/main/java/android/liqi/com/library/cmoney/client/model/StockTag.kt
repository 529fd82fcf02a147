/*
 * Reads a tagged stock from JSON through Gson's field names and converts it into an article's
 * stock info.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class StockTag(@SerializedName("BullBear")
                    var bullBear: Int,
                    @SerializedName("CommKey")
                    var commKey: String,
                    @SerializedName("CommName")
                    var commName: String)

/**
 * Drops bullBear and passes only the key and the name, in that order.
 */
fun StockTag.toStockInfo(): Article.StockInfo {
    return Article.StockInfo(commKey, commName)
}
