/*
 * Gathers the row types of the DTNO tables as nested data classes, one per table, each holding the
 * cells of one row with every value declared as val. DtNoObject has no members and none of the
 * nested classes extend it, so it only groups them under one name. Rows whose cells carry a
 * meaning are built elsewhere by position. The four kinds whose cells nobody reads (Data519261 and
 * the three InternationalChart rows) carry their own Gson deserializers, and all four send the raw
 * JSON row through the private toDateRow helper at the end, each passing its own constructor.
 */
package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.utility.EnumHelper
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

/**
 * Row objects of the GETDTNODATA tables. Each request under service/requests builds its rows from
 * the "Data" array of the response, reading cells by position, so the constructor order below is
 * the order those requests pass the values in.
 *
 * Where no caller names a value, the property is called columnN, N being the index of the cell it
 * comes from in the DTNO row.
 */
sealed class DtNoObject {

    /**
     * DtNo 2106530 (IISRequest.DtNo.ALL_CODE_NAME): the first two cells of each row.
     */
    data class Data2106530(
        val code: String,
        val name: String
    )

    /**
     * DtNo 3029257: cells 0 to 12 of each row, the date parsed from yyyyMMdd.
     */
    data class Data3029257(
        val date: Date,
        val dateNo: String,
        val dealerBuy: String,
        val dealerSell: String,
        val dealerDiff: String,
        val dealerTotal: String,
        val dealerRevisedBuy: String,
        val dealerRevisedSell: String,
        val dealerRevisedDiff: String,
        val dealerRevisedTotal: String,
        val investTrustBuy: String,
        val investTrustSell: String,
        val investTrustDiff: String
    )

    /**
     * DtNo 3750389 (IISRequest.DtNo.CHIP_STATUS). The first twenty values are the ones
     * GetDtNo3750389Request passes by position, in its order; the chip, net buy/sell, ratio and
     * income values after them it gives by name, from cells 31 to 44.
     */
    data class Data3750389(
        val stockNo: String,
        val kindStock: Boolean,
        val kindOption: Boolean,
        val kindETF: Boolean,
        val kindBDR: Boolean,
        val kindWarrant: Boolean,
        val kindDDR: Boolean,
        val printMaterialDate: String,
        val loanBeginDate: String,
        val specificityBeginDate: String,
        val cDeliveryDate: String,
        val stockBorrowEndDate: String,
        val stockBorrowBalanceNotEnoughInLoanRatio: String,
        val stockBorrowBalanceNotEnoughInDirectRatioQuota: String,
        val stockBorrowDaysDirectLimit: String,
        val discount: String,
        val discountLimit: String,
        val stockBorrowDaysLoanLimit: String,
        val deliveryNoPaymentForShortDeliveryRatio: String,
        val loanDelayFee: String,
        val recent1DaySCR: String? = null,
        val recent5DaySCR: String? = null,
        val recent10DaySCR: String? = null,
        val recent20DaySCR: String? = null,
        val recent60DaySCR: String? = null,
        val recent1DayInvestmentTrustNetBuySell: String? = null,
        val recent10DayInvestmentTrustNetBuySell: String? = null,
        val recent1DayforeignInvestorsNetBuySell: String? = null,
        val recent10DayforeignInvestorsNetBuySell: String? = null,
        val recent4SeasonPERatio: String? = null,
        val monthIncomesYoY: String? = null,
        val monthIncomesYoYAccumulation: String? = null,
        val shareCapitalIn100M: String? = null,
        val isGreenForest: Boolean = false
    )

    /**
     * DtNo 4029982, read by the stock page's institutional tab (DetailCorporationAdapter): the date
     * and the net buy/sell of foreign investors, investment trusts, dealers and dealers' hedging,
     * cells 1 to 4 as sent.
     */
    data class Data4029982(
        val date: Date,
        val foreign: String,
        val investment: String,
        val dealer: String,
        val dealerHedging: String
    )

    /**
     * DtNo 4030055, read by the stock page's margin tab (DetailMarginFinancingAdapter): the date,
     * then cells 1 to 6 as sent: margin purchase change and balance, short selling change and
     * balance, the short-to-margin ratio and the day-trade ratio.
     */
    data class Data4030055(
        val date: Date,
        val marginTradingChange: String,
        val marginTrading: String,
        val shortSellingChange: String,
        val shortSelling: String,
        val marginFinancingRatio: String,
        val dayTradeRatio: String
    )

    /**
     * DtNo 4160819: date, code, name, five-day average and close (cell 7), then the net buy/sell
     * of the main force, the institutions, big and small investors (cells 8 to 11) that the
     * stock page's main-force tab (DetailMajorAdapter) shows.
     */
    data class Data4160819(
        val date: Date,
        val securitiesCode: String,
        val securitiesName: String,
        val priceAverage5: String,
        val close: String,
        val major: String,
        val corporation: String,
        val bigInvestors: String,
        val smallInvestors: String
    )

    /**
     * DtNo 4172860, read by the stock page's revenue tab (DetailIncomeAdapter): the month (parsed
     * from yyyyMM), then cells 1 to 4 as sent: the month's revenue, its change on the month
     * before, on the same month a year before, and the year-to-date change.
     */
    data class Data4172860(
        val month: Date,
        val monthIncome: String,
        val monthIncomeChangeRatio: String,
        val monthIncomeGrowInYearRatio: String,
        val totalMonthIncomeGrowRatio: String
    ) {
        /**
         * The row's date, which for this table is its month.
         */
        val date: Date
            get() = month
    }

    /**
     * DtNo 4238973 (可現股當沖標的): the first cell of each row.
     */
    data class Data4238973(
        val companyCode: String
    )

    /**
     * DtNo 4305797: the month as sent and the growth rate, 0 when it does not parse.
     */
    data class Data4305797(
        val month: String,
        val growthRate: Float
    )

    /**
     * DtNo 519261, built by Deserializer from one row of "Data". No caller reads the cells, so the
     * row is kept as the date cell and the remaining cells, all as sent.
     */
    data class Data519261(
        val dateString: String,
        val values: List<String>
    ) {
        /**
         * Reads one row: a JSON array whose first cell is the date. Throws if the element is not
         * an array, the array is empty or a cell is not a primitive.
         */
        class Deserializer : JsonDeserializer<Data519261> {
            /**
             * Gson calls this once per row when the deserializer is registered for Data519261. The
             * type and context arguments are not used, because the row layout alone decides the
             * result. A null element yields a null row rather than an exception. An empty array
             * fails when toDateRow reads its first cell, and a cell that is a JSON object fails
             * when its text is read; either exception reaches whoever started the parse.
             */
            override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): Data519261? {
                // The constructor reference makes the shared helper return this type. For a row of
                // three cells [a, 1.5, 2] the result is Data519261(dateString = a, values = [1.5,
                // 2]), with every cell as its text, numbers included. A row holding only [a] gives
                // an empty values list.
                return element.toDateRow(::Data519261)
            }
        }
    }

    /**
     * DtNo 5212852: date, then cells 1 to 10. Numbers that do not parse are 0.0, except column9,
     * which is null.
     */
    data class Data5212852(
        val date: Date,
        val column1: Double,
        val column2: Double,
        val column3: Double,
        val column4: Double,
        val column5: Double,
        val column6: String,
        val column7: Double,
        val column8: Double,
        val column9: Double?,
        val column10: String
    )

    /**
     * DtNo 5334393: the month (parsed from yyyyMM), then cells 1 to 8 as raw strings.
     */
    data class Data5334393(
        val date: Date,
        val column1: String,
        val column2: String,
        val column3: String,
        val column4: String,
        val column5: String,
        val column6: String,
        val column7: String,
        val column8: String
    )

    /**
     * DtNo 5450293 (IISRequest.DtNo.EPS_NEAR_10_YEAR): cells 0 to 3 as raw strings.
     */
    data class Data5450293(
        val column0: String,
        val column1: String,
        val column2: String,
        val column3: String
    )

    /**
     * DtNo 5450453 (IISRequest.DtNo.EPS_NEAR_YEAR): cells 0 to 10 as raw strings.
     */
    data class Data5450453(
        val column0: String,
        val column1: String,
        val column2: String,
        val column3: String,
        val column4: String,
        val column5: String,
        val column6: String,
        val column7: String,
        val column8: String,
        val column9: String,
        val column10: String
    )

    /**
     * DtNo 5456625: the month (parsed from yyyyMM), then cells 1 to 3 as raw strings.
     */
    data class Data5456625(
        val date: Date,
        val column1: String,
        val column2: String,
        val column3: String
    )

    /**
     * DtNo 5457255: the date (parsed from yyyyMMdd), then cells 1 to 7 as raw strings.
     */
    data class Data5457255(
        val date: Date,
        val column1: String,
        val column2: String,
        val column3: String,
        val column4: String,
        val column5: String,
        val column6: String,
        val column7: String
    )

    /**
     * DtNo 5707733: date, then eight raw strings.
     */
    data class Data5707733(
        val date: Date,
        val closePrice: String,
        val appreciation: String,
        val appreciationRatio: String,
        val totalVolume: String,
        val ratioExcess: String,
        val ratioBelow: String,
        val unusual: String,
        val userCount: String
    )

    /**
     * DtNo 5788900: id, close (cell 2) and ratio (cell 3); unparsable numbers are 0.
     */
    data class Data5788900(
        val assignId: String,
        val closePrice: Float,
        val appreciationRatio: Float
    )

    /**
     * DtNo 5788969: date, open, high, low, close and volume (cell 9), as raw strings.
     */
    data class Data5788969(
        val date: Date,
        val openPrice: String,
        val highPrice: String,
        val lowPrice: String,
        val closePrice: String,
        val closeVolume: String
    )

    /**
     * DtNo 5826558: date, open or close, volume and otc.
     */
    data class Data5826558(
        val date: Date,
        val type: EnumHelper.Transaction,
        val volume: String,
        val otc: String
    )

    /**
     * DtNo 5829139: date, firm and short, as raw strings.
     */
    data class Data5829139(
        val date: Date,
        val firm: String,
        val short: String
    )

    /**
     * DtNo 6151741 (IISRequest.DtNo.EPS_NEAR_5S): cells 0 to 14 as raw strings, with four profit
     * and EPS pairs.
     */
    data class Data6151741(
        val id: String,
        val otc: String,
        val firm: String,
        val estimatedDate: String,
        val type: String,
        val profit1: String,
        val eps1: String,
        val profit2: String,
        val eps2: String,
        val profit3: String,
        val eps3: String,
        val profit4: String,
        val eps4: String,
        val scfd: String,
        val nkfd: String
    )

    /**
     * DtNo 6274632: id and name, then numbers that are null when the cell does not parse.
     */
    data class Data6274632(
        val Id: String,
        val Name: String,
        val ClosePrice: Double?,
        val BuySellRatio: Double?,
        val ChangeValue: Double?,
        val Amount: Int?,
        val QtrDate: Int?,
        val Rank: Int?,
        val PE: Double?,
        val PS: Double?,
        val PBR: Double?,
        val ROA: Double?,
        val ROE: Double?,
        val BalanceRatio: Double?,
        val BQuickRatio: Double?,
        val BCurrentRatio: Double?,
        val BLiabilities: Double?,
        val IncomeOP: Double?,
        val IncomeP: Double?,
        val IncomeNP: Double?,
        val EPS: Double?,
        val RankB: Double?,
        val RankOP: Double?,
        val RankNP: Double?,
        val RankClose: Double?,
        val RankChange: Double?,
        val RankROA: Double?,
        val RankROE: Double?,
        val RankBuy: Double?,
        val RankR: Double?,
        val RankQ: Double?,
        val RankNetPB: Double?,
        val RankEPS: Double?,
        val RankR5: Double?,
        val RankR10: Double?,
        val RankOperating: Double?,
        val RankCompany: Double?,
        val DividendYear: Double?,
        val DividendY1: Double?,
        val DividendY2: Double?,
        val DividendY3: Double?,
        val M3: Double?,
        val M6: Double?,
        val M9: Double?,
        val Y1: Double?,
        val DividendM: Double?,
        val M1: Double?,
        val OneYearPER: Double?,
        val YearShow: Double?,
        val Year1: Double?,
        val Year2: Double?,
        val QShow: Double?
    )

    /**
     * DtNo 6344353: date, EPS and SDqType; unparsable numbers are 0.
     */
    data class Data6344353(
        val date: Date,
        val EPS: Float,
        val SDqType: Float
    )

    /**
     * DtNo 6386207: date and nine ratios; unparsable numbers are 0.0.
     */
    data class Data6386207(
        val date: Date,
        val qoq: Double,
        val yoy: Double,
        val grossMargin: Double,
        val operatingMargin: Double,
        val pre_tax: Double,
        val after_tax_margin: Double,
        val iRatio: Double,
        val pRatio: Double,
        val aRatio: Double
    )

    /**
     * DtNo 6386271: the month (parsed from yyyyMM, despite the name), mom, yoy and sum.
     */
    data class Data6386271(
        val dateString: Date,
        val mom: Double,
        val yoy: Double,
        val sum: Double
    )

    /**
     * DtNo 6388894 (day) and 6389016 (week): date, then cells 1 to 16. Unparsable numbers are 0.
     */
    data class Data6388894(
        val date: Date,
        val column1: Int,
        val column2: Int,
        val column3: Int,
        val column4: Int,
        val column5: Int,
        val column6: Int,
        val column7: Double,
        val column8: Double,
        val column9: Double,
        val column10: Double,
        val column11: Double,
        val column12: Double,
        val column13: Long,
        val column14: Double,
        val column15: Double,
        val column16: Double
    )

    /**
     * DtNo 6389661: date, then cells 1 to 16 except 13. Cells 1 to 10 default to 0 when they do
     * not parse; cells 11 to 16 are null then.
     */
    data class Data6389661(
        val date: Date,
        val column1: Double,
        val column2: Double,
        val column3: Double,
        val column4: Double,
        val column5: Int,
        val column6: Int,
        val column7: Int,
        val column8: Double,
        val column9: Double,
        val column10: Int,
        val column11: Int?,
        val column12: Double?,
        val column14: Double?,
        val column15: Int?,
        val column16: Int?
    )

    /**
     * DtNo 6389998: date, two raw strings, four numbers that are null when they do not parse, and
     * cell 7, 0 when it does not parse.
     */
    data class Data6389998(
        val date: Date,
        val column1: String,
        val column2: String,
        val column3: Double?,
        val column4: Double?,
        val column5: Double?,
        val column6: Double?,
        val column7: Int
    )

    /**
     * DtNo 6823529: code and name, then numbers that are null when the cell does not parse.
     */
    data class Data6823529(
        val commkey: String,
        val name: String,
        val PBR: Double?,
        val epsLastYea: Double?,
        val profitEPSLastYear: Double?,
        val profitEPSLastQuarter: Double?,
        val epsTrailingFourQuarters: Double?,
        val epsPredict: Double?,
        val epsPredictLastYear: Double?,
        val THEPSestimate: Double?,
        val totalProfitEPSLastQuarters: Int?,
        val totalProfitEPSTrailingFourQuarters: Int?,
        val totalOperatingProfitEPS: Int?,
        val totalMajoritySharesEPS: Int?,
        val totalInterestProfitMarginEPS: Int?,
        val totalTotalPureInterestProfitMarginEPS: Int?,
        val totalWeightProductEPS: Int?,
        val totalPureEPS: Int?,
        val stdPredictGrossMargin: Double?,
        val stdPredictOperatingProfitMargin: Double?,
        val stdPredictOperatingMargin: Double?,
        val stdPredictPure: Double?,
        val stdPredictROE: Double?,
        val stdPredictEPSLastQ1LastYear: Double?,
        val stdPredictEPSLastQ2LastYear: Double?,
        val stdPredictEPSLastQ3LastYear: Double?
    )

    /**
     * DtNo 6842953: twenty raw strings named after their Title columns. The last four are the
     * quarterly values in the order the request passes them (cells 20, 21, 22, then 19).
     */
    data class Data6842953(
        val 代號: String,
        val 名稱: String,
        val 上筆交易買進日期: String,
        val 上筆交易賣出日期: String,
        val 上筆交易持有期間: String,
        val 上筆交易報酬率: String,
        val 最新訊號: String,
        val 推薦度指數: String,
        val 收盤價: String,
        val 漲跌: String,
        val 漲幅: String,
        val 成交量: String,
        val 過去五年操作勝率: String,
        val 五年SPARK年化報酬率: String,
        val 五年SPARK年化標準差: String,
        val 五年SPARK夏普值: String,
        val 近四季SPARK績效: String,
        val 近四季SPARK相對買進持有績效Alpha: String,
        val 近四季SPARK交易勝率: String,
        val 近四季SPARK獲利因子: String
    )

    /**
     * DtNo 6887074: date, PER and PBR as raw strings.
     */
    data class Data6887074(
        val date: Date,
        val per: String,
        val pbr: String
    )

    /**
     * DtNo 8826893: eighteen raw strings named after their Title columns.
     */
    data class Data8826893(
        val 代號: String,
        val 公司名稱: String,
        val 公司全稱: String,
        val 中文產業分類名稱第一級: String,
        val 股本億: String,
        val 股本大小: String,
        val 年季1: String,
        val 年季2: String,
        val 年季3: String,
        val 年季4: String,
        val 營業收入淨額千1: String,
        val 營業收入淨額千2: String,
        val 營業收入淨額千3: String,
        val 營業收入淨額千4: String,
        val 營業利益率年增減近1季: String,
        val 營業利益率年增減近2季: String,
        val 營業利益率年增減近3季: String,
        val 營業利益率年增減近4季: String
    )

    /**
     * DtNo 7190600 and 7199121: date, then cells 1 to 5; unparsable numbers are 0.0.
     */
    data class MarketIndexData(
        val date: Date,
        val column1: Double,
        val column2: Double,
        val column3: Double,
        val column4: Double,
        val column5: Double
    )

    /**
     * One row of the international chart tables: DailyChart for DtNo 5212869, WeeklyChart for
     * 5212872 and MonthlyChart for 5212878. No caller reads the cells, so each row is kept as the
     * date cell and the remaining cells, all as sent.
     */
    sealed class InternationalChart {
        // The first cell of the row, exactly as the server sent it. Nothing here parses it, so a
        // caller that needs a Date must convert it, and a malformed date goes unnoticed until
        // then. Each chart kind overrides this with its constructor parameter, so code holding an
        // InternationalChart reads it the same way for all three.
        abstract val dateString: String
        // Every cell after the date, kept in row order as text. Index 0 here is cell 1 of the DTNO
        // row, so a caller looking for cell N reads values[N - 1]. The list is empty when the row
        // has only the date cell.
        abstract val values: List<String>

        // Rows of the daily table. As a data class it compares and hashes on the date string and
        // the whole values list, so two rows are equal only if every cell matches as text; "1.5"
        // and "1.50" count as different.
        data class DailyChart(
            override val dateString: String,
            override val values: List<String>
        ) : InternationalChart() {
            /**
             * Reads one row: a JSON array whose first cell is the date. Throws if the element is
             * not an array, the array is empty or a cell is not a primitive.
             */
            class Deserializer : JsonDeserializer<DailyChart> {
                /**
                 * Gson passes one element of the daily table's data array; type and context go
                 * unused. A row such as [d, 10, 11] becomes DailyChart(d, [10, 11]), with each
                 * cell turned into its text. Because the return type is nullable, a null element
                 * yields null instead of throwing. An empty array, or a cell that is a JSON
                 * object, throws from inside toDateRow.
                 */
                override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): DailyChart? {
                    // All row reading sits in toDateRow, so a change to how the date or the cells
                    // are read must be made there. Such a change affects Data519261 and all three
                    // chart kinds at once.
                    return element.toDateRow(::DailyChart)
                }
            }
        }

        // Rows of the weekly table, with the same two fields and the same equality as DailyChart.
        // Being a separate type lets it carry its own deserializer. It also lets a caller tell,
        // with an is check, which table a row came from.
        data class WeeklyChart(
            override val dateString: String,
            override val values: List<String>
        ) : InternationalChart() {
            /**
             * Same row layout as DailyChart.Deserializer.
             */
            class Deserializer : JsonDeserializer<WeeklyChart> {
                /**
                 * Called once per weekly row under the same contract as the daily one: type and
                 * context unused, a null element gives null, and an empty array throws when its
                 * first cell is read.
                 */
                override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): WeeklyChart? {
                    // Passing WeeklyChart's constructor keeps the result typed as WeeklyChart.
                    // Because of the declared return type, handing over another chart's
                    // constructor here would be a compile error rather than a wrongly typed row.
                    return element.toDateRow(::WeeklyChart)
                }
            }
        }

        // Rows of the monthly table, with the same fields and equality as the other two chart
        // kinds. Since InternationalChart is sealed, a when over its subtypes can list DailyChart,
        // WeeklyChart and MonthlyChart and needs no else branch.
        data class MonthlyChart(
            override val dateString: String,
            override val values: List<String>
        ) : InternationalChart() {
            /**
             * Same row layout as DailyChart.Deserializer.
             */
            class Deserializer : JsonDeserializer<MonthlyChart> {
                /**
                 * Called once per monthly row. The date cell stays text, so whatever month format
                 * the table sends reaches callers unchanged.
                 */
                override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): MonthlyChart? {
                    // For [m, 7] the result is MonthlyChart(m, [7]); for [m] it is MonthlyChart(m,
                    // []).
                    return element.toDateRow(::MonthlyChart)
                }
            }
        }
    }
}

/**
 * Reads one DTNO row, a JSON array whose first cell is the date, into [build] with the date cell
 * and the remaining cells as sent. Throws if the element is not an array, the array is empty or a
 * cell is not a primitive.
 */
private fun <T> JsonElement?.toDateRow(build: (String, List<String>) -> T): T? =
    this?.asJsonArray?.let { row -> build(row[0].asString, row.drop(1).map { it.asString }) }
