/*
 * Fetches the stock dividend table and turns it into a map from target id to DividendData. The
 * request sends the GETDTNODATA action with the dividend table number, a fixed ParamStr and filter
 * 0, plus the app id and the caller's guid and token. Its Deserializer reads the reply into
 * DtNoData, which holds rows of strings. It maps each row of at least 43 columns onto one
 * DividendData and builds the three ten-year series with toPastTenYearlyDividendCollect.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.DividendData
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class DividendDataRequest(val guid: String?,
                          val authToken: String?
): IISRequest.DataInterface<HashMap<String, DividendData>> {

    override val params: List<Pair<String, Any>>
        get() = listOf(
            "action" toParam IISRequest.Action.GETDTNODATA.value,
            "DtNo" toParam IISRequest.DtNo.DIVIDEND.code,
            "ParamStr" toParam "SPMode=2;DTMode=0;",
            "FilterNo" toParam 0,
            "AppId" toParam IISRequest.appId,
            "Guid" toParam guid,
            "AuthToken" toParam authToken
        )

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<HashMap<String, DividendData>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    class Deserializer: IISResponseDeserializable<HashMap<String, DividendData>> {
        override fun deserialize(content: String): HashMap<String, DividendData> {
            // Gson yields null when the reply holds no JSON value. That case is raised as a
            // FuelError that carries the raw content.
            val dtNoData = Gson().fromJson(content, DtNoData::class.java) ?: throw FuelError.wrap(Exception("DividendDataRequest error:$content"))

            return hashMapOf<String, DividendData>().apply {
                dtNoData.content.forEach {
                    // Rows with fewer than 43 columns are dropped without error. Column layout: 0
                    // is the id, 1 the name, 2 to 5 yields and sums, 6 to 9 yyyyMMdd dates, 10 to
                    // 19 cash, 20 to 29 stock, 30 to 39 total ten-year values, 40 the total
                    // average, and 41 to 42 the payment dates.
                    if (it.size >= 43) {
                        val dividendData = DividendData(it[0])
                        dividendData.targetName = it[1]
                        dividendData.lastDividendYield = it[2]
                        dividendData.nearDividendYield = it[3]
                        dividendData.dividendYieldAvg = it[4]
                        dividendData.totalDividendSum = it[5]
                        dividendData.lastExDividendsDate = it[6].toDate("yyyyMMdd")
                        dividendData.nearExDividendsDate = it[7].toDate("yyyyMMdd")
                        dividendData.lastExRightDate = it[8].toDate("yyyyMMdd")
                        dividendData.nearExRightDate = it[9].toDate("yyyyMMdd")
                        dividendData.cashDividendCollection = toPastTenYearlyDividendCollect(it.subList(10, 20))
                        // The cash average is worked out from the parsed series instead of read
                        // from a column. A null result is stored as an empty string.
                        dividendData.cashDividendAvg = DividendData.getYearlyDividendAvg(dividendData.cashDividendCollection)?.toString() ?: ""
                        dividendData.stockDividendCollection = toPastTenYearlyDividendCollect(it.subList(20, 30))
                        dividendData.totalDividendCollection = toPastTenYearlyDividendCollect(it.subList(30, 40))
                        dividendData.totalDividendAvg = it[40]
                        dividendData.cashPaymentDateNear1Year = it[41].toDate("yyyyMMdd")
                        dividendData.cashPaymentDateNear2Year = it[42].toDate("yyyyMMdd")

                        // A later row with the same targetId overwrites the earlier entry in the
                        // map.
                        put(dividendData.targetId, dividendData)
                    }
                }
            }
        }

        /**
         * Returns an empty list unless it gets exactly ten values. Otherwise position i becomes
         * year index i+1, so dividends[0] is year 1 and dividends[9] is year 10. Every caller
         * passes a ten-element subList.
         */
        private fun toPastTenYearlyDividendCollect(dividends: List<String>): List<DividendData.YearlyDividend> {
            return mutableListOf<DividendData.YearlyDividend>().apply {
                if (dividends.size == 10) {
                    (0..9).forEach {
                        add(DividendData.YearlyDividend(it + 1, dividends[it]))
                    }
                }
            }
        }
    }

    /**
     * Every parameter has a default, so Kotlin gives the class a no-arg constructor. A reply
     * without a Data field therefore leaves content empty and yields an empty map.
     */
    private data class DtNoData(@SerializedName("Data") val content: List<List<String>> = emptyList())

}
