/*
 * Fetches stock price and volume rows and turns each row into a StockPriceVolume. The request
 * sends no action parameter and uses an AppRequest path, though it implements
 * IISRequest.DataInterface. The Deserializer reads the root object's Rows array and maps each
 * inner array by position. Numeric fields that fail to parse fall back to zero.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.StockPriceVolume
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetPriceVolumeRequest : IISRequest.DataInterface<List<StockPriceVolume>> {

    /**
     * settingId is fixed at 1, and guid and token are read from UserService.instance when the
     * request is constructed.
     */
    override val params = listOf(
        "settingId" to 1,
        "AppId" to IISRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken
    )

    override val deserializer = Deserializer()
    override val path = AppRequest.Path.GET_TRADITION_INFO.value
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<List<StockPriceVolume>> {
        override fun deserialize(content: String): List<StockPriceVolume> {
            val getTraditionInfoResp = Gson().fromJson(content, JsonElement::class.java)
            // The root must be a JSON object holding a Rows array of arrays.
            val rowsArr = getTraditionInfoResp.asJsonObject.getAsJsonArray("Rows")

            val priceVolumeList = mutableListOf<StockPriceVolume>()
            for (row in rowsArr) {
                // companyId, closePrice, change, volume, openPrice, highPrice, lowPrice, date,
                // changePercent, tradingAmount
                val rowArr = row.asJsonArray
                // Fields are positional: index 0 is the company id, 7 is the date, and the rest
                // are numbers in the order listed above. A row with fewer than ten entries throws.
                val companyId: String = rowArr[0].asString
                // Numbers arrive as strings and are parsed leniently: "12.5" gives 12.5, while
                // "N/A" gives 0.0, so a missing value looks the same as a real zero.
                val closePrice: Double = rowArr[1].asString.toDoubleOrNull() ?: 0.0
                val change: Double = rowArr[2].asString.toDoubleOrNull() ?: 0.0
                // volume is an Int, so a value such as 3000000000 fails toIntOrNull and becomes 0,
                // whereas tradingAmount below uses Long.
                val volume: Int = rowArr[3].asString.toIntOrNull() ?: 0
                val openPrice: Double = rowArr[4].asString.toDoubleOrNull() ?: 0.0
                val highPrice: Double = rowArr[5].asString.toDoubleOrNull() ?: 0.0
                val lowPrice: Double = rowArr[6].asString.toDoubleOrNull() ?: 0.0
                val date: String = rowArr[7].asString
                val changePercent: Double = rowArr[8].asString.toDoubleOrNull() ?: 0.0
                val tradingAmount: Long = rowArr[9].asString.toLongOrNull() ?: 0L

                val priceVolume = StockPriceVolume(
                    companyId,
                    closePrice,
                    change,
                    volume,
                    openPrice,
                    highPrice,
                    lowPrice,
                    date,
                    changePercent,
                    tradingAmount
                )

                priceVolumeList.add(priceVolume)
            }

            // The list keeps the response order and is empty when Rows is empty.
            return priceVolumeList
        }
    }
}
