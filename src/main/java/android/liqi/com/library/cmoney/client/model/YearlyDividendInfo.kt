/*
 * Holds one year's dividend figures as optional strings, plus optional ex-dividend and ex-rights
 * dates.
 */
package android.liqi.com.library.cmoney.client.model

import java.util.Date

/**
 * Only year is required; every other field defaults to null, so readers must handle missing
 * values.
 */
class YearlyDividendInfo(
    val year: String,                              //年份
    val cashDividend: String? = null,              //現金股利
    val stockDividend: String? = null,             //股票股利
    val totalDividend: String? = null,             //合計股利
    val averageDividendLastTenYears: String? = null,//10年均發放現金
    val exCashDividendDate: Date? = null,          //除息日
    val exStockDividendDate: Date? = null          //除權日
)
