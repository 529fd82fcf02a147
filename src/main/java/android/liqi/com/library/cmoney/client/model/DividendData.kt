/*
 * Holds a stock's dividend figures as display strings and dates, with per-year cash, stock and
 * total dividends kept as YearlyDividend lists; the companion averages such a list.
 */
package android.liqi.com.library.cmoney.client.model

import java.util.Date

/**
 * Only targetId is required; every other field has an empty or null default and is mutable, so an
 * instance can be filled in step by step.
 */
data class DividendData(
    val targetId: String,
    var targetName: String = "",
    var lastDividendYield: String = "", // 前年度股利殖利率
    var nearDividendYield: String = "", // 近4季股利殖利率
    var dividendYieldAvg: String = "", // 近3年平均股利殖利率
    var cashDividendAvg: String = "", // 近3年平均現金股利
    var totalDividendSum: String = "",
    var lastExDividendsDate: Date? = null, // 近4季最後除息日期
    var nearExDividendsDate: Date? = null, // 本次除息日期
    var lastExRightDate: Date? = null, // 近4季最後除權日期
    var nearExRightDate: Date? = null, // 本次除權日期
    var cashDividendCollection: List<YearlyDividend> = arrayListOf(), // 近3年每年現金股利
    var stockDividendCollection: List<YearlyDividend> = arrayListOf(), // 近3年每年配股數
    // 配息加上配股 等於 股利合計
    var totalDividendCollection: List<YearlyDividend> = arrayListOf(), // 近3年每年股利合計
    var totalDividendAvg: String = "", // 近3年平均股利合計
    var cashPaymentDateNear1Year: Date? = null, // 前次現金發放日
    var cashPaymentDateNear2Year: Date? = null, // 前二次現金發放日
    var dividendAvg:String = "" // 近3年平均股利合計
) {
    companion object {
        /**
         * 過往股利平均
         * 無法轉為數字的股利不列為統計
         */
        fun getYearlyDividendAvg(data: List<YearlyDividend>): Double? {
            var sum = 0.0
            var count = 0
            data.forEach {
                it.dividend.toDoubleOrNull()?.let {
                    sum += it
                    count++
                }
            }

            // An empty list or one with no numeric entries yields null instead of dividing by
            // zero.
            return if (count == 0)
                null
            else
                sum / count
        }
    }

    data class YearlyDividend(
        val pastYear: Int, // 距離當年度幾年前
        val dividend: String // 例 : 0.230750
    )
}
