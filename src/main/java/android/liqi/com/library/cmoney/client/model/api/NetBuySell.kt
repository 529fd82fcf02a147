/*
 * Holds one dated record of net buy/sell, holdings, ratios, amounts and market values for foreign
 * investors, investment trusts, dealers and institutional investors, all kept as raw non-null
 * strings with no parsing or validation.
 */
package android.liqi.com.library.cmoney.client.model.api

/**
 * As a data class, equals, hashCode, copy and component1 to component24 are generated in
 * declaration order, so reordering fields changes positional destructuring and constructor calls.
 */
data class NetBuySell(
    val dateString: String,
    val foreignInvestorsNetBuySell: String,
    val foreignInvestorsHoldingShares: String,
    val investmentTrustNetBuySell: String,
    val investmentTrustHoldingShares: String,
    val dealerNetBuySell: String,
    val dealerHoldingShares: String,
    val foreignInvestorsHoldingSharesRatio: String,
    val investmentTrustHoldingSharesRatio: String,
    val dealerHoldingSharesRatio: String,
    val institutionalInvestorsNetBuySell: String,
    val institutionalInvestorsHoldingSharesRatio: String,
    val institutionalInvestorsHoldingShares: String,
    val foreignInvestorsHoldingSharesChange: String,
    val foreignInvestorsNetBuyNetSellAmount: String,
    val foreignInvestorsHoldingSharesMarketValue: String,
    val investmentTrustNetBuyNetSellAmount: String,
    val investmentTrustHoldingSharesMarketValue: String,
    val dealerNetBuyNetSellAmount: String,
    val dealerHoldingSharesMarketValue: String,
    val institutionalInvestorsNetBuyNetSellAmount: String,
    val institutionalInvestorsHoldingSharesMarketValue: String,
    val dealerOwned: String,
    val dealerHedging: String
)
