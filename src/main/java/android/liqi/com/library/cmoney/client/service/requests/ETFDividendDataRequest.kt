/*
 * Fetches the ETF dividend table and turns it into a map from target id to DividendData. Unlike
 * DividendDataRequest, the guid and auth token come from UserService whenever params is read, so
 * the request takes no arguments. The reply is parsed into DtNoData rows. Each row of at least 43
 * columns is mapped field by field, and the three ten-year series are built by
 * toPastTenYearlyDividendCollect.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.DividendData
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class ETFDividendDataRequest: IISRequest.DataInterface<HashMap<String, DividendData>> {

    /**
     * Because this is a getter, a token that UserService refreshes after construction is still
     * used when the request is sent.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                "action" toParam IISRequest.Action.GETDTNODATA.value,
                "DtNo" toParam IISRequest.DtNo.ETF_DIVIDEND.code,
                "ParamStr" toParam "SPMode=2;DTMode=0;",
                "FilterNo" toParam 0,
                "AppId" toParam IISRequest.appId,
                "Guid" toParam UserService.instance.guid,
                "AuthToken" toParam UserService.instance.authToken
        )

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<HashMap<String, DividendData>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    class Deserializer : IISResponseDeserializable<HashMap<String, DividendData>> {
        override fun deserialize(content: String): HashMap<String, DividendData> {
            // An empty reply makes Gson return null, which becomes a FuelError holding the raw
            // content.
            val dtNoData = Gson().fromJson(content, DtNoData::class.java) ?: throw FuelError.wrap(Exception("DividendDataRequest error:$content"))

            return hashMapOf<String, DividendData>().apply {
                dtNoData.content.forEach {
                    // Short rows are skipped. Columns 10 to 39 hold three blocks of ten yearly
                    // values (cash, stock, total), and columns 41 and 42 hold the payment dates.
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
                        // This average is derived from the cash series just built, so it must come
                        // after that assignment. A null average becomes an empty string.
                        dividendData.cashDividendAvg = DividendData.getYearlyDividendAvg(dividendData.cashDividendCollection)?.toString()
                                ?: ""
                        dividendData.stockDividendCollection =
                                toPastTenYearlyDividendCollect(it.subList(20, 30))
                        dividendData.totalDividendCollection =
                                toPastTenYearlyDividendCollect(it.subList(30, 40))
                        dividendData.totalDividendAvg = it[40]
                        dividendData.cashPaymentDateNear1Year = it[41].toDate("yyyyMMdd")
                        dividendData.cashPaymentDateNear2Year = it[42].toDate("yyyyMMdd")

                        // Rows are keyed by targetId, so a duplicate id keeps only the last row.
                        put(dividendData.targetId, dividendData)
                    }
                }
            }
        }

        /**
         * Anything other than exactly ten values gives an empty list. Index i becomes
         * YearlyDividend(i + 1, value), so the first value is year 1.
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
     * With defaults on all parameters, Gson builds this through the no-arg constructor, so a
     * missing Data field leaves an empty list.
     */
    private data class DtNoData(@SerializedName("Data") val content: List<List<String>> = emptyList())

}
