/*
 * Holds one day's index figures that Gson fills from the keys named in each SerializedName, all
 * kept as raw strings. Only Date is parsed further, and date rebuilds a Calendar from dateStr on
 * every read instead of caching one.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GetIndexDailyResponse: BaseResponse() {
    @SerializedName("Date")
    var dateStr = ""
    var date: Calendar?
        get() {
            // Each read makes a new Calendar in the default time zone and a new formatter, so
            // nothing is shared between calls or threads.
            val calendar = Calendar.getInstance()
            // The pattern has a literal T and no zone, so the wall-clock time is read in the JVM's
            // default time zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.TAIWAN)
            val date = try{
                formatter.parse(dateStr)
            } catch(e: Exception) {
                // An empty or malformed dateStr throws ParseException, which ends the getter with
                // null instead of an exception.
                return null
            }
            // parse(String) throws on failure rather than returning null, so this assertion holds.
            calendar.time = date!!
            return calendar
        }
        set(value){dateValue = value}
    @Transient
    private var dateValue: Calendar? = null


    /**
     * Numeric values stay strings exactly as sent, so callers must parse them and handle empty
     * values themselves.
     */
    @SerializedName("ClosePrice")
    var closePrice = ""
    @SerializedName("PriceChange")
    var priceChange = ""
    @SerializedName("QuotaChange")
    var quotaChange = ""
    @SerializedName("TotalQty")
    var totalQty = ""
    @SerializedName("ForeignInvestmentNetOpen")
    var foreignInvestmentNetOpen = ""
    @SerializedName("ForeignInvestmentNetOpenDifference")
    var foreignInvestmentNetOpenDifference = ""
    @SerializedName("RetailPlayersNetOpen")
    var retailPlayersNetOpen = ""
    @SerializedName("RetailPlayersNetOpenDifference")
    var retailPlayersNetOpenDifference = ""
    @SerializedName("InstitutionalInvestorsBoughtSold")
    var institutionalInvestorsBoughtSold = ""
    @SerializedName("ForeignInvestmentBoughtSold")
    var foreignInvestmentBoughtSold = ""
    @SerializedName("InvestmentTrustBoughtSold")
    var investmentTrustBoughtSold = ""
    @SerializedName("DealerBoughtSold")
    var dealerBoughtSold = ""
    @SerializedName("GovernmentOwnedStockBoughtSold")
    var governmentOwnedStockBoughtSold = ""
    @SerializedName("FinancingChange")
    var financingChange = ""
    @SerializedName("LoanChange")
    var loanChange = ""
    @SerializedName("IndexTendency")
    var indexTendency = ""
}
