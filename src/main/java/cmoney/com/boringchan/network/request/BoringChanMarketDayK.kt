/*
 * Holds one day of market figures: a Date, plus the price, volume, amount, open-interest and net
 * buy/sell values, each kept as a String.
 */
package cmoney.com.boringchan.network.request

import java.util.Date

data class BoringChanMarketDayK(
    val date: Date,
    val open: String,
    val high: String,
    val low: String,
    val close: String,
    val volume: String,
    val foreign_investor_open_interest: String,
    val foreign_investor_net_buy_sell: String,
    val dealer_open_interest_MTX: String,
    val investment_trust_open_interest_MTX: String,
    val foreign_investor_open_interest_MTX: String,
    val retail_investors_open_interest_MTX: String,
    val amount: String
)
