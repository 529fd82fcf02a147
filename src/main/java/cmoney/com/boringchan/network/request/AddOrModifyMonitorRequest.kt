/*
 * Builds the query that saves a monitoring condition for a stock key, identified by conditionId,
 * which defaults to 0. The params getter starts from entries every request shares: action, ids,
 * commkey, strategy id and user credentials. It then appends fields chosen by the strategy's
 * concrete subtype, so each subtype sends only its own settings. The request goes to the
 * common-service path with no body, and the reply is read into an ApiResult.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.formatString

import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.network.ApiResultDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

class AddOrModifyMonitorRequest(private val conditionId: Long = 0, private val strategy: MonitorStrategy, private val commkey: String) : BoringChanRequest.DataInterface<ApiResult> {
    override val body: String? = null

    // Built on every access from the current strategy's settings
    override val params: List<Pair<String, Any?>>
        get() {

        // Credentials are read from UserService on each access, so a token that changes between
        // two reads of params is picked up.
        val params = mutableListOf<Pair<String, Any?>>(
            "action" to BoringChanRequest.Action.ADD_OR_MODIFY_CONDITIONS.value,
            "conditionId" to conditionId,
            "commkey" to commkey,
            "strategyId" to strategy.scope.strategyId,
            "appId" to 9,
            "guid" to UserService.instance.guid,
            "authToken" to UserService.instance.authToken)

        //報價
        if(strategy is MonitorStrategy.Price) {
            // Settings sent through ordinal depend on the constant's position in its enum, so
            // reordering those constants changes the number sent. Settings sent through value use
            // the enum's own property instead.
            params.add("operator" to strategy.operator.ordinal)
            params.add("dealPrice" to strategy.dealPrice)
        }else if(strategy is MonitorStrategy.ReachTarget) {
            params.add("upOrDown" to strategy.upDown.ordinal)
            params.add("dealPrice" to strategy.dealPrice)
            params.add("quoteChange" to strategy.quoteChange)
        }else if(strategy is MonitorStrategy.AvgLine) {
            params.add("operator" to strategy.operator.ordinal)
            params.add("period" to strategy.periodK.value)
            params.add("ma" to strategy.ma.value)
        }else if(strategy is MonitorStrategy.Level) {
            params.add("operator" to strategy.operator.ordinal)
            params.add("range" to strategy.range.value)
            params.add("maxOrMinPr" to strategy.priceDirection.ordinal)
        }else if(strategy is MonitorStrategy.Moving) {
            params.add("direction" to strategy.direction.value)
            // buyDate is sent as a yyyy-MM-dd string rather than as a Date object.
            params.add("buyDate" to strategy.buyDate.formatString("yyyy-MM-dd"))
            params.add("percentage" to strategy.percentage)
        }else if(strategy is MonitorStrategy.DealQuantity) {
            params.add("quantity" to strategy.quantity)
        }else if(strategy is MonitorStrategy.BidPrice) {
            params.add("operator" to strategy.operator.ordinal)
            params.add("quantity" to strategy.quantity)
        }else if(strategy is MonitorStrategy.AskPrice) {
            params.add("operator" to strategy.operator.ordinal)
            params.add("quantity" to strategy.quantity)
        }else if(strategy is MonitorStrategy.TotalPrice) {
            // The total-price threshold is taken from the dealPrice field.
            params.add("totalPr" to strategy.dealPrice)
            params.add("priceFlag" to strategy.direction.value)
        }else if(strategy is MonitorStrategy.BreakHighestOrLowest) {
            params.add("range" to strategy.range.value)
            params.add("breakHighOrLow" to strategy.breakDirection.ordinal)
        }

        //籌碼
        else if(strategy is MonitorStrategy.MainNetBuyNetSell) {
            // The four institutional net buy/sell subtypes send the same two fields. The brokerage
            // subtype below adds brokerageId between them.
            params.add("quantity" to strategy.quantity)
            params.add("buyOrSellOver" to strategy.buyOrSellOver.value)
        }else if(strategy is MonitorStrategy.InvestmentNetBuyNetSell) {
            params.add("quantity" to strategy.quantity)
            params.add("buyOrSellOver" to strategy.buyOrSellOver.value)
        }else if(strategy is MonitorStrategy.ForeignNetBuyNetSell) {
            params.add("quantity" to strategy.quantity)
            params.add("buyOrSellOver" to strategy.buyOrSellOver.value)
        }else if(strategy is MonitorStrategy.DealerNetBuyNetSell) {
            params.add("quantity" to strategy.quantity)
            params.add("buyOrSellOver" to strategy.buyOrSellOver.value)
        }else if(strategy is MonitorStrategy.BrokerageNetBuyNetSell) {
            params.add("quantity" to strategy.quantity)
            params.add("brokerageId" to strategy.brokerageId)
            params.add("buyOrSellOver" to strategy.buyOrSellOver.value)
        }

        // The chain has no final else, so a strategy that matches none of the branches is sent
        // with only the shared entries.
        return params
    }

    override val deserializer: ResponseDeserializable<ApiResult> = ApiResultDeserializer()

    override val path: String = BoringChanRequest.Path.COMMON_SERVICE.value
}
